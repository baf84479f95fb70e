/*
 * Mutable bean holding an answer's value, an alternative value and a list of alternatives. It has
 * a no-argument constructor and plain getters and setters, with no validation or defaults beyond
 * null.
 */
package game.model;

import java.util.List;

public class Answer {

    private String altValue;
    private List<String> alternatives;
    private String value;

    public String getAltValue() {
        return this.altValue;
    }

    public List<String> getAlternatives() {
        return this.alternatives;
    }

    public String getValue() {
        return this.value;
    }

    public void setAltValue(String altValue) {
        this.altValue = altValue;
    }

    public void setAlternatives(List<String> alternatives) {
        // The list reference is stored as given, so later changes to it by the caller show
        // through.
        this.alternatives = alternatives;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
