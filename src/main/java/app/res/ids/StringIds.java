/*
 * Holds one resource id as a fixed hex literal, not from R.
 */
package app.res.ids;

public abstract class StringIds {

    public static final int stringEntry = 0x7f0f0000;

}
