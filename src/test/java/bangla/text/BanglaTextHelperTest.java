/*
 * Runs the shared helper on sample text: a conjunct joined by a zero-width joiner passes, null
 * fails, and a two-word name fails with the flag false.
 */
package bangla.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Bengali-word rule that the sign-up name check rests on. */
public class BanglaTextHelperTest {

    private final BanglaTextHelper helper = BanglaTextHelper.getInstance();

    @Test
    public void bengaliNamePassesAndOthersFail() {
        assertTrue(helper.isBengaliWord("ক্\u200Dষ"));
        assertFalse(helper.isBengaliWord(null));
    }

    @Test
    public void spaceCountsOnlyWhenAsked() {
        assertFalse(helper.isBengaliWordWithSpace("রবি ঠাকুর", false));
    }
}
