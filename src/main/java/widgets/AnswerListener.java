package widgets;

/**
 * What CallAnswerView reports an accepted or declined call to. It declares nothing: the view
 * casts its listener back to the CallNotifyActivity that set itself and calls that directly.
 */
public interface AnswerListener {
}
