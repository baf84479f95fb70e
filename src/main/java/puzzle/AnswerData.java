/*
 * Holds a puzzle's solution as three lists; with no constructor or setters, the fields stay null
 * unless they are set by reflection.
 */
package puzzle;

import java.util.List;

import game.model.Answer;
import game.model.Clue;

/**
 * A solution file, answer.json: the answer of each cell, the answer word of each clue, and the
 * clues.
 */
public class AnswerData {

    private List<Clue> clues;
    private List<Answer> modelByChar;
    private List<String> modelByClue;

    public List<Clue> getClues() {
        return clues;
    }

    public List<Answer> getModelByChar() {
        return modelByChar;
    }

    public List<String> getModelByClue() {
        return modelByClue;
    }

}
