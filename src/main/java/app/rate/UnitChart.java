/*
 * Plain holder with getters and setters only; nothing is checked, so zero, negative or null values
 * pass through as given.
 */
package app.rate;

import java.util.List;

/**
 * A rate chart document: each step costs cost holding and gives unit keys or score; weekLimit
 * caps a week, and weekLimitEx holds "weekKey,limit" entries that override it.
 */
public class UnitChart {

    private int cost;
    private int unit;
    private int weekLimit;
    /**
     * Entries are kept as raw strings; nothing here splits the week key from the limit, so readers
     * must parse them.
     */
    private List<String> weekLimitEx;

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getWeekLimit() {
        return weekLimit;
    }

    public void setWeekLimit(int weekLimit) {
        this.weekLimit = weekLimit;
    }

    public List<String> getWeekLimitEx() {
        return weekLimitEx;
    }

    public void setWeekLimitEx(List<String> weekLimitEx) {
        this.weekLimitEx = weekLimitEx;
    }

}
