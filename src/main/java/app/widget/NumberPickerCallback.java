package app.widget;

/**
 * Told when a NumberPicker settles on a value.
 */
public interface NumberPickerCallback {
    void onValueChanged();
}
