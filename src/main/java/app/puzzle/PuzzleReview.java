/*
 * Holds a mutable review record with no logic: integer and long counters and stamps, string
 * identifiers, a revised flag, and two integer lists for invalid cells and issues. Each field has
 * one getter and one setter that read or assign it directly, and the boolean is read through
 * isRevised. With the implicit no-argument constructor, the strings and lists start as null, the
 * numbers at zero and revised at false.
 */
package app.puzzle;

import java.util.List;

public class PuzzleReview {
    private int backup;
    private long bravo;
    private String chap;
    private List<Integer> invalidCells;
    private List<Integer> issues;
    /**
     * Stored as long, these hold values beyond the int limit of 2147483647 without wrapping.
     */
    private long rateAmt;
    private long rateCnt;
    private int reasonId;
    private boolean revised;
    private String snapshot;
    private String srtId;
    /**
     * stamp and viewStamp are separate long fields, and setting one leaves the other unchanged.
     */
    private long stamp;
    private String user;
    private int version;
    private long viewStamp;

    public int getBackup() {
        return backup;
    }

    public long getBravo() {
        return bravo;
    }

    public String getChap() {
        return chap;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this review's state.
     */
    public List<Integer> getInvalidCells() {
        return invalidCells;
    }

    public List<Integer> getIssues() {
        return issues;
    }

    public long getRateAmt() {
        return rateAmt;
    }

    public long getRateCnt() {
        return rateCnt;
    }

    public int getReasonId() {
        return reasonId;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getSrtId() {
        return srtId;
    }

    public long getStamp() {
        return stamp;
    }

    public String getUser() {
        return user;
    }

    public int getVersion() {
        return version;
    }

    public long getViewStamp() {
        return viewStamp;
    }

    public boolean isRevised() {
        return revised;
    }

    public void setBackup(int backup) {
        this.backup = backup;
    }

    public void setBravo(long bravo) {
        this.bravo = bravo;
    }

    public void setChap(String chap) {
        this.chap = chap;
    }

    public void setInvalidCells(List<Integer> invalidCells) {
        this.invalidCells = invalidCells;
    }

    public void setIssues(List<Integer> issues) {
        this.issues = issues;
    }

    public void setRateAmt(long rateAmt) {
        this.rateAmt = rateAmt;
    }

    public void setRateCnt(long rateCnt) {
        this.rateCnt = rateCnt;
    }

    public void setReasonId(int reasonId) {
        this.reasonId = reasonId;
    }

    public void setRevised(boolean revised) {
        this.revised = revised;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setSrtId(String srtId) {
        this.srtId = srtId;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setViewStamp(long viewStamp) {
        this.viewStamp = viewStamp;
    }
}
