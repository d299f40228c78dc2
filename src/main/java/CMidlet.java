/*
 * Creates the game canvas on the first start only and shows it on every start, so the canvas's
 * loop thread is never started twice; destroying or exiting stops that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas.
 */
public class CMidlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
