import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** One frame image of a sprite: a MIDP Image drawn with an offset. */
public class SpriteImage {
  private Image image;
  private int offsetX;
  private int offsetY;

  /** Loads the image resource name + ".png"; throws when there is none. */
  public SpriteImage(String name) throws IOException {
    InputStream stream = GameUtil.openResource(name + ".png");

    try {
      this.image = Image.createImage(stream);
    } finally {
      stream.close();
    }
  }

  public SpriteImage(String name, int numberOfColors) throws IOException {
    this(name);
  }

  /** The cell at column * width, row * height of the sheet. */
  public SpriteImage(SpriteImage sheet, int column, int row, int width, int height) {
    this.image = Image.createImage(sheet.image, column * width, row * height, width, height, 0);
  }

  /** The source drawn with a MIDP transform mode (0 none). */
  public SpriteImage(SpriteImage source, int mode) {
    this.image = source.image;
    this.transform(mode, this.image.getWidth(), this.image.getHeight());
  }

  /** Applies a MIDP transform to the width by height region at the image's top-left. */
  public void transform(int transform, int width, int height) {
    if (transform != 0) {
      this.image = Image.createImage(this.image, 0, 0, width, height, transform);
    }
  }

  public void setOffset(int x, int y) {
    this.offsetX = x;
    this.offsetY = y;
  }

  public int getWidth() {
    return this.image.getWidth();
  }

  public int getHeight() {
    return this.image.getHeight();
  }

  public void draw(Graphics g, int x, int y) {
    g.drawImage(this.image, x + this.offsetX, y + this.offsetY, Graphics.TOP | Graphics.LEFT);
  }

  public void drawAnchored(Graphics g, int x, int y, int anchor) {
    g.drawImage(this.image, x, y, anchor);
  }
}
