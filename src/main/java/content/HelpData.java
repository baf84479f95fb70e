/*
 * Read-only holder of the parsed help file. Its fields are private and have no setters, so only
 * reflection, as a JSON mapper uses, can fill them.
 */
package content;

import java.util.List;

// The help file: {"version": n, "helpItems": [{"title": ..., "text": ...}, ...]}.
public class HelpData {
    private int version;
    private List helpItems;

    public int getVersion() {
        return version;
    }

    public List getHelpItems() {
        return helpItems;
    }
}
