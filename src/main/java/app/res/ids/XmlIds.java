/*
 * Keeps two XML resource ids as int constants, one written as a literal and one copied from the
 * generated R class.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

/**
 * Both values use the upper half 0x7f15, which no other class in this package uses.
 */
public abstract class XmlIds {

    public static final int dimenFirst          = 0x7f150006;
    public static final int remote_config_defaults = R.xml.remote_config_defaults;

}
