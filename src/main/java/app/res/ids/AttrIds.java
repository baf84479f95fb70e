package app.res.ids;

import com.talmelio.bongcrossword.R;

/**
 * Each value is a compile-time constant, so any class using it has the number copied in at compile
 * time; after changing one, recompile every class that uses it.
 */
public abstract class AttrIds {

    // Animations: aapt always gives type 0x01 to attr, so these name R.anim, not 0x7f01 numbers.
    public static final int rotate      = R.anim.rotate;
    public static final int pulse       = R.anim.pulse;
    public static final int enter       = R.anim.transition_enter;
    public static final int exit        = R.anim.transition_exit;

}
