package engine.core.image;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's image resources (the .dat files are images in a format MIDP reads).
 */
public class ImageLoader {
    public static Image load(String path) throws IOException {
        return Image.createImage(path);
    }
}
