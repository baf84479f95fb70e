/*
 * Holds a mutable puzzle draft record that groups a list of Clue objects and a list of CellOption
 * entries with identifying fields: creator, key, web id, an integer date id and a version. Only
 * the implicit no-argument constructor exists, so object fields stay null and the integers stay
 * zero until their setters run.
 */
package app.puzzle;

import java.util.List;
import game.model.Clue;

public class PuzzleDraft {
    private List<Clue> clues;
    private String creator;
    private int dateId;
    private List<CellOption> draftData;
    private String key;
    private int version;
    private String webId;

    public List<Clue> getClues() {
        return clues;
    }

    public String getCreator() {
        return creator;
    }

    public int getDateId() {
        return dateId;
    }

    public List<CellOption> getDraftData() {
        return draftData;
    }

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public String getWebId() {
        return webId;
    }

    public void setClues(List<Clue> clues) {
        this.clues = clues;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDateId(int dateId) {
        this.dateId = dateId;
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public void setDraftData(List<CellOption> draftData) {
        this.draftData = draftData;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }
}
