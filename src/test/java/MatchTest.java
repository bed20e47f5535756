import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Online matches against a second player made of plain requests to the stand-in. */
public class MatchTest {

    private static final String EMPTY_BOARD = "0000000000000000000000000000000000";

    private GameServer server;
    private GameHost host;
    private GameScreen game;
    private String rival;

    /** Sits at desk 0's left seat, the second player at its right; both raise their hands. */
    @Before
    public void startMatch() throws Exception {
        server = Phone.standIn();
        host = Phone.host;
        game = host.gameScreen;
        Phone.enterRoom();
        // Selecting sits at desk 0's left seat. The rival takes the right seat and is ready before
        // the game's second select raises its hand, so play starts at once.
        Phone.press(-6);
        rival = Phone.rivalInRoom();
        Phone.send("06", rival, "000", "2");
        Phone.send("09", rival, "1");
        Phone.press(-6);
        Phone.until(() -> host.currentScreen == game);
        Phone.frames(1);
        assertEquals("straight into play", 1, number("state"));
        assertEquals("level 3's interval from the first piece", 8, number("dropInterval"));
        assertEquals(0, occupiedCells());
    }

    @After
    public void stop() {
        server.stop();
    }

    private int number(String name) throws Exception {
        return ((Number) Phone.get(game, name)).intValue();
    }

    private Board board() throws Exception {
        return (Board) Phone.get(game, "board");
    }

    private int occupiedCells() throws Exception {
        int count = 0;
        // Row 0 is skipped here, unlike SinglePlayerTest's count, which starts at row 0.
        for (int row = 1; row < Board.ROWS; row++) {
            count += filled(row);
        }
        return count;
    }

    private int filled(int row) throws Exception {
        int count = 0;
        for (int column = 1; column <= Board.COLUMNS; column++) {
            // Any cell value above 0 counts as filled, items included.
            count += board().getCell(row, column) > 0 ? 1 : 0;
        }
        return count;
    }

    /** Runs frames until the condition holds, sending the status at once instead of every 3.5 s. */
    private void exchangeUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        Phone.until(() -> {
            // Zeroing lastNetTime before each check makes the status exchange due on the very next
            // frame.
            Phone.set(game, "lastNetTime", 0L);
            return condition.call();
        });
    }

    @Test
    public void boardsAreRelayedBothWays() throws Exception {
        // a cut-off message is dropped, and the next one still shows
        Phone.send("11", rival, "0000012");
        // The game reads the cut-off message in its next exchange and keeps rivalData null.
        exchangeUntil(() -> Phone.get(game, "rivalData") == null);
        Phone.send("11", rival, "00000" + EMPTY_BOARD.substring(2) + "O0");
        Board rivalBoard = (Board) Phone.get(game, "rivalBoard");
        // Cell (17,5) must fill in from the rival's message, while its neighbour (17,6) stays
        // empty.
        exchangeUntil(() -> rivalBoard.getCell(17, 5) == 1);
        assertEquals(0, rivalBoard.getCell(17, 6));
        board().setCell(17, 10, 1);
        String state = board().encodeState();
        // The rival's command 10 drains its mailbox, which holds what the game sent with 11. The
        // condition holds once the game's encoded board shows up there.
        exchangeUntil(() -> Phone.send("10", rival).contains(state));
    }

    @Test
    public void rowsAndItemsGoToTheRival() throws Exception {
        board().items.addElement("5");
        // Key 1 uses the item at once, so it leaves the game's list, and the rival receives it in
        // a status message.
        Phone.press(49);
        assertEquals(0, board().items.size());
        exchangeUntil(() -> Phone.send("10", rival).contains("390005"));
        // item 1 and two cleared rows from the rival: three garbage rows at the next lock
        Phone.send("11", rival, "00012" + EMPTY_BOARD);
        // Once this message is read, three rows are waiting; none are added before a lock.
        exchangeUntil(() -> number("rowsToAdd") == 3);
        // Key 0 brings the piece down to lock, and the lock adds the rows.
        Phone.press(48);
        // The three bottom rows each fill 9 of their 10 cells, leaving one gap each.
        Phone.until(() -> filled(15) == 9 && filled(16) == 9 && filled(17) == 9);
    }

    @Test
    public void leavingAsksFirstThenTellsTheRival() throws Exception {
        // Waits until the first piece has entered the board.
        Phone.until(() -> ((BlockMover) Phone.get(game, "blocks")).getRow() > 0);
        // at the right wall, left and right still toggle the choice
        while (((BlockMover) Phone.get(game, "blocks")).canMoveRight()) {
            Phone.press(-4);
        }
        // The right soft key opens the confirmation instead of leaving.
        Phone.press(-7);
        assertTrue((Boolean) Phone.get(game, "confirming"));
        Phone.press(-4);
        Phone.press(-3);
        // Right then left brings the choice back to 0, and selecting 0 stays in the match.
        assertEquals(0, number("confirmSel"));
        Phone.press(-6);
        assertFalse("stay: play goes on", (Boolean) Phone.get(game, "confirming"));
        Phone.press(-7);
        // From 0, one right press picks leaving, and select confirms it.
        Phone.press(-4);
        Phone.press(-6);
        assertSame(host.mainMenu, host.currentScreen);
        Phone.until(() -> Phone.send("10", rival).contains("0277"));
    }

    @Test
    public void aRivalWhoLeavesShowsTheDisconnectedScreen() throws Exception {
        // The rival's command 13 while playing puts "77" in the game's mailbox and frees the
        // rival's seat.
        Phone.send("13", rival);
        exchangeUntil(() -> host.currentScreen == host.mainMenu);
        assertEquals(11, GameConfig.menuState);
        Phone.press(-7);
        // The right soft key takes menuState from 11 to 10, and select from there starts a game
        // with no rival.
        assertEquals(10, GameConfig.menuState);
        Phone.press(-6);
        Phone.frames(2);
        assertSame("a game alone after that", game, host.currentScreen);
    }

    @Test
    public void whoeverCannotBringInAPieceLosesAndTheRematchStartsFresh() throws Exception {
        // With rows 1 to 17 filled in columns 2 to 10, the next piece cannot enter the board.
        for (int row = 1; row <= 17; row++) {
            for (int column = 2; column <= 10; column++) {
                board().setCell(row, column, 1);
            }
        }
        Phone.until(() -> host.currentScreen == host.hallScreen);
        assertEquals(9, GameConfig.mode);
        assertEquals("the lose half", 0, GameConfig.duelState);
        Phone.until(() -> Phone.send("10", rival).contains("0888000001"));
        // The rival's 12 with "1" records a win for the rival and a loss for the game.
        Phone.send("12", rival, "1");
        Phone.until(() -> "负 1 场".equals(GameConfig.ownPlayer[4]));

        Phone.send("09", rival, "1");
        Phone.press(-6);
        Phone.until(() -> host.currentScreen == game);
        Phone.frames(1);
        assertEquals(0, occupiedCells());
        // The same path in the other direction: the rival's side is 2, so the game reads
        // "0888000002" and shows the win half.
        Phone.send("16", rival);
        exchangeUntil(() -> host.currentScreen == host.hallScreen);
        assertEquals("the win half", 1, GameConfig.duelState);
        // The rival sends no command 12 this time, so this win can only be recorded by the game's
        // own 12.
        Phone.until(() -> "胜 1 场".equals(GameConfig.ownPlayer[3]));
    }
}
