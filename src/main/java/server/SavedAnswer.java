/*
 * Holds the grade of one day's answer: score and bonus are fixed at construction, while the two
 * status flags and the user's answers are set afterwards.
 */
package server;

/**
 * A user's graded answer to a daily challenge, kept per day. notAnswered: the user did not play;
 * checked: the scores are final.
 */
public class SavedAnswer {

    private int bonus;
    private boolean checked;
    private boolean notAnswered;
    private int score;
    private UserAnswers userAnswers;

    /**
     * Leaves both scores at zero, both flags false and the answers null.
     */
    public SavedAnswer() {
    }

    /**
     * Of the constructors, only this one sets score and bonus, and neither has a setter.
     */
    public SavedAnswer(int score, int bonus) {
        this.score = score;
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isNotAnswered() {
        return notAnswered;
    }

    public void setNotAnswered(boolean notAnswered) {
        this.notAnswered = notAnswered;
    }

    public int getScore() {
        return score;
    }

    public UserAnswers getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(UserAnswers userAnswers) {
        this.userAnswers = userAnswers;
    }

}
