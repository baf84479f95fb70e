/*
 * Holds one mutable option record: an integer id, a value, an alternate value and a list of
 * alternatives, each set and read on its own with no validation.
 */
package app.puzzle;

import java.util.List;

public class CellOption {
    private String altValue;
    private List<String> alternatives;
    private int id;
    private String value;

    public String getAltValue() {
        return altValue;
    }

    public List<String> getAlternatives() {
        return alternatives;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setAltValue(String altValue) {
        this.altValue = altValue;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getAlternatives.
     */
    public void setAlternatives(List<String> alternatives) {
        this.alternatives = alternatives;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
