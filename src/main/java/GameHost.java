/*
 * Drives the whole program from one thread. run loops forever, calling frame for input and
 * per-frame logic, then repainting and waiting for that paint before sleeping frameDelay
 * milliseconds. The system key callbacks only record keys in heldKey and pressedKey, and frame
 * consumes them on its next pass. Screens switch by assigning currentScreen, which paint forwards
 * to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主画布与帧循环：每帧处理按键、调用当前画面的逐帧逻辑，然后重绘并休眠 frameDelay 毫秒。
 */
public final class GameHost extends Canvas implements Runnable {

    GameMIDlet midlet;
    int frameCount;
    /**
     * Milliseconds slept after each frame's paint, so one frame takes at least this long.
     */
    int frameDelay = 100;
    /** Written by HallCanvas while waiting for an opponent; nothing reads it. */
    int nextScreen;

    BaseCanvas currentScreen;
    MainMenu mainMenu;
    GameScreen gameScreen;
    HallCanvas hallScreen;

    /** The key held down, 0 when none. */
    private int heldKey;
    /** A key pressed since the last frame, 0 when none; a press shorter than a frame still counts. */
    private int pressedKey;

    public GameHost(GameMIDlet midlet) {
        this.midlet = midlet;
        // Set before the size is read, so the stored width and height are those of the full-screen
        // canvas.
        setFullScreenMode(true);
        GameConfig.screenWidth = getWidth();
        GameConfig.screenHeight = getHeight();
        new NetworkThread();
        NetworkThread.session.host = this;
        NetworkThread.handler.host = this;
        mainMenu = new MainMenu(this);
        gameScreen = new GameScreen(this);
        hallScreen = new HallCanvas(this);
        currentScreen = mainMenu;
    }

    public final void run() {
        while (true) {
            frame();
            repaint();
            // Blocks until paint has run, so the next frame's logic starts only after this frame
            // is drawn.
            serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The game screen gets handleGameKey once per press and handleKey on every frame while the key
     * is held; other screens get handleKey once per press. A held key stops repeating when the
     * screen changes.
     */
    final void frame() {
        frameCount++;
        // Kept so that a screen change made by the key handler can be detected at the end.
        BaseCanvas screen = currentScreen;
        int key = pressedKey;
        // Cleared before dispatch so each press is handled once.
        pressedKey = 0;
        if (screen == gameScreen) {
            if (key != 0) {
                gameScreen.handleGameKey(key);
            }
            if (key != 0 || heldKey != 0) {
                // A new press is passed on its own frame; after that the held key repeats every
                // frame, about ten calls a second at the 100 ms default.
                gameScreen.handleKey(key != 0 ? key : heldKey);
            }
            gameScreen.tick();
        } else {
            if (key != 0) {
                screen.handleKey(key);
            }
            // Tested after the key, so a key that has just opened the hall gets its update on the
            // same frame.
            if (currentScreen == hallScreen) {
                hallScreen.update();
            }
        }
        if (currentScreen != screen) {
            // Stops a key that switched screens from repeating on the new screen.
            heldKey = 0;
        }
    }

    protected final void paint(Graphics g) {
        currentScreen.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        heldKey = keyCode;
        pressedKey = keyCode;
    }

    protected final void keyReleased(int keyCode) {
        // Only the latest press is tracked, so releasing an older key leaves a newer held key
        // alone.
        if (heldKey == keyCode) {
            heldKey = 0;
        }
    }

    /** The key's MIDP game action, 0 for the soft keys. */
    final int toGameAction(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for a key code that is not valid,
            // which becomes 0 here.
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Draws frame 0 (pointing right) or 1 (pointing down) of a strip of width-wide frames at x, y.
     */
    final void drawCursor(Graphics g, int x, int y, int width, Image strip, int frame) {
        g.setClip(x, y, width, strip.getHeight());
        // Shifts the strip left by frame * width so the wanted frame sits under the clip; e.g.
        // width 8, frame 1 draws the strip at x - 8.
        g.drawImage(strip, x - frame * width, y, Graphics.TOP | Graphics.LEFT);
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
