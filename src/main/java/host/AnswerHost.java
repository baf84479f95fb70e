/*
 * Answers are addressed by question index plus which answer, and each is stored together with its
 * question text.
 */
package host;

/**
 * The interview screen that keeps the answers its question pages edit.
 */
public interface AnswerHost {

    void setAnswer(int index, String which, CharSequence text, CharSequence question);

    CharSequence getAnswer(int index, String which);

    boolean isEditable();

}
