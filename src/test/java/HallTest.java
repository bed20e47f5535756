import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The online hall against the stand-in server; a second player is plain requests to it. */
public class HallTest {

    private GameServer server;
    private GameHost host;

    @Before
    public void standInAndMainMenu() throws Exception {
        // standIn also resets the room and seat selections, because Phone keeps one host for every
        // test class and earlier tests leave their choices behind.
        server = Phone.standIn();
        host = Phone.host;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void goingOnlineListsTheServers() throws Exception {
        // The rival logs in before the game goes online, so it becomes token T0; command 03 with
        // "001" then moves it from server 0 to server 1, which is why server 1 lists one player.
        Phone.send("03", Phone.rivalInRoom(), "001");
        Phone.goOnline();
        assertEquals(6, GameConfig.mode);
        assertEquals(3, GameConfig.serverCount);
        assertEquals("二区", GameConfig.serverNames[1]);
        assertEquals(1, GameConfig.serverPlayers[1]);
        // Key -1 from index 0 wraps to the last server, 2, and key -2 from 2 wraps back to 0.
        Phone.press(-1);
        assertEquals(2, GameConfig.serverIndex);
        Phone.press(-2);
        assertEquals(0, GameConfig.serverIndex);
        // while the login is under way the loading view stands in for the hall
        GameConfig.loadData = "正在登录";
        Phone.frames(1);
        assertSame(NetworkThread.session, host.currentScreen);
        GameConfig.loadData = null;
        Phone.frames(1);
        assertSame(host.hallScreen, host.currentScreen);
        // The right soft key leaves the hall for the main menu and clears the online flag.
        Phone.press(-7);
        assertSame(host.mainMenu, host.currentScreen);
        assertFalse(GameConfig.online);
    }

    @Test
    public void roomListMovesRefreshesEntersAndLeaves() throws Exception {
        Phone.goOnline();
        Phone.press(-6);
        Phone.until(() -> GameConfig.roomCount == 12 && GameConfig.mode == 7);
        // From room 0, right then down ends on room 4; two ups from there pass the start and land
        // on 11, not 10; right from 11 wraps to 0.
        Phone.press(-4);
        Phone.press(-2);
        assertEquals(4, GameConfig.roomIndex);
        Phone.press(-1);
        Phone.press(-1);
        assertEquals("passing the start goes to the last room", 11, GameConfig.roomIndex);
        Phone.press(-4);
        assertEquals(0, GameConfig.roomIndex);
        // No key is pressed here: room 0's player count can only change through the list being
        // fetched again while it is shown.
        Phone.rivalInRoom();
        Phone.until(() -> GameConfig.roomPlayers[0] == 1);
        Phone.press(-6);
        Phone.until(() -> GameConfig.mode == 8 && GameConfig.seatCount == 8);
        // Each right soft press goes back one level: first to the room list, then to the server
        // list.
        Phone.press(-7);
        Phone.until(() -> GameConfig.mode == 7 && GameConfig.roomCount == 12);
        Phone.press(-7);
        assertEquals(6, GameConfig.mode);
        Phone.until(() -> GameConfig.commands.isEmpty());
        // T0 is the game itself, so this asks for the server list as the game. The reply starts
        // with 3 servers and then server 0 with one player, the rival, which shows that the game
        // has left server 0.
        assertTrue("only the second player is left there", Phone.send("02", "T0").startsWith("3\n一区\n1\n"));
    }

    @Test
    public void seatListWalksSeatHalvesShowsOthersAndSits() throws Exception {
        Phone.enterRoom();
        String rival = Phone.rivalInRoom();
        // The rival sits at desk 1's left seat. It was the second player made, so it is named 玩家1,
        // and its head frame is 1 % 4 = 1.
        Phone.send("06", rival, "001", "1");
        Phone.until(() -> GameConfig.leftSeatNames[1].equals("玩家1") && GameConfig.leftHeadFrames[1] == 1);
        // Right moves to the right half (side 2), and down then selects seat 2.
        Phone.press(-4);
        assertEquals(2, GameConfig.side);
        Phone.press(-2);
        assertEquals(2, GameConfig.selectedSeat);
        Phone.press(-1);
        Phone.press(-1);
        assertEquals("passing the start: the last desk's right seat", 7, GameConfig.selectedSeat);
        assertEquals(2, GameConfig.side);
        // Selecting sits at desk 7's right seat and shows the waiting screen.
        Phone.press(-6);
        assertEquals(9, GameConfig.mode);
        // The last two lines of the rival's desk list are desk 7's right seat: the game's name 玩家0
        // and its head frame 0, since it was the first player made.
        Phone.until(() -> Phone.send("05", rival, "000").endsWith("玩家0\n0"));
    }

    @Test
    public void waitingScreenShowsBothPlayersFreesTheSeatAndStartsWhenBothAreReady() throws Exception {
        Phone.enterRoom();
        // This sits at desk 0's left seat, as standIn selected.
        Phone.press(-6);
        String rival = Phone.rivalInRoom();
        // The desk list starts with the count 8, then desk 0's left seat: the game's name and head
        // frame 0.
        Phone.until(() -> Phone.send("05", rival, "000").startsWith("8\n玩家0\n0\n"));
        // Leaving the waiting screen frees the seat and returns to the seat list, mode 8.
        Phone.press(-7);
        assertEquals(8, GameConfig.mode);
        // The pair "-1", "-1" means desk 0's left seat is empty again.
        Phone.until(() -> Phone.send("05", rival, "000").startsWith("8\n-1\n-1\n") && GameConfig.seatCount > 0);

        Phone.press(-6);
        // The game sits again, and the rival takes the right seat of the same desk.
        Phone.send("06", rival, "000", "2");
        Phone.until(() -> "玩家1".equals(GameConfig.rivalPlayer[0]) && "玩家0".equals(GameConfig.ownPlayer[0]));
        assertEquals("胜 0 场", GameConfig.ownPlayer[3]);
        Phone.press(-6);
        assertEquals(1, GameConfig.handUp);
        Phone.until(() -> Phone.send("09", rival, "0").endsWith("\n1"));
        Phone.send("09", rival, "1");
        Phone.until(() -> host.currentScreen == host.gameScreen);
    }

    @Test
    public void withoutTheServerTheListWaitsWithItsHintAndBackStillWorks() throws Exception {
        // With the server stopped, the login request and every request after it fail.
        server.stop();
        GameConfig.texts = new String[] { "", "" };
        GameConfig.serverCount = 0;
        // Down and select on the main menu go online, as in goOnline.
        Phone.press(-2);
        Phone.press(-6);
        // Waiting for the queue to drain and loadData to clear means the failed login is over.
        Phone.until(() -> GameConfig.commands.isEmpty() && GameConfig.loadData == null);
        // Sixty more frames show that the list stays in mode 6 with no servers, rather than
        // leaving on its own.
        Phone.frames(60);
        assertEquals(6, GameConfig.mode);
        assertEquals(0, GameConfig.serverCount);
        assertTrue(((String) Phone.get(host.hallScreen, "message")).startsWith("为什么总是提示进行网络连接"));
        Phone.press(-7);
        assertSame(host.mainMenu, host.currentScreen);
    }
}
