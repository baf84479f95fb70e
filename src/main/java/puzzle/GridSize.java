/*
 * Holds the board's column and row counts as plain properties, both zero until set.
 */
package puzzle;

/**
 * The board's size as meta.json carries it.
 */
public class GridSize {

    private int cols;
    private int rows;

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

}
