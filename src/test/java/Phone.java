import java.lang.reflect.Field;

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
        if (host == null) {
            Headless.main(new String[0]);
            host = new GameHost(new GameMIDlet());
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
        while ((host.frameCount + 1) % 3 != 0) {
            frames(1);
        }
        host.keyPressed(key);
        host.keyReleased(key);
        frames(1);
    }

    static Object get(Object target, String name) throws Exception {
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
