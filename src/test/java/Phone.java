import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator without a display, once per test class (each class
 * runs in a JVM of its own), and plays it: keys into the canvas, frames painted offscreen.
 */
public class Phone {
    static CMidlet midlet;
    static GameCanvas canvas;
    private static Image screen;

    static GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "game.jad", "--appclassloader", "system", "CMidlet"});
            midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            canvas.stop(); // the test paints the frames itself
            screen = Image.createImage(240, 320);
        }
        return canvas;
    }

    /** A new game, its opening scene stopped. */
    static void newGameWithoutScene() {
        GameCanvas.changeState((byte) 3);
        canvas.scenes.vm.finish();
        canvas.gameData.setScriptActive(false);
        canvas.gameData.setWaiting(false);
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** count ticks of the game loop, each painted. */
    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            canvas.tick();
            frames(1);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(screen.getGraphics());
        }
    }
}
