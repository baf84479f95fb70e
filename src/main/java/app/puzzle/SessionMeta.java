/*
 * Holds a mutable set of session values as plain fields, six ints, two longs and one boolean, each
 * with a direct getter and setter and no checks. With the implicit no-argument constructor, every
 * number starts at zero and ng starts false.
 */
package app.puzzle;

public class SessionMeta {
    private int bns;
    private int dy;
    private int enk;
    private int minScr;
    private int mxKbc;
    private boolean ng;
    private int sortId;
    private long timeId;
    private long viewStamp;

    public int getBns() {
        return bns;
    }

    public int getDy() {
        return dy;
    }

    public int getEnk() {
        return enk;
    }

    public int getMinScr() {
        return minScr;
    }

    public int getMxKbc() {
        return mxKbc;
    }

    public int getSortId() {
        return sortId;
    }

    public long getTimeId() {
        return timeId;
    }

    public long getViewStamp() {
        return viewStamp;
    }

    /**
     * The boolean getter uses the is prefix, so isNg, not getNg, reads ng.
     */
    public boolean isNg() {
        return ng;
    }

    public void setBns(int bns) {
        this.bns = bns;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public void setEnk(int enk) {
        this.enk = enk;
    }

    public void setMinScr(int minScr) {
        this.minScr = minScr;
    }

    public void setMxKbc(int mxKbc) {
        this.mxKbc = mxKbc;
    }

    public void setNg(boolean ng) {
        this.ng = ng;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    /**
     * timeId and viewStamp are long, so values above the int range are stored without truncation.
     */
    public void setTimeId(long timeId) {
        this.timeId = timeId;
    }

    public void setViewStamp(long viewStamp) {
        this.viewStamp = viewStamp;
    }
}
