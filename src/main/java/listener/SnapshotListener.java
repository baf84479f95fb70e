package listener;

import app.puzzle.PuzzleReview;

/**
 * Actions of the list of user-made games under review.
 */
public interface SnapshotListener {

    void onReviewDetails(PuzzleReview review, String gameId);

    void onRetry();

}
