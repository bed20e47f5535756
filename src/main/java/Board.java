/*
 * Holds one player's grid of cells and draws it. Row 0 is a hidden row above the visible rows
 * 1..17. After BlockMover.lock writes a piece, placePiece redraws the touched rows and reports
 * whether any is full, and removeFullRows then drops those rows and collects their items. addRows
 * and removeRows shift the whole stack up or down, and encodeState packs the visible rows into a
 * short string. Removed rows are counted twice: lineCount is left for the caller to reset, while
 * takeClearedRows hands out its own count and zeroes it.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏面板：10 列 x 17 可见行（第 0 行在其上方）。Board(1) 是玩家的面板，11 像素一格画在 (0, 0)；
 * Board(2) 是对手的面板，缩小画在 (118, 20) 的黑框里。
 * 格值 0 为空，1..7 为方块颜色，7 + item 为带道具的格。
 */
public final class Board {

    /**
     * Row 0 plus 17 visible rows; BlockMover.fits rejects any row from 18 on.
     */
    static final int ROWS = 18;
    static final int COLUMNS = 10;
    /**
     * Indexed by colour 0..6, that is cell value minus one.
     */
    private static final int[] COLORS = { 16711680, 16744448, 16776960, 49152, 49344, 3170559, 10502399 };

    /**
     * drawRow tests only for 2, the small view; any other value draws full-size cells.
     */
    private final int kind;
    /** Columns are 1..10; column 0 is unused. */
    private int[][] cells = new int[ROWS][COLUMNS + 1];
    private final Random random = new Random();
    /**
     * Raised together with lineCount but zeroed only by takeClearedRows.
     */
    private int clearedRows;

    /** Items taken from removed rows, as decimal strings. */
    Vector items = new Vector();
    /** Rows removed since the last status was sent to the rival. */
    int lineCount;

    public Board(int kind) {
        this.kind = kind;
    }

    final void reset() {
        cells = new int[ROWS][COLUMNS + 1];
    }

    /**
     * No bounds check: row must be 0..17 and column 0..10, or the array access throws.
     */
    final int getCell(int row, int column) {
        return cells[row][column];
    }

    final void setCell(int row, int column, int value) {
        cells[row][column] = value;
    }

    final void draw(Graphics g) {
        // Starts at row 1 because row 0 is never shown.
        for (int row = 1; row < ROWS; row++) {
            drawRow(g, row);
        }
    }

    final void drawRow(Graphics g, int row) {
        for (int column = 1; column <= COLUMNS; column++) {
            int value = cells[row][column];
            if (kind == 2) {
                // 4 x 3 px cells below the black strip GameScreen keeps at the top of the box
                g.setColor(value > 0 ? 16777215 : 0);
                // Column 1 lands at x 123 and row 1 at y 37, each cell 3 x 2 pixels with a 1-pixel
                // gap.
                g.fillRect(119 + column * 4, 34 + row * 3, 3, 2);
            } else if (value == 0) {
                g.setColor(0);
                // The same 10 x 10 square BlockMover.erase clears, 11 pixels a cell from x 1, y 1.
                g.fillRect((column - 1) * 11 + 1, (row - 1) * 11 + 1, 10, 10);
            } else {
                // Cell values are colour + 1, so piece cells 1..7 pass 0..6 and an item cell 7 + n
                // passes 6 + n, which drawCell labels n.
                drawCell((column - 1) * 11, (row - 1) * 11, g, value - 1);
            }
        }
    }

    /** Colours 0..6 are the pieces; 7 and up are item cells, item = color - 6, drawn with its number. */
    final void drawCell(int x, int y, Graphics g, int color) {
        // Colours past the table share one fixed colour; a digit is printed only above 6, so
        // colour 6 (cell value 7) gets neither.
        g.setColor(color < COLORS.length ? COLORS[color] : 14737632);
        g.fillRect(x + 1, y + 1, 10, 10);
        if (color > 6) {
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(String.valueOf(color - 6), x + 6, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Draws rows row..row+3 after a piece locked there and tells whether any of them is full. */
    final boolean placePiece(Graphics g, int row) {
        boolean full = false;
        // Clamped to real rows at both ends; e.g. row 14 checks 14..17. Row 0 is tested for
        // fullness but not drawn.
        for (int r = Math.max(row, 0); r < row + 4 && r < ROWS; r++) {
            if (r > 0) {
                drawRow(g, r);
            }
            full |= isFull(r);
        }
        return full;
    }

    private boolean isFull(int row) {
        for (int column = 1; column <= COLUMNS; column++) {
            if (cells[row][column] == 0) {
                return false;
            }
        }
        return true;
    }

    /** Removes the full rows; the items of their cells go to items. */
    final void removeFullRows(Graphics g) {
        // Example: with rows 16 and 17 full, row 17 is removed, the loop checks index 17 again,
        // now holding the old row 16, removes that too, and removed ends at 2.
        int removed = 0;
        for (int row = ROWS - 1; row >= 0; row--) {
            if (isFull(row)) {
                for (int column = 1; column <= COLUMNS; column++) {
                    // Only values above 7 carry an item, numbered value - 7; value 7 is a plain
                    // piece or garbage cell.
                    if (cells[row][column] > 7) {
                        items.addElement(String.valueOf(cells[row][column] - 7));
                    }
                }
                for (int above = row; above > 0; above--) {
                    // Moves row references rather than contents, so every row above slides down
                    // one in a single pass.
                    cells[above] = cells[above - 1];
                }
                // A new array keeps row 0 from being the same object as row 1 after the shift.
                cells[0] = new int[COLUMNS + 1];
                removed++;
                // the row above has moved down into this one
                row++;
            }
        }
        lineCount += removed;
        clearedRows += removed;
    }

    /** Rows removed since the last call. */
    final int takeClearedRows() {
        int rows = clearedRows;
        clearedRows = 0;
        return rows;
    }

    /** Pushes the stack up with count garbage rows at the bottom, one gap each. */
    final void addRows(int count) {
        for (int i = 0; i < count; i++) {
            // Shifts every row up by one, so whatever row 0 held is lost.
            for (int row = 0; row < ROWS - 1; row++) {
                cells[row] = cells[row + 1];
            }
            // A new array, so the bottom row is not the same object as row 16.
            cells[ROWS - 1] = new int[COLUMNS + 1];
            // The gap is column 1..10; the other nine cells get 7, which draws in colour 6 and
            // never counts as an item.
            int gap = Math.abs(random.nextInt()) % COLUMNS + 1;
            for (int column = 1; column <= COLUMNS; column++) {
                cells[ROWS - 1][column] = column == gap ? 0 : 7;
            }
        }
    }

    /** Takes count rows off the bottom. */
    final void removeRows(int count) {
        for (int i = 0; i < count; i++) {
            // Drops row 17 whatever it holds and slides the rest down, with a new empty row 0 on
            // top.
            for (int row = ROWS - 1; row > 0; row--) {
                cells[row] = cells[row - 1];
            }
            cells[0] = new int[COLUMNS + 1];
        }
    }

    /**
     * Two characters for each of rows 1..17: '0' plus the occupied columns 1..5, then 6..10, as
     * five bits with the leftmost column highest.
     */
    final String encodeState() {
        StringBuffer text = new StringBuffer();
        // 17 rows of two characters give 34 characters; row 0 is not included.
        for (int row = 1; row < ROWS; row++) {
            for (int first = 1; first <= COLUMNS; first += 5) {
                int bits = 0;
                for (int column = first; column < first + 5; column++) {
                    // Any value above 0 counts as set. Example: columns 1 and 3 give 10100, which
                    // is 20, so the character is '0' + 20 = 'D'; five set columns give 31, 'O'.
                    bits = bits * 2 + (cells[row][column] > 0 ? 1 : 0);
                }
                text.append((char) ('0' + bits));
            }
        }
        return text.toString();
    }
}
