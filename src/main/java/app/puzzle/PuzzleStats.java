/*
 * Holds a mutable stats record that pairs an integer count with a list of string ids and a list of
 * long snapshots; nothing keeps count equal to either list's size.
 */
package app.puzzle;

import java.util.List;

public class PuzzleStats {
    private int count;
    private List<String> idList;
    private List<Long> viewSnaps;

    public int getCount() {
        return count;
    }

    public List<String> getIdList() {
        return idList;
    }

    public List<Long> getViewSnaps() {
        return viewSnaps;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }

    public void setViewSnaps(List<Long> viewSnaps) {
        this.viewSnaps = viewSnaps;
    }
}
