/*
 * Serves as the loading screen and as helpers for the hall. showLoading makes it current, and its
 * paint hands the screen back to the hall as soon as GameConfig.loadData is null, so that swap
 * happens during a paint rather than in the frame logic. goBack empties the command queue, leaves
 * online mode and returns through the main menu's reset.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 会话管理：大厅画面切换前释放图像、返回主菜单、登录时的载入画面和文字框。
 */
public final class SessionManager extends BaseCanvas {

    GameHost host;

    /** Run before each hall screen is shown: each screen loads its own images and grid. */
    public final void reset() {
        host.hallScreen.releaseImages();
    }

    /** Leaves online play for the main menu. */
    public final void goBack() {
        // Cleared first so no queued command is sent after leaving online play.
        NetworkThread.clearCommands();
        GameConfig.online = false;
        reset();
        host.mainMenu.open();
    }

    /** Shows the loading view in place of the hall while GameConfig.loadData is set. */
    public final void showLoading() {
        host.currentScreen = this;
    }

    public final void paint(Graphics g) {
        if (GameConfig.loadData == null) {
            host.currentScreen = host.hallScreen;
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(GameConfig.loadData, GameConfig.screenWidth / 2, 100, Graphics.BASELINE | Graphics.HCENTER);
        g.drawRect(33, 110, 109, 8);
        // Bar width (frameCount % 13) * 9 runs 0..108, the box's inner width; e.g. frame 25 gives
        // 12 * 9 = 108, a full bar.
        g.fillRect(34, 111, (host.frameCount % 13) * 9, 7);
    }

    public final void handleKey(int key) {
    }

    /** Draws the lines wrapped to width, one character at a time, from x, y down. */
    public final void drawTextBox(Graphics g, String[] lines, int x, int y, int width) {
        Font font = g.getFont();
        for (int j = 0; j < lines.length; j++) {
            String text = lines[j];
            int start = 0;
            for (int end = start + 1; end <= text.length(); end++) {
                // end == text.length() is tested first, so the width check never reads past the
                // text. Example: if abc fits but abcd is too wide, at end 3 abc is drawn and start
                // moves to 3. At least one character is drawn per line even when it is too wide,
                // and an empty line draws nothing and takes no height.
                if (end == text.length() || font.substringWidth(text, start, end + 1 - start) > width) {
                    g.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
                    y += font.getHeight();
                    start = end;
                }
            }
        }
    }
}
