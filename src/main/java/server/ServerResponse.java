/*
 * Holds the answer check's reply: a status, a checked flag and the nested graded result, which
 * converts to a SavedAnswer.
 */
package server;

/**
 * The answer check's reply: status 4000 with a result, or 4004 when the user did not answer.
 */
public class ServerResponse {

    private boolean checked;
    private Result result;
    private int status;

    public boolean isChecked() {
        return checked;
    }

    public Result getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The graded result; uans is the user's answers as a JSON string.
     */
    public static class Result {

        private int bonus;
        private int score;
        private String uans;

        public String getUans() {
            return uans;
        }

        /**
         * Carries over score and bonus only: the new SavedAnswer has checked and notAnswered false
         * and no user answers, and uans is not parsed.
         */
        public SavedAnswer toCrosswordResult() {
            return new SavedAnswer(score, bonus);
        }

    }

}
