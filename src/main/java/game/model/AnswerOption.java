/*
 * Mutable bean for one selectable option: an int id, a value, an alternative value and a list of
 * alternatives. It has a no-argument constructor and plain getters and setters.
 */
package game.model;

import java.util.List;

public class AnswerOption {

    private String altValue;
    private List<String> alternatives;
    /**
     * Defaults to 0 until setId is called.
     */
    private int id;
    private String value;

    public String getAltValue() {
        return this.altValue;
    }

    public List<String> getAlternatives() {
        return this.alternatives;
    }

    public int getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public void setAltValue(String altValue) {
        this.altValue = altValue;
    }

    public void setAlternatives(List<String> alternatives) {
        // The list reference is stored as given, not copied.
        this.alternatives = alternatives;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
