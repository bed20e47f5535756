/*
 * Each HTTP request is split into lines and answered from the in-memory state while holding the
 * server's lock. Match messages are queued per player with a zero-padded length prefix, and handed
 * over and cleared when that player sends command 10 or 11.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the game's server, which can't be had: it keeps the players, servers, rooms,
 * desks, ready flags, match mailboxes and win/loss counts in memory and answers PacketDispatcher's
 * commands from that state. Start it with {@code java stubs/GameServer.java [port]} (port 8080 by
 * default); it listens on 127.0.0.1 only.
 */
public final class GameServer implements HttpHandler {

    private static final String[] SERVER_NAMES = { "一区", "二区", "三区" };
    private static final int ROOMS = 12;
    private static final int DESKS = 8;

    private static final class Player {
        String token;
        String name;
        int head;
        int server = -1;
        int room = -1;
        int desk = -1;
        int side;
        boolean ready;
        boolean playing;
        int wins;
        int losses;
        StringBuilder mailbox = new StringBuilder();
    }

    private final Map<String, Player> players = new HashMap<String, Player>();
    private final List<Player> seated = new ArrayList<Player>();
    private final HttpServer http;

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Request: two-digit command, token, then the command's arguments, one per line. */
    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\n", -1);
        String reply;
        synchronized (this) {
            reply = answer(Integer.parseInt(lines[0]), lines);
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(int command, String[] lines) {
        Player player = players.get(lines[1]);
        if (command == 15) {
            if (player == null) {
                player = new Player();
                player.token = "T" + players.size();
                player.name = "玩家" + players.size();
                player.head = players.size() % 4;
                players.put(player.token, player);
            }
            leaveSeat(player);
            player.server = -1;
            player.room = -1;
            return player.token + "\n欢迎你，" + player.name + "\n在线玩家 " + players.size() + " 人";
        }
        if (player == null) {
            return "";
        }
        Player rival = rival(player);
        switch (command) {
            case 2:
                StringBuilder servers = new StringBuilder().append(SERVER_NAMES.length);
                for (int s = 0; s < SERVER_NAMES.length; s++) {
                    servers.append('\n').append(SERVER_NAMES[s]).append('\n').append(count(s, -1));
                }
                return servers.toString();
            case 3:
                player.server = Integer.parseInt(lines[2]);
                player.room = -1;
                return rooms(player.server);
            case 4:
                leaveSeat(player);
                player.room = -1;
                return rooms(player.server);
            case 5:
                leaveSeat(player);
                player.room = Integer.parseInt(lines[2]);
                return desks(player);
            case 6:
                int desk = Integer.parseInt(lines[2]);
                int side = Integer.parseInt(lines[3]);
                leaveSeat(player);
                if (at(player.server, player.room, desk, side) == null) {
                    player.desk = desk;
                    player.side = side;
                    seated.add(player);
                }
                return "";
            case 9:
                player.ready = player.desk >= 0 && lines[2].equals("1");
                if (player.ready && rival != null && rival.ready && !player.playing) {
                    player.playing = true;
                    rival.playing = true;
                    player.mailbox.setLength(0);
                    rival.mailbox.setLength(0);
                }
                return describe(player) + "\n" + describe(rival);
            case 11:
                if (rival != null && player.playing) {
                    send(rival, lines[2]);
                }
                // fall through: the reply is the player's mailbox, as for 10
            case 10:
                String mail = player.mailbox.toString();
                player.mailbox.setLength(0);
                return mail;
            case 16:
                // outcome 0 at character 4: the player named at character 7 has lost
                if (rival != null && player.playing) {
                    send(rival, "8800000" + player.side);
                    rival.playing = false;
                    rival.ready = false;
                }
                player.playing = false;
                player.ready = false;
                return "";
            case 12:
                boolean won = lines[2].equals("1");
                record(player, won);
                if (rival != null) {
                    record(rival, !won);
                }
                return "";
            case 13:
                if (player.desk < 0) {
                    player.server = -1;
                    player.room = -1;
                } else {
                    if (player.playing && rival != null) {
                        send(rival, "77");
                        rival.playing = false;
                        rival.ready = false;
                    }
                    leaveSeat(player);
                }
                return "";
            default:
                return "";
        }
    }

    private static void send(Player player, String message) {
        player.mailbox.append(message.length() < 10 ? "0" : "").append(message.length()).append(message);
    }

    private static void record(Player player, boolean won) {
        if (won) {
            player.wins++;
        } else {
            player.losses++;
        }
    }

    private void leaveSeat(Player player) {
        seated.remove(player);
        player.desk = -1;
        player.ready = false;
        player.playing = false;
    }

    private Player at(int server, int room, int desk, int side) {
        for (Player p : seated) {
            if (p.server == server && p.room == room && p.desk == desk && p.side == side) {
                return p;
            }
        }
        return null;
    }

    private Player rival(Player player) {
        return player.desk < 0 ? null : at(player.server, player.room, player.desk, 3 - player.side);
    }

    /** Players in the server, or in one of its rooms when room is not -1. */
    private int count(int server, int room) {
        int n = 0;
        for (Player p : players.values()) {
            if (p.server == server && (room == -1 || p.room == room)) {
                n++;
            }
        }
        return n;
    }

    /** Count, then each room's type (0 practice, 1 plain, 2 double) and player count. */
    private String rooms(int server) {
        StringBuilder text = new StringBuilder().append(ROOMS);
        for (int r = 0; r < ROOMS; r++) {
            text.append('\n').append(r % 3).append('\n').append(count(server, r));
        }
        return text.toString();
    }

    /** Count, then each desk's left name and head frame and right name and head frame ("-1" empty). */
    private String desks(Player player) {
        StringBuilder text = new StringBuilder().append(DESKS);
        for (int d = 0; d < DESKS; d++) {
            for (int side = 1; side <= 2; side++) {
                Player p = at(player.server, player.room, d, side);
                text.append('\n').append(p == null ? "-1" : p.name).append('\n').append(p == null ? -1 : p.head);
            }
        }
        return text.toString();
    }

    /** Name, unused, head frame, wins line, losses line, ready flag. */
    private static String describe(Player p) {
        if (p == null) {
            return "-1\n0\n0\n\n\n0";
        }
        return p.name + "\n0\n" + p.head + "\n胜 " + p.wins + " 场\n负 " + p.losses + " 场\n" + (p.ready ? "1" : "0");
    }
}
