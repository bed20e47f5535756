/*
 * Static fields shared by the screens, PacketDispatcher and the command queue: commands wait in
 * commands, parsed replies land in the list and player fields, and the screens read those fields
 * when they paint.
 */
import java.util.Vector;

/**
 * 全局状态：命令队列、大厅列表、玩家信息和屏幕参数，各画面与网络线程共用。
 */
public final class GameConfig {

    /** Pending network commands as decimal strings; see NetworkThread.enqueueCommand. */
    static Vector commands = new Vector();

    /** Hall screen: 6 server list, 7 room list, 8 seat list, 9 waiting for an opponent. */
    static int mode;
    /** Main menu: 10 is the list, 11 the "connection ended" view. */
    static int menuState = 10;
    static boolean online;

    /**
     * The server, room and seat lists are rebuilt whole from a reply by PacketDispatcher, arrays
     * first and the count last.
     */
    static int serverCount;
    /**
     * Sent with command 3 through NetworkThread.padLeft at width 3.
     */
    static int serverIndex;
    static String[] serverNames;
    static int[] serverPlayers;

    static int roomCount;
    /**
     * Sent with command 5 through NetworkThread.padLeft at width 3.
     */
    static int roomIndex;
    static int[] roomTypes;
    static int[] roomPlayers;

    static int seatCount;
    /**
     * Sent with side on command 6; side also becomes playerId once that command's reply arrives.
     */
    static int selectedSeat;
    /** 1 the left half of a desk, 2 the right half. */
    static int side = 1;
    static String[] leftSeatNames;
    static String[] rightSeatNames;
    /** Head frame of each seated player, -1 for an empty seat. */
    static int[] leftHeadFrames;
    static int[] rightHeadFrames;

    /** Name, unused, head frame, two text lines, ready flag "1"/"0". */
    static String[] ownPlayer = new String[6];
    static String[] rivalPlayer = new String[6];
    /**
     * Sent as its decimal value with command 9.
     */
    static int handUp;
    /** -1 the duel banner, 1 won, 0 lost. */
    static int duelState = -1;

    /** The step in flight while the login is under way, null otherwise. */
    static String loadData;
    /**
     * Replaced by a new two-element array on each login reply.
     */
    static String[] texts = { "", "" };

    static int screenWidth;
    static int screenHeight;

    /** "77" the rival left, "88" the match is over. */
    static String endFlag;
    /**
     * Grows by each non-empty reply to commands 10 and 11.
     */
    static String receivedData = "";
    /**
     * Body of command 11.
     */
    static String sendData = "";
    static int playerId;
    /**
     * Sent with command 12.
     */
    static int gameResult;
    static int resultStep;

    /** Hint text 0 or 1 from the login reply, "" until then. */
    static String getText(byte index) {
        // Only 0 and 1 are valid; any other index throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }
}
