/*
 * Mutable result for one round: an int id, a list of Answer objects, a score, a bonus, a star
 * count, safeCells strings and a scoresAvailable flag. It has plain getters and setters and no
 * derived values. Unlike QuestionResult, its id is an int.
 */
package game.model;

import java.util.List;

public class RoundResult {

    /**
     * Lists are held by reference, so later changes by the caller are visible through the getters.
     */
    private List<Answer>  answers;
    private int    bonus;
    private int    id;
    private List<String> safeCells;
    private int    score;
    /**
     * False by default; read through isScoresAvailable.
     */
    private boolean scoresAvailable;
    /**
     * Defaults to 0 like the other int fields.
     */
    private int    star;

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getBonus() {
        return bonus;
    }

    public int getId() {
        return id;
    }

    public List<String> getSafeCells() {
        return safeCells;
    }

    public int getScore() {
        return score;
    }

    public int getStar() {
        return star;
    }

    public boolean isScoresAvailable() {
        return scoresAvailable;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSafeCells(List<String> safeCells) {
        this.safeCells = safeCells;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoresAvailable(boolean scoresAvailable) {
        this.scoresAvailable = scoresAvailable;
    }

    public void setStar(int star) {
        this.star = star;
    }

}
