/*
 * Starts the program once: the first startApp creates the host and its frame thread, and later
 * calls only show the same host again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：创建一次 GameHost 并显示；JAD 属性 Server-URL 可替换服务器地址。
 */
public final class GameMIDlet extends MIDlet {

    private GameHost host;

    protected final void startApp() {
        if (host == null) {
            // Read before GameHost is built, since GameHost's constructor creates the
            // NetworkThread.
            String url = getAppProperty("Server-URL");
            if (url != null) {
                NetworkThread.SERVER_URL = url;
            }
            host = new GameHost(this);
            new Thread(host).start();
        }
        Display.getDisplay(this).setCurrent(host);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
