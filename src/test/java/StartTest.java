/*
 * Launches the game as the emulator would, from GameMIDlet and game.jad. It checks that the game
 * opens on the main menu with the default server address, and that it quits from there. The MIDlet
 * runs its own frame loop here, so instead of stepping frames like Phone, the test waits in real
 * time. It polls up to five seconds each for the display to appear and for the quit to take
 * effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The README's start, headless: the MIDlet's own frame loop runs and gets the keys. */
public class StartTest {

    @Test
    public void opensOnTheMainMenuAndQuitsFromIt() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet", "--propertiesjad", "game.jad" });
        MIDlet midlet = (MIDlet) MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        GameHost host = (GameHost) Display.getDisplay(midlet).getCurrent();
        assertEquals("http://127.0.0.1:8080/", NetworkThread.SERVER_URL);
        assertSame(host.mainMenu, host.currentScreen);
        // 退出 is the third item
        press(host, -2);
        press(host, -2);
        press(host, -6);
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(100);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    private static void press(GameHost host, int key) throws InterruptedException {
        host.keyPressed(key);
        host.keyReleased(key);
        // Three frame delays are sure to span a third frame, where keys act; with the 35 ms delay
        // SinglePlayerTest checks, that is 105 ms.
        Thread.sleep(3 * host.frameDelay);
    }
}
