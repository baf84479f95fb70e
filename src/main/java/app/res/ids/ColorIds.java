/*
 * Holds four resource ids as fixed hex literals, not read from R.
 */
package app.res.ids;

public abstract class ColorIds {

    public static final int colorFirst  = 0x7f130153;
    public static final int chapterCellOpen = 0x7f13017b;
    public static final int chapterCellLocked = 0x7f13017c;
    public static final int dialogAnimation = 0x7f13017f;

}
