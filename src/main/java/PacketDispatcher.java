/*
 * Sends one command to the server per dispatch call and stores the parsed reply in GameConfig.
 * dispatch takes the command's parameter from GameConfig, request posts the body and reads the
 * whole reply, and apply walks the reply field by field through nextLine and nextInt, which share
 * the reply and cursor fields. Any failure, whether from the connection or from a short or
 * malformed reply, is logged and dropped, so the lists keep their earlier values.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 命令分发：把一条命令通过 HTTP 发给服务器，并把回复写入 GameConfig。
 * 请求正文：两位命令号、令牌、参数，各占一行；回复为 UTF-8 文本，每个字段一行。
 */
public final class PacketDispatcher {

    /**
     * Created on first use by getInstance.
     */
    private static PacketDispatcher instance;

    private String reply;
    /**
     * Index of the next unread character of reply; set back to 0 for each new reply.
     */
    private int cursor;

    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    public final void dispatch(byte command) {
        // Commands with no case below send an empty parameter line.
        String data = "";
        if (command == 3) {
            data = NetworkThread.padLeft(GameConfig.serverIndex, 3);
        } else if (command == 5) {
            data = NetworkThread.padLeft(GameConfig.roomIndex, 3);
        } else if (command == 6) {
            data = NetworkThread.padLeft(GameConfig.selectedSeat, 3) + "\n" + GameConfig.side;
        } else if (command == 9) {
            data = String.valueOf(GameConfig.handUp);
        } else if (command == 11) {
            data = GameConfig.sendData;
        } else if (command == 12) {
            data = String.valueOf(GameConfig.gameResult);
        } else if (command == 15) {
            // Set for the whole request so SessionManager shows its loading view.
            GameConfig.loadData = "正在登录";
        }
        try {
            // Example for command 5: padLeft(5, 2), then the token, then padLeft(roomIndex, 3),
            // each on its own line.
            reply = request(NetworkThread.padLeft(command, 2) + "\n" + NetworkThread.token + "\n" + data);
            cursor = 0;
            apply(command);
        } catch (Exception e) {
            System.out.println("net wrong " + command + " " + e);
        }
        if (command == 15) {
            // Outside the try, so the loading view ends even when the login request fails.
            GameConfig.loadData = null;
        }
    }

    private void apply(byte command) {
        int count;
        if (command == 15) {
            NetworkThread.token = nextLine();
            // The token is stored first, so a reply that is too short throws after the token has
            // changed but before texts is replaced.
            GameConfig.texts = new String[] { nextLine(), nextLine() };
        } else if (command == 2) {
            // A count line, then a name and a player count per server; the locals are published
            // only after every entry has parsed.
            count = nextInt();
            String[] names = new String[count];
            int[] players = new int[count];
            for (int j = 0; j < count; j++) {
                names[j] = nextLine();
                players[j] = nextInt();
            }
            GameConfig.serverNames = names;
            GameConfig.serverPlayers = players;
            GameConfig.serverCount = count;
        } else if (command == 3 || command == 4) {
            // Replies to 3 and 4 share this layout: a count, then a type and a player count per
            // room.
            count = nextInt();
            int[] types = new int[count];
            int[] players = new int[count];
            for (int j = 0; j < count; j++) {
                types[j] = nextInt();
                players[j] = nextInt();
            }
            GameConfig.roomTypes = types;
            GameConfig.roomPlayers = players;
            GameConfig.roomCount = count;
        } else if (command == 5) {
            count = nextInt();
            String[] leftNames = new String[count];
            String[] rightNames = new String[count];
            int[] leftHeads = new int[count];
            int[] rightHeads = new int[count];
            for (int j = 0; j < count; j++) {
                // Four lines per desk: left name, left head frame, right name, right head frame.
                leftNames[j] = nextLine();
                leftHeads[j] = nextInt();
                rightNames[j] = nextLine();
                rightHeads[j] = nextInt();
            }
            GameConfig.leftSeatNames = leftNames;
            GameConfig.rightSeatNames = rightNames;
            GameConfig.leftHeadFrames = leftHeads;
            GameConfig.rightHeadFrames = rightHeads;
            GameConfig.seatCount = count;
        } else if (command == 6) {
            // Nothing is read from the reply; the side that was sent becomes the player id.
            GameConfig.playerId = GameConfig.side;
        } else if (command == 9) {
            // Twelve lines filled in place, so a short reply leaves the first entries updated and
            // the rest as they were.
            for (int j = 0; j < 6; j++) {
                GameConfig.ownPlayer[j] = nextLine();
            }
            for (int j = 0; j < 6; j++) {
                GameConfig.rivalPlayer[j] = nextLine();
            }
        } else if ((command == 10 || command == 11) && reply.length() > 0) {
            // the rival's messages, each after a two-digit length, kept until GameScreen parses them
            GameConfig.receivedData = GameConfig.receivedData + reply;
        }
    }

    private String nextLine() {
        // The last line may end without a newline; e.g. for the reply 2, newline, A, the first
        // call returns 2 with cursor 2 and the next returns A. Past the end, substring throws
        // StringIndexOutOfBoundsException because cursor exceeds the length.
        int end = reply.indexOf('\n', cursor);
        if (end < 0) {
            end = reply.length();
        }
        String line = reply.substring(cursor, end);
        cursor = end + 1;
        return line;
    }

    private int nextInt() {
        // A line that is not a number throws NumberFormatException, which dispatch catches.
        return Integer.parseInt(nextLine());
    }

    private String request(String body) throws IOException {
        // A new connection for every command.
        HttpConnection connection = (HttpConnection) Connector.open(NetworkThread.SERVER_URL);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            // The body is complete once its output stream is closed, before any reading starts.
            out.close();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // Reads until end of stream, so the whole reply is held before it is decoded.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            // Runs on every path, including when writing or reading throws.
            connection.close();
        }
    }
}
