/*
 * Holds one crossword's clues, end time, user flag and web id as plain properties; nothing here
 * checks that they agree with one another.
 */
package puzzle;

import java.util.List;

import game.model.Clue;

/**
 * A crossword as puzzle.json carries it: its clues, its end time (-1 for a user game), whether a
 * user made it, and its web id.
 */
public class Puzzle {

    private List<Clue> clues;
    /**
     * Per the class comment, -1 marks a user game, but nothing here ties it to userGame.
     */
    private long endsat;
    private boolean userGame;
    private String webId;

    public List<Clue> getClues() {
        return clues;
    }

    public void setClues(List<Clue> clues) {
        this.clues = clues;
    }

    public long getEndsat() {
        return endsat;
    }

    public void setEndsat(long endsat) {
        this.endsat = endsat;
    }

    public boolean isUserGame() {
        return userGame;
    }

    public void setUserGame(boolean userGame) {
        this.userGame = userGame;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

}
