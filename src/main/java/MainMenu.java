/*
 * Draws and runs the main menu from key presses. In the list state, up and down move a wrapping
 * selection, and a select key opens single play, starts online play through the command queue and
 * the hall, or quits. In the disconnected state only key -7 leads back to the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 主菜单：单机游戏 / 联网对战 / 退出，以及连接断开后的提示（GameConfig.menuState 11）。
 */
public final class MainMenu extends BaseCanvas {

    private static final String[] ITEMS = { "单机游戏", "联网对战", "退出" };

    GameHost host;
    /**
     * Selected item, 0..2.
     */
    private int index;

    public MainMenu(GameHost host) {
        this.host = host;
    }

    /** Puts the selection on the first item. */
    public final void reset() {
        index = 0;
    }

    /** The game screen's full reset, which ends on this menu's list. */
    public final void open() {
        host.gameScreen.returnToMenu();
    }

    public final void showDisconnected() {
        GameConfig.menuState = 11;
        host.currentScreen = this;
    }

    public final void handleKey(int key) {
        int action = host.toGameAction(key);
        if (GameConfig.menuState != 10) {
            // Every other key is ignored in the disconnected view.
            if (key == -7) {
                // the rival's leaving has been shown
                GameConfig.endFlag = null;
                GameConfig.menuState = 10;
            }
        } else if (action == Canvas.DOWN) {
            // Wraps both ways; from index 0, up gives (0 + 3 - 1) % 3 = 2.
            index = (index + 1) % ITEMS.length;
        } else if (action == Canvas.UP) {
            index = (index + ITEMS.length - 1) % ITEMS.length;
        } else if (key == -6 || action == Canvas.FIRE) {
            if (index == 0) {
                // The reset ends on this menu's list, so the game screen is made current only
                // after it.
                open();
                GameConfig.online = false;
                host.currentScreen = host.gameScreen;
            } else if (index == 1) {
                GameConfig.online = true;
                // Queued in order: 15 fetches the token and hint texts, then 2 fetches the server
                // list into GameConfig.
                NetworkThread.enqueueCommand((byte) 15);
                NetworkThread.enqueueCommand((byte) 2);
                host.hallScreen.showServerList();
            } else {
                // Ends the MIDlet through GameMIDlet.quit.
                host.midlet.quit();
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int x = GameConfig.screenWidth / 2;
        if (GameConfig.menuState != 10) {
            g.setColor(16777215);
            // Only the message and the back label are drawn in this state.
            g.drawString("连接已断开", x, 110, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        for (int j = 0; j < ITEMS.length; j++) {
            // The selected item gets its own colour.
            g.setColor(j == index ? 16711680 : 16777215);
            g.drawString(ITEMS[j], x, 80 + j * 30, Graphics.BASELINE | Graphics.HCENTER);
        }
    }
}
