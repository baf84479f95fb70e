/*
 * Turns a draft's cells into a printable stamp: CrossManager builds the view stamp, and
 * CommonUtils renders it in binary.
 */
package stamp;

import java.util.List;

import app.brabelia.CrossManager;
import app.puzzle.CellOption;
import app.puzzle.util.CommonUtils;

public class StampFormatter {
    private static final StampFormatter instance = new StampFormatter();

    public static StampFormatter getInstance() {
        return instance;
    }

    // The draft's view stamp as 64 characters, '1' for each cell that holds a letter.
    public String format(List<CellOption> cells) {
        // Both singletons are fetched on every call rather than held.
        return new String(CommonUtils.getInstance().toPaddedBinary(CrossManager.getInstance().buildViewStamp(cells)));
    }
}
