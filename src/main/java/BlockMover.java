/*
 * Moves the falling four-cell piece over a Board. Each can* method tests a candidate box position
 * with fits, and the caller applies the matching move only when it returns true, since the move
 * methods never check. lock copies the piece into the board's cells as piece + 1. The draw methods
 * repaint incrementally, erasing only the cells they recorded on their last call. nextPiece starts
 * every piece at row 0, column 4 and forgets the recorded cells.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 下落的方块：七种四格方块，各一种颜色，随机的下一块。位置是 4 x 4 方框的左上角。
 */
public final class BlockMover {

    /** Four rotations of each piece; bit 15 is the box's top-left cell, row by row. */
    private static final int[][] SHAPES = {
        { 0x0F00, 0x2222, 0x00F0, 0x4444 },
        { 0x44C0, 0x8E00, 0x6440, 0x0E20 },
        { 0x4460, 0x0E80, 0xC440, 0x2E00 },
        { 0xCC00, 0xCC00, 0xCC00, 0xCC00 },
        { 0x06C0, 0x8C40, 0x6C00, 0x4620 },
        { 0x0E40, 0x4C40, 0x4E00, 0x4640 },
        { 0x0C60, 0x4C80, 0xC600, 0x2640 },
    };

    private final Board board;
    private final Random random = new Random();
    /**
     * Index into SHAPES, 0..6; drawing passes it as the colour, and lock stores it plus one.
     */
    private int piece;
    private int upcoming;
    /**
     * Kept in 0..3 by advancing modulo 4.
     */
    private int rotation;
    /**
     * Top row of the 4 x 4 box, 0 at spawn; only moveDown changes it.
     */
    private int row;
    /**
     * Left column of the box; 4 at spawn, so the box spans columns 4..7.
     */
    private int column;

    /** Cells where the piece and the landing mark were last drawn. */
    private final int[] drawnCells = new int[4];
    /**
     * Count of valid codes in drawnCells, each code row * 16 + column.
     */
    private int drawnCount;
    private final int[] markedCells = new int[4];
    private int markedCount;

    public BlockMover(Board board) {
        this.board = board;
        // Picked once here so that the first nextPiece has a piece to take and drawNextPiece has
        // one to show.
        upcoming = Math.abs(random.nextInt()) % SHAPES.length;
    }

    /** Brings the next piece in at the top. */
    final void nextPiece() {
        piece = upcoming;
        upcoming = Math.abs(random.nextInt()) % SHAPES.length;
        rotation = 0;
        row = 0;
        column = 4;
        // Zeroed so the new piece's first draw does not erase the cells where the previous piece
        // was just locked.
        drawnCount = 0;
        markedCount = 0;
    }

    /**
     * index is row * 4 + column inside the box, and 0x8000 >> index picks bit 15 - index; e.g.
     * index 5 (box row 1, column 1) tests 0x0400.
     */
    private static boolean hasCell(int shape, int index) {
        return (shape & (0x8000 >> index)) != 0;
    }

    /** Inside columns 1..10, above row 18 and on empty cells only. */
    private boolean fits(int turn, int top, int left) {
        for (int i = 0; i < 16; i++) {
            if (hasCell(SHAPES[piece][turn], i)) {
                int r = top + i / 4;
                int c = left + i % 4;
                // Cells in negative rows lie outside the array, so they are only range-checked,
                // not looked up; any value above 0 counts as occupied.
                if (c < 1 || c > Board.COLUMNS || r >= Board.ROWS || (r >= 0 && board.getCell(r, c) > 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Each can* method tests the position one step away and changes no state.
     */
    final boolean canMoveLeft() {
        return fits(rotation, row, column - 1);
    }

    final boolean canMoveRight() {
        return fits(rotation, row, column + 1);
    }

    final boolean canMoveDown() {
        return fits(rotation, row + 1, column);
    }

    /**
     * The next turn is tried in place with no sideways shift, so a turn blocked by a wall or a
     * cell simply fails.
     */
    final boolean canRotate() {
        return fits((rotation + 1) % 4, row, column);
    }

    /**
     * The move methods change the position without checking; call the matching can* method first.
     */
    final void moveLeft() {
        column--;
    }

    final void moveRight() {
        column++;
    }

    final void moveDown() {
        row++;
    }

    final void rotate() {
        rotation = (rotation + 1) % 4;
    }

    final int getRow() {
        return row;
    }

    /**
     * True when the piece overlaps a wall or a filled cell where it stands now, as when a new
     * piece spawns into a full top.
     */
    final boolean isBlocked() {
        return !fits(rotation, row, column);
    }

    /** Writes the piece into the board in its colour. */
    final void lock() {
        for (int i = 0; i < 16; i++) {
            // Cells in negative rows are skipped, as the board has no such rows.
            if (hasCell(SHAPES[piece][rotation], i) && row + i / 4 >= 0) {
                // Stored as piece + 1 so that 0 stays free for empty cells; Board.drawRow
                // subtracts the 1 again to pick the colour.
                board.setCell(row + i / 4, column + i % 4, piece + 1);
            }
        }
    }

    private boolean covers(int r, int c) {
        int i = (r - row) * 4 + c - column;
        // The range checks come first, so hasCell only ever sees i in 0..15.
        return c >= column && c < column + 4 && r >= row && r < row + 4 && hasCell(SHAPES[piece][rotation], i);
    }

    /** cell is row * 16 + column. */
    private static void erase(Graphics g, int cell) {
        // Column 1 maps to x 1 and row 1 to y 1 at 11 pixels a cell, the same square Board.drawRow
        // fills for an empty cell; e.g. code 3 * 16 + 2 = 50 clears x 12, y 23. The caller sets
        // the colour.
        g.fillRect((cell % 16 - 1) * 11 + 1, (cell / 16 - 1) * 11 + 1, 10, 10);
    }

    /** Erases where the piece was last drawn and draws it where it is now. */
    final void drawPiece(Graphics g) {
        // Only the recorded cells are blanked and the board behind them is not redrawn, which
        // holds up because fits keeps the piece on empty cells.
        g.setColor(0);
        for (int i = 0; i < drawnCount; i++) {
            erase(g, drawnCells[i]);
        }
        drawnCount = 0;
        for (int i = 0; i < 16; i++) {
            int r = row + i / 4;
            // Row 0 is hidden above the visible board, so cells there are neither drawn nor
            // recorded.
            if (hasCell(SHAPES[piece][rotation], i) && r > 0) {
                board.drawCell((column + i % 4 - 1) * 11, (r - 1) * 11, g, piece);
                drawnCells[drawnCount++] = r * 16 + column + i % 4;
            }
        }
    }

    /** Outlines where the piece would land; erased like the piece. */
    final void drawOverlay(Graphics g) {
        // Drops a copy of the piece row by row until the next row would not fit; this equals row
        // when the piece already rests.
        int landing = row;
        while (fits(rotation, landing + 1, column)) {
            landing++;
        }
        g.setColor(0);
        for (int i = 0; i < markedCount; i++) {
            // Marks under the piece's current cells are skipped, so this erase does not blank the
            // piece drawn there.
            if (!covers(markedCells[i] / 16, markedCells[i] % 16)) {
                erase(g, markedCells[i]);
            }
        }
        markedCount = 0;
        g.setColor(8421504);
        for (int i = 0; i < 16; i++) {
            int r = landing + i / 4;
            int c = column + i % 4;
            // Landing cells the piece itself occupies get no outline, so a resting piece shows no
            // mark at all.
            if (hasCell(SHAPES[piece][rotation], i) && r > 0 && !covers(r, c)) {
                // A 9 x 9 outline inside the cell's 10 x 10 square, so erase later clears it
                // whole.
                g.drawRect((c - 1) * 11 + 1, (r - 1) * 11 + 1, 9, 9);
                markedCells[markedCount++] = r * 16 + c;
            }
        }
    }

    /** The next piece in the right panel. */
    final void drawNextPiece(Graphics g) {
        g.setColor(0);
        // Four 11-pixel cells drawn from x + 1 end 44 pixels in, inside this 45 x 45 square; the
        // preview always shows rotation 0.
        g.fillRect(120, 133, 45, 45);
        for (int i = 0; i < 16; i++) {
            if (hasCell(SHAPES[upcoming][0], i)) {
                board.drawCell(120 + i % 4 * 11, 133 + i / 4 * 11, g, upcoming);
            }
        }
    }
}
