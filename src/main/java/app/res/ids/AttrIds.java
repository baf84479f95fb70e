package app.res.ids;

/**
 * Each value is a compile-time constant, so any class using it has the number copied in at compile
 * time; after changing one, recompile every class that uses it.
 */
public abstract class AttrIds {

    /**
     * The low halves 0x1c, 0x1d, 0x23 and 0x33 have gaps, so the next value cannot be found by
     * adding one.
     */
    public static final int attrFirst   = 0x7f01001c;
    public static final int attrSecond  = 0x7f01001d;
    public static final int attrThird   = 0x7f010023;
    public static final int attrFourth  = 0x7f010033;

}
