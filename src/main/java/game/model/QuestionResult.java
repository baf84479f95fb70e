/*
 * Mutable result for a single question: a string id, a checked flag, a score, a bonus, a flattened
 * answer string and a list of strings named safeCells. It has plain getters and setters with no
 * derived values.
 */
package game.model;

import java.util.List;

public class QuestionResult {

    private int bonus;
    /**
     * Exposed through isChecked rather than a get-prefixed getter; false by default.
     */
    private boolean checked;
    private String flatAnswer;
    private String id;
    private List<String> safeCells;
    /**
     * Score and bonus are kept separately, and no total is computed here.
     */
    private int score;

    public int getBonus() {
        return bonus;
    }

    public String getFlatAnswer() {
        return flatAnswer;
    }

    public String getId() {
        return id;
    }

    public List<String> getSafeCells() {
        return safeCells;
    }

    public int getScore() {return score;}

    public boolean isChecked() {
        return checked;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFlatAnswer(String flatAnswer) {
        this.flatAnswer = flatAnswer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSafeCells(List<String> safeCells) {
        // The list reference is stored as given, not copied.
        this.safeCells = safeCells;
    }

    public void setScore(int score) {this.score = score;}

}
