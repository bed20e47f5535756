/*
 * Runs a background worker that takes command bytes, stored as decimal strings in the shared
 * GameConfig.commands Vector, and hands each to PacketDispatcher. Static enqueueCommand and
 * clearCommands, synchronized on the class, let UI code such as HallCanvas feed the queue, and the
 * static session and handler give that code access to the session and message handler.
 */
import java.util.Vector;

/**
 * 网络线程：负责从GameConfig.commands队列中取出命令并分配给PacketDispatcher执行。
 */
public final class NetworkThread implements Runnable {

    public static String SERVER_URL = "http://203.0.113.10";

    public Thread worker;
    private boolean running = true;

    static SessionManager session;
    static String token;
    private byte currentCommand = -1;
    private PacketDispatcher dispatcher;

    static MessageHandler handler;

    public NetworkThread() {
        // Fills the static fields and a fresh queue before the worker starts, as run reads the
        // queue at once.
        session = new SessionManager();
        GameConfig.commands = new Vector<String>();
        dispatcher = PacketDispatcher.getInstance();
        handler = new MessageHandler();
        worker = new Thread(this);
        worker.start();
    }

    public static final synchronized void clearCommands() {
        if (GameConfig.commands == null) {
            return;
        }
        GameConfig.commands.removeAllElements();
    }

    public static final synchronized void enqueueCommand(byte command) {
        if (GameConfig.commands == null) {
            GameConfig.commands = new Vector<String>();
        }
        // 0x0B replaces the queue head unless the head is 0x0F or 0x10, e.g. ["4","5"] becomes
        // ["11","5"]; an empty queue or such a head gets it appended.
        if (command == 0x0B) {
            byte first = -1;
            if (GameConfig.commands.size() != 0) {
                first = (byte) Integer.parseInt((String) GameConfig.commands.elementAt(0));
            }
            if (GameConfig.commands.size() >= 1 && first != 0x10 && first != 0x0F) {
                GameConfig.commands.removeElementAt(0);
                GameConfig.commands.insertElementAt(String.valueOf(0x0B), 0);
            } else {
                GameConfig.commands.addElement(String.valueOf(command));
            }
            return;
        }
        // These three clear every pending command and become the only entry.
        if (command == 0x0F || command == 0x10 || command == 0x0C) {
            GameConfig.commands.removeAllElements();
            GameConfig.commands.addElement(String.valueOf(command));
            return;
        }
        // Any other command is dropped once three are pending.
        if (GameConfig.commands.size() < 3) {
            GameConfig.commands.addElement(String.valueOf(command));
        }
    }

    public final void run() {
        while (running) {
            // Polls every 30 ms outside the lock while the queue is empty.
            while (GameConfig.commands.size() == 0) {
                try {
                    Thread.sleep(30L);
                } catch (InterruptedException e) {
                }
            }
            // Taken under the queue's lock, as enqueueCommand and clearCommands change it.
            synchronized (NetworkThread.class) {
                // Rechecked under the lock since clearCommands may empty the queue after the poll.
                if (GameConfig.commands.size() == 0) {
                    continue;
                }
                currentCommand = (byte) Integer.parseInt((String) GameConfig.commands.firstElement());
                GameConfig.commands.removeElementAt(0);
            }
            // Dispatched outside the lock so enqueueCommand callers are not blocked during the
            // exchange.
            dispatcher.dispatch(currentCommand);
        }
    }

    /**
     * Left-pads with zeros, e.g. padLeft(7, 3) gives "007"; longer values stay as they are.
     */
    static final String padLeft(int value, int width) {
        String text = String.valueOf(value);
        while (text.length() < width) {
            text = "0" + text;
        }
        return text;
    }
}
