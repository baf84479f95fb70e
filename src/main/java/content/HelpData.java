package content;

import java.util.List;

// The help file: its version and the entries that the help list shows.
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
