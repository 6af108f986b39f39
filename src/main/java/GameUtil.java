import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's shared helpers that Sprite calls: resources, the screen's width, random numbers and fonts. */
public final class GameUtil {
  // font numbers pick the phone's system fonts by size: 0 small, 1 medium, 2 large
  private static final int[] FONT_SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
  private static final Random RANDOM = new Random();
  public static int screenWidth;

  private GameUtil() {
  }

  public static InputStream openResource(String name) throws IOException {
    InputStream stream = GameUtil.class.getResourceAsStream("/" + name);

    if (stream == null) {
      throw new IOException(name + " is not here!");
    }

    return stream;
  }

  /** A random int from min up to, not including, max. */
  public static int random(int min, int max) {
    return min + RANDOM.nextInt(max - min);
  }

  private static Font getFont(int font) {
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, FONT_SIZES[font]);
  }

  public static int stringWidth(int font, String text) {
    return getFont(font).stringWidth(text);
  }

  public static int fontHeight(int font) {
    return getFont(font).getHeight();
  }

  public static void drawText(Graphics g, String text, int x, int y, int font, int anchor) {
    g.setFont(getFont(font));
    g.drawString(text, x, y, anchor);
  }
}
