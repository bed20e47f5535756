/*
 * Plays the game alone on the shared Phone host: the difficulty menu, falling, moving and rotating
 * pieces, row clears with score and level, items, the pause menu and game over. Each test opens
 * the main menu and selects its first item, which must show the game screen. The tests then read
 * and rewrite the game's private fields through Phone.get and Phone.set, to set up boards and
 * pieces directly. Keys are MIDP codes: 48 and up are the number keys and 42 is star, while the
 * negative codes are the arrows and soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SinglePlayerTest {

    private GameHost host;
    private GameScreen game;

    @Before
    public void openTheDifficultyMenu() {
        host = Phone.start();
        host.mainMenu.open();
        // The first main-menu item opens the difficulty menu, which lives on the game screen
        // itself.
        Phone.press(-6);
        Phone.frames(1);
        game = host.gameScreen;
        assertSame(game, host.currentScreen);
    }

    private int number(Object target, String name) throws Exception {
        return ((Number) Phone.get(target, name)).intValue();
    }

    private Board board() throws Exception {
        return (Board) Phone.get(game, "board");
    }

    private BlockMover blocks() throws Exception {
        return (BlockMover) Phone.get(game, "blocks");
    }

    /** An upright I piece over column 10. */
    private void uprightBarInColumnTen() throws Exception {
        Phone.set(blocks(), "piece", 0);
        Phone.set(blocks(), "rotation", 1);
        Phone.set(blocks(), "column", 8);
    }

    private void fill(int row, int firstColumn, int lastColumn) throws Exception {
        for (int column = firstColumn; column <= lastColumn; column++) {
            board().setCell(row, column, 1);
        }
    }

    private int occupiedCells() throws Exception {
        int count = 0;
        for (int row = 0; row < Board.ROWS; row++) {
            for (int column = 1; column <= Board.COLUMNS; column++) {
                count += board().getCell(row, column) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void difficultyMenuWrapsBothWaysAndStartsAtItsLevel() throws Exception {
        // Up once and down twice from where the menu opens, then select, starts play at level 4.
        Phone.press(-1);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-6);
        assertEquals(1, number(game, "state"));
        assertEquals(4, number(game, "level"));
    }

    @Test
    public void rightSoftKeyLeavesTheDifficultyMenu() {
        Phone.press(-7);
        assertSame(host.mainMenu, host.currentScreen);
    }

    @Test
    public void piecesFallMoveRotateAndLock() throws Exception {
        Phone.press(-6);
        Phone.set(blocks(), "piece", 5);
        int row = blocks().getRow();
        // At level 1 the piece drops one row after 10 frames.
        Phone.frames(10);
        assertEquals("level 1 drops every 10 paints", row + 1, blocks().getRow());
        int column = number(blocks(), "column");
        // Key -4 moves one column right, and key -3 moves it back.
        Phone.press(-4);
        assertEquals(column + 1, number(blocks(), "column"));
        Phone.press(-3);
        assertEquals(column, number(blocks(), "column"));
        row = blocks().getRow();
        // Key -2 drops the piece one row, and key -1 rotates it to rotation 1.
        Phone.press(-2);
        assertEquals(row + 1, blocks().getRow());
        Phone.press(-1);
        assertEquals(1, number(blocks(), "rotation"));
        int next = number(blocks(), "upcoming");
        // Key 0 and 20 frames lock the piece as 4 cells, and the upcoming piece becomes the
        // current one.
        Phone.press(48);
        Phone.frames(20);
        assertEquals(4, occupiedCells());
        assertEquals(next, number(blocks(), "piece"));
        assertEquals(35, host.frameDelay);
    }

    @Test
    public void fourFullRowsScoreSeventyAndRaiseTheLevel() throws Exception {
        Phone.press(-6);
        for (int row = 14; row <= 17; row++) {
            // Columns 1 to 9 of rows 14 to 17, plus the upright bar's four cells in column 10,
            // complete exactly four rows.
            fill(row, 1, 9);
        }
        uprightBarInColumnTen();
        Phone.set(game, "score", 930);
        Phone.press(48);
        Phone.frames(20);
        // 930 plus 70 for four rows gives 1000, which yields level 2. Every locked cell was in
        // those rows, so the board ends empty.
        assertEquals(1000, number(game, "score"));
        assertEquals(2, number(game, "level"));
        assertEquals(0, occupiedCells());

        // the top level holds
        Phone.set(game, "level", 10);
        // A score far past any threshold still leaves level 10 unchanged across two frames.
        Phone.set(game, "score", 20000);
        Phone.frames(1);
        assertEquals(10, number(game, "level"));
        Phone.frames(1);
        assertEquals(10, number(game, "level"));
    }

    @Test
    public void clearedRowsSpawnItemsThatAreUsedOnYourOwnBoard() throws Exception {
        Phone.press(-6);
        Phone.set(game, "combo", 3);
        fill(17, 1, 9);
        fill(16, 1, 1);
        uprightBarInColumnTen();
        Phone.press(48);
        Phone.frames(20);
        // Only row 17 completes, for 10 points. Row 16 still lacks columns 2 to 9.
        assertEquals(10, number(game, "score"));
        boolean item = false;
        // After the clear, only column 1 (from row 16) and column 10 (the bar's other three cells)
        // still hold cells, so an item can only be in those two columns.
        for (int row = 1; row < Board.ROWS; row++) {
            item |= board().getCell(row, 1) >= 7 || board().getCell(row, 10) >= 7;
        }
        assertTrue("an item sits on an occupied cell", item);

        Vector items = board().items;
        items.addElement("2");
        items.addElement("5");
        Phone.press(42);
        Phone.press(51);
        // After star and key 3, only the first item "2" is left, and one row is set to be removed.
        assertEquals(1, items.size());
        assertEquals("2", items.elementAt(0));
        assertEquals(1, number(game, "rowsToRemove"));
    }

    @Test
    public void aSlowItemWearsOff() throws Exception {
        Phone.press(-6);
        board().items.addElement("8");
        board().items.addElement("9");
        Phone.press(51);
        // Key 3 uses an item here and turns slowDown on.
        assertTrue((Boolean) Phone.get(game, "slowDown"));
        // 201 frames pass before key 3 is pressed again; after that, slowDown is off.
        Phone.frames(201);
        Phone.press(51);
        assertFalse((Boolean) Phone.get(game, "slowDown"));
    }

    @Test
    public void pauseMenuResumesOrLeavesForANewGameOnAFreshBoard() throws Exception {
        Phone.press(-6);
        Phone.press(-7);
        // The right soft key pauses the game (state 5), and select resumes it (state 1).
        assertEquals(5, number(game, "state"));
        Phone.press(-6);
        assertEquals(1, number(game, "state"));
        fill(17, 1, 5);
        Phone.press(-7);
        // In the pause menu, down then select leaves for the main menu. The row filled above must
        // not survive into the next game.
        Phone.press(-2);
        Phone.press(-6);
        assertSame(host.mainMenu, host.currentScreen);
        Phone.press(-6);
        // Select twice: the main menu's first item, then the difficulty menu's select, which
        // starts a game on an empty board.
        Phone.press(-6);
        assertEquals(1, number(game, "state"));
        assertEquals(0, occupiedCells());
    }

    @Test
    public void aBlockedNewPieceEndsTheGameAndItsMenuQuits() throws Exception {
        Phone.press(-6);
        for (int row = 1; row <= 17; row++) {
            fill(row, 2, 10);
        }
        Phone.frames(12);
        // Within 12 frames the blocked piece ends the game (state 4). Selecting the menu's first
        // choice then returns to the difficulty menu.
        assertEquals(4, number(game, "state"));
        Phone.press(-6);
        assertEquals("new game: the difficulty menu", 0, number(game, "state"));

        Phone.press(-6);
        for (int row = 1; row <= 17; row++) {
            fill(row, 2, 10);
        }
        Phone.frames(12);
        // One up press moves the game-over menu off its first choice, new game, to quit.
        Phone.press(-1);
        // no paint after quitting: the phone no longer shows this canvas
        host.keyPressed(-6);
        host.frame();
        // The host's MIDlet is no longer the emulator's current one, so the quit has gone through.
        assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
        // a MIDlet for the other tests: images are read through the current one
        host.midlet = new GameMIDlet();
    }
}
