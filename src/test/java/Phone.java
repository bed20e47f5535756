import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * One GameHost on MicroEmulator's headless device, driven frame by frame as its own loop drives
 * it, painting into an off-screen image.
 */
final class Phone {

    static GameHost host;
    private static Graphics screen;

    static GameHost start() {
        // The emulator and host are made only on the first call; every later test class gets the
        // same host back.
        if (host == null) {
            Headless.main(new String[0]);
            host = new GameHost(new GameMIDlet());
            // The 176x220 image is never checked; painting into it runs each frame's paint code as
            // the phone would.
            screen = Image.createImage(176, 220).getGraphics();
        }
        return host;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            host.frame();
            host.paint(screen);
        }
    }

    /** A short press, made on the frame before a third frame so that movement keys act on it. */
    static void press(int key) {
        // Runs frames until frameCount + 1 is a multiple of 3, so the press lands just before such
        // a frame.
        while ((host.frameCount + 1) % 3 != 0) {
            frames(1);
        }
        // Press and release happen between frames; the one frame after them lets the key act.
        host.keyPressed(key);
        host.keyReleased(key);
        frames(1);
    }

    /** Runs frames until the condition holds, as the network replies come in; five seconds at most. */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (condition.call()) {
                return;
            }
            frames(1);
            // The 10 ms sleep leaves the network thread time to deliver replies; 500 tries bound
            // the wait.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A second player: one request to the stand-in, lines as PacketDispatcher sends them. */
    static String send(String... lines) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkThread.SERVER_URL).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(String.join("\n", lines).getBytes("UTF-8"));
        InputStream in = connection.getInputStream();
        // With the \A delimiter the whole body is one token; an empty body has no token, so "" is
        // returned.
        Scanner reply = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return reply.hasNext() ? reply.next() : "";
    }

    /** A fresh stand-in server, the game pointed at it, the main menu, and the first room and seat selected. */
    static GameServer standIn() throws Exception {
        // Port 0 lets the system pick a free port, so each test gets its own server.
        GameServer server = new GameServer(0);
        NetworkThread.SERVER_URL = "http://127.0.0.1:" + server.port() + "/";
        start().mainMenu.open();
        GameConfig.roomIndex = 0;
        GameConfig.side = 1;
        GameConfig.selectedSeat = 0;
        set(host.hallScreen, "seatIndex", 0);
        return server;
    }

    static void goOnline() throws Exception {
        // Zeroing the count makes the wait below need a freshly fetched list, not one left from an
        // earlier test.
        GameConfig.serverCount = 0;
        // Down then select on the main menu goes online.
        press(-2);
        press(-6);
        until(() -> GameConfig.serverCount > 0 && host.currentScreen == host.hallScreen);
    }

    /** Server 0, room 0: the seat list. */
    static void enterRoom() throws Exception {
        goOnline();
        press(-6);
        until(() -> GameConfig.roomCount > 0);
        press(-6);
        until(() -> GameConfig.seatCount > 0);
    }

    /** Logs a second player in and takes it into server 0, room 0; returns its token. */
    static String rivalInRoom() throws IOException {
        // "null" matches no token, so command 15 always makes a new player; the token is the
        // reply's first line.
        String token = send("15", "null").split("\n")[0];
        send("03", token, "000");
        send("05", token, "000");
        return token;
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on the target's own class, not inherited
        // ones; setAccessible opens private fields.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
