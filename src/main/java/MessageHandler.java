/**
 * 对战开始：把等待画面中就座的两名玩家带入联网对战。
 */
public final class MessageHandler {

    GameHost host;

    /**
     * The game screen gets its full reset and goes straight to play. A player who receives no 88
     * message has topped out, so the result starts as lost.
     */
    public final void startGame() {
        NetworkThread.session.reset();
        GameConfig.gameResult = 0;
        host.gameScreen.returnToMenu();
        // The screen switches only after both resets, so the next frame runs a game screen already
        // reset for play.
        host.currentScreen = host.gameScreen;
    }
}
