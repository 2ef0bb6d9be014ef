package listeners;

/**
 * Told by an AlphabetChooser which index entry is under the finger: '#' or 'A' to 'Z', on every
 * touch down and move.
 */
public interface AlphabetChooserListener {
    void onLetterSelected(char letter);
}
