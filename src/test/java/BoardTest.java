/*
 * Checks Board's row clearing, state string and row shifting, and BlockMover's wall and spawn
 * checks, on a player board drawn into a 176 x 220 image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {

    private final Board board = new Board(1);
    private Graphics g;

    @Before
    public void device() {
        Phone.start();
        g = Image.createImage(176, 220).getGraphics();
    }

    private void fill(int row) {
        for (int column = 1; column <= Board.COLUMNS; column++) {
            board.setCell(row, column, 2);
        }
    }

    @Test
    public void fullRowsGoWithTheirItemsAndTheRestFalls() {
        fill(16);
        fill(17);
        board.setCell(17, 3, 7 + 4);
        board.setCell(16, 5, 7);
        board.setCell(15, 1, 3);
        // Rows 12..15 hold no full row; rows 14..17 include the filled rows 16 and 17.
        assertFalse(board.placePiece(g, 12));
        assertTrue(board.placePiece(g, 14));
        // Row 17 goes first and its item 4 is collected; the old row 16 then sits at 17 and goes
        // too, and its value 7 is no item, so the lone cell from row 15 ends at row 17.
        board.removeFullRows(g);
        assertEquals(2, board.lineCount);
        assertEquals(2, board.takeClearedRows());
        // The second call sees the count zeroed by the first.
        assertEquals(0, board.takeClearedRows());
        assertEquals(1, board.items.size());
        assertEquals("4", board.items.elementAt(0));
        assertEquals(3, board.getCell(17, 1));
        assertEquals(0, board.getCell(16, 1));
    }

    @Test
    public void stateIsTwoFiveBitCharactersARowFromRowOne() {
        // Row 1: columns 1 and 3 give 10100, 20, so '0' + 20 = 'D'; column 10 alone gives 00001,
        // '1'. Value 9 counts as set like any value above 0.
        board.setCell(1, 1, 1);
        board.setCell(1, 3, 9);
        board.setCell(1, 10, 4);
        board.setCell(17, 6, 1);
        // Row 0 is never encoded, so this cell changes nothing.
        board.setCell(0, 2, 1);
        String state = board.encodeState();
        assertEquals(34, state.length());
        assertEquals("D1", state.substring(0, 2));
        // Row 17 is the last pair: columns 1..5 empty give '0', and column 6 alone gives 10000,
        // 16, '@'.
        assertEquals("0@", state.substring(32));
    }

    @Test
    public void garbageRowsPushUpAndBottomRowsComeOff() {
        board.setCell(17, 2, 5);
        // Two pushes move row 17 up to row 15 and fill rows 16 and 17 with garbage.
        board.addRows(2);
        assertEquals(5, board.getCell(15, 2));
        for (int row = 16; row <= 17; row++) {
            int filled = 0;
            for (int column = 1; column <= Board.COLUMNS; column++) {
                filled += board.getCell(row, column) > 0 ? 1 : 0;
            }
            assertEquals("one gap in each garbage row", 9, filled);
        }
        // Taking two rows off the bottom brings the cell back to row 17.
        board.removeRows(2);
        assertEquals(5, board.getCell(17, 2));
        board.reset();
        assertEquals(0, board.getCell(17, 2));
    }

    @Test
    public void piecesStayInsideTheWallsAndOffOccupiedCells() throws Exception {
        BlockMover blocks = new BlockMover(board);
        // nextPiece takes piece from upcoming, so piece and column are forced afterwards to fix
        // the case under test.
        blocks.nextPiece();
        Phone.set(blocks, "piece", 0);
        Phone.set(blocks, "column", 1);
        assertFalse(blocks.canMoveLeft());
        for (int i = 0; i < 6; i++) {
            blocks.moveRight();
        }
        assertFalse("columns 7..10 are the last", blocks.canMoveRight());
        blocks.rotate();
        Phone.set(blocks, "column", 8);
        assertFalse("turning flat would cross column 10", blocks.canRotate());
        while (blocks.canMoveDown()) {
            blocks.moveDown();
        }
        assertEquals("upright on row 17", 14, blocks.getRow());
        blocks.lock();
        // lock stores piece + 1, so piece 0 appears as 1.
        assertEquals(1, board.getCell(17, 10));
        // The new piece spawns with its box at row 0 over columns 4..7, and filling columns 5 and
        // 6 of rows 0 and 1 blocks it.
        blocks.nextPiece();
        board.setCell(1, 5, 1);
        board.setCell(1, 6, 1);
        board.setCell(0, 5, 1);
        board.setCell(0, 6, 1);
        assertTrue(blocks.isBlocked());
    }
}
