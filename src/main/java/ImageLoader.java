/*
 * Loads an image from the jar only when the given one is null; on failure it logs the path and
 * returns null, so a later call can try again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 图片加载：已加载的图片直接返回，否则从 jar 中读取。
 */
public final class ImageLoader {

    static Image load(Image current, String path) {
        if (current != null) {
            return current;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("no image " + path);
            return null;
        }
    }
}
