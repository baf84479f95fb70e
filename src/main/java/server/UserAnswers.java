/*
 * Pairs the user's answers with the cells marked safe, both as string lists that are kept as
 * given, not copied.
 */
package server;

import java.util.List;

/**
 * A user's typed answers and safe cells, sent as JSON with a submission and returned by the
 * answer check.
 */
public class UserAnswers {

    private List<String> answers;
    private List<String> safeCells;

    /**
     * Leaves both lists null.
     */
    public UserAnswers() {
    }

    public UserAnswers(List<String> answers, List<String> safeCells) {
        this.answers = answers;
        this.safeCells = safeCells;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public List<String> getSafeCells() {
        return safeCells;
    }

}
