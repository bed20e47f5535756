/*
 * Screen contract: GameHost forwards painting and key presses to whichever screen is current.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 画面基类：GameHost 把绘制和按键交给当前画面。
 */
public abstract class BaseCanvas {

    public abstract void paint(Graphics g);

    public abstract void handleKey(int key);
}
