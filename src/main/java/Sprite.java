/*
 * Loads a sprite's frames from a ".sprite" resource plus images, then plays them by stepping
 * through a byte sequence of frame indexes. Each update adds 50 to elapsed, the same unit the
 * resource's duration byte is scaled by. Depending on kind, update moves the sprite, bounces text,
 * flickers a fire beam or advances the frame, and drawSprite or drawFrame then renders at
 * posX/posY plus a caller offset. Effects copy an existing sprite through createEffect and share
 * its frame and sequence arrays.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite {
  /**
   * The kind selects the branch taken in update and drawSprite. In update, kinds without their own
   * case, such as KIND_LOOP, take the default move-and-animate path.
   */
  public static final byte KIND_LOOP = 0;
  public static final byte KIND_STATIC = 2;
  public static final byte KIND_SHOT = 3;
  public static final byte KIND_EMITTER = 4;
  public static final byte KIND_TEXT = 5;
  public static final byte KIND_FIRE = 6;
  /**
   * Frame indexes played in order, with sequenceIndex pointing into them. It is either one of
   * sequences, a caller's array or a generated 0..n-1 list.
   */
  private byte[] sequence;
  private int sequenceIndex;
  private boolean visible;
  public byte[][] sequences;
  /**
   * For animated kinds, -1 means repeat forever and 0 freezes the frame. For text, -1 means still
   * bouncing and 1 means at rest and counting down to removal.
   */
  public int loops;
  public boolean alive;
  public SpriteImage[] frames;
  public int posX;
  public int posY;
  public int offsetY;
  public int frameDuration;
  public int elapsed;
  public int frameWidth;
  public int frameHeight;
  public int velocityX;
  public int velocityY;
  public int accel;
  /**
   * -1 means off. Otherwise update counts it down to -1, and while it is above 0 drawSprite shakes
   * the image.
   */
  public int timer;
  public String text;
  public int font;
  public byte kind;
  /**
   * Drawn over this sprite, with its frame chosen from this sprite's current frame; attachedAlt
   * replaces it for one frame slot.
   */
  public Sprite attached;
  public Sprite attachedAlt;
  public boolean dieAfterLoops;
  String imageName;
  private Sprite() {
    this.loops = -1;
    this.visible = true;
    this.alive = true;
    this.timer = -1;

    sequenceIndex = 0;
    posX = 0;
    posY = 0;

    kind = KIND_LOOP;
  }

  public Sprite(String fileName) throws Exception {
    this();
    loadFrames(fileName, 1);
  }

  public Sprite(String fileName, byte colors) throws Exception {
    this();
    loadFrames(fileName, colors);
  }

  /**
   * The stream is read in fixed order: frame count, frame width and height, source and mode per
   * frame, transform, sequences with a duration byte, then per-frame offsets. Counts are unsigned
   * bytes.
   */
  private void loadFrames(String fileName, int numberOfColors) throws Exception {
    InputStream stream = GameUtil.openResource(fileName + ".sprite");
    try {
      int numFrames = stream.read();
      this.frameWidth = stream.read();
      this.frameHeight = stream.read();

      this.frames = new SpriteImage[numFrames];
      // Raw images are kept apart from frames so several frames can reuse one raw image with a
      // different mode.
      SpriteImage[] tempFrames = new SpriteImage[numFrames];

      try {
        // cut the frames out of a single sheet image
        SpriteImage sheet = new SpriteImage(fileName, numberOfColors);
        // For example, a 64x32 sheet with 16x16 frames gives 4 frames per row and 2 rows, so 8 raw
        // images in row order.
        int framesPerRow = sheet.getWidth() / frameWidth;
        int rows = sheet.getHeight() / frameHeight;
        int n = 0;

        for (int i = 0; i < rows; ++i) {
          for (int j = 0; j < framesPerRow; ++j) {
            tempFrames[n++] = new SpriteImage(sheet, j, i, frameWidth, frameHeight);
          }
        }
      } catch (Exception e) {
        // no sheet: load one image per frame (name_00, name_01, ...)
        for (int i = 0; i < numFrames; ++i) {
          try {
            // Frame 3 becomes "name_03" and frame 12 becomes "name_12"; indexes from 10 up get no
            // leading zero.
            StringBuffer fname = new StringBuffer(fileName);
            fname.append('_');

            if (i < 10) {
              fname.append('0');
            }

            fname.append(i);
            this.imageName = fname.toString();

            System.out.println("imageName=" + fname.toString());

            if (numberOfColors == 1) {
              tempFrames[i] = new SpriteImage(fname.toString());
            } else {
              tempFrames[i] = new SpriteImage(fname.toString(), numberOfColors);
            }
          } catch (Exception ex) {
            // A frame that fails to load is logged and left null, and loading goes on with the
            // next frame.
            ex.printStackTrace();
            System.out.println(imageName + "is not here!");
          }
        }
      }

      for (int i = 0; i < numFrames; ++i) {
        // The source byte indexes tempFrames; mode is handed to SpriteImage along with it.
        int source = stream.read();
        int mode = stream.read();
        this.frames[i] = new SpriteImage(tempFrames[source], mode);
      }

      int transform = stream.read();

      // A transform byte of 0 leaves every frame as loaded; otherwise each frame is transformed
      // using the frame size.
      if (transform > 0) {
        for (int i = 0; i < numFrames; ++i) {
          this.frames[i].transform(transform, this.frameWidth, this.frameHeight);
        }
      }

      int sequenceCount = stream.read();

      if (sequenceCount > 0) {
        this.sequences = new byte[sequenceCount][];
        // A duration byte of 4 gives 200, so the default branch of update advances one frame every
        // 4 updates.
        this.frameDuration = stream.read() * 50;

        for (int j = 0; j < sequenceCount; ++j) {
          int len = stream.read();
          this.sequences[j] = new byte[len];

          for (int k = 0; k < len; ++k) {
            this.sequences[j][k] = (byte) stream.read();
          }
        }
      }

      for (int k = 0; k < numFrames; ++k) {
        // Offsets are signed bytes from -128 to 127. A value of -1 ends the list early, and later
        // frames keep no offset.
        int offx = (byte) stream.read();
        int offy = (byte) stream.read();

        if (offx == -1 || offy == -1) {
          break;
        }

        this.frames[k].setOffset(offx, offy);
      }

      // Without sequences in the file, the sprite plays frames 0..n-1 in order.
      if (this.sequences != null) {
        this.sequence = this.sequences[0];
      } else {
        this.sequence = new byte[numFrames];

        for (int i = 0; i < numFrames; ++i) {
          this.sequence[i] = (byte) i;
        }
      }
    } finally {
      stream.close();
    }
  }

  /**
   * Needs at least one frame, since the size is taken from frames[0].
   */
  public Sprite(SpriteImage[] frames) {
    this();
    this.frames = frames;
    this.sequence = new byte[this.frames.length];

    for (byte i = 0; i < this.frames.length; ++i) {
      this.sequence[i] = i;
    }

    this.frameWidth = this.frames[0].getWidth();
    this.frameHeight = this.frames[0].getHeight();
  }

  /**
   * The frames, sequence and sequences arrays are shared with source, not copied; kind, velocities,
   * text, timer and loops are not carried over.
   */
  public Sprite(Sprite source) {
    this();
    this.frames = source.frames;
    this.sequence = source.sequence;
    this.sequenceIndex = source.sequenceIndex;
    this.posX = source.posX;
    this.posY = source.posY;
    this.offsetY = source.offsetY;
    this.visible = source.visible;
    this.frameWidth = source.frameWidth;
    this.frameHeight = source.frameHeight;
    this.frameDuration = source.frameDuration;
    this.sequences = source.sequences;
  }

  /**
   * Gives a sprite with only a size and no frames or sequence; createText uses it to hold a
   * string.
   */
  public Sprite(int w, int h) {
    this();
    this.frameWidth = w;
    this.frameHeight = h;
  }

  public final int getSequenceIndex() {
    return this.sequenceIndex;
  }

  public final int getSequenceLength() {
    return this.sequence.length;
  }

  public final int getFrameCount() {
    return this.frames.length;
  }

  public final void setSequenceIndex(int index) {
    // Indexes at or beyond the sequence length are ignored.
    if (index < this.sequence.length) {
      this.sequenceIndex = (byte) index;
    }
  }

  public final void setVisible(boolean f) {
    this.visible = f;
  }

  public final void setPosition(int x, int y) {
    // Coordinates are truncated to the short range, so 40000 becomes -25536.
    this.posX = (short) x;
    this.posY = (short) y;
  }

  public final void nextFrame() {
    ++this.sequenceIndex;

    if (this.sequenceIndex >= this.sequence.length) {
      this.sequenceIndex = 0;
    }
  }

  /**
   * Resetting elapsed gives the first entry of the new sequence a full frame duration.
   */
  public final void setSequence(byte[] seq) {
    this.sequence = seq;
    this.sequenceIndex = 0;
    this.elapsed = 0;
  }

  public final void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
    // Static, shot and emitter kinds ignore the frame and the anchor and go through drawSprite.
    if (this.kind != KIND_STATIC && this.kind != KIND_EMITTER && this.kind != KIND_SHOT) {
      if (this.visible) {
        x += this.posX;
        y += this.posY;
        this.frames[frame].drawAnchored(g, x, y, anchor);
      }
    } else {
      this.drawSprite(g, x, y);
    }
  }

  public final void drawSequence(Graphics g, int x, int y, int anchor) {
    this.drawFrame(g, this.sequence[this.sequenceIndex], x, y, anchor);
  }

  /**
   * Fire and shot kinds draw from posX/posY alone. They ignore visible and the dx/dy offset.
   */
  public void drawSprite(Graphics g, int dx, int dy) {
    if (this.kind == KIND_STATIC) {
      return;
    } else if (this.kind == KIND_EMITTER) {
      return;
    } else if (this.kind == KIND_FIRE) {
      if (this.sequenceIndex == 0) {
        // Update flips sequenceIndex between 0 and 1 every tick, so the beam alternates between
        // the two colours.
        g.setColor(15718144);
      } else {
        g.setColor(16777215);
      }

      if (this.velocityX > 0) {
        // The disc spans posX to posX+30, so beamX is its centre, and the bar runs from there to
        // the right screen edge. Leftward beams mirror this to x 0.
        int beamX = this.posX + 15;
        g.fillArc(this.posX, this.posY - 15, 30, 30, 0, 360);
        g.fillRect(beamX, this.posY - 15, GameUtil.screenWidth - beamX, 30);
      } else {
        g.fillArc(this.posX - 30, this.posY - 15, 30, 30, 0, 360);
        g.fillRect(0, this.posY - 15, this.posX - 15, 30);
      }
    } else if (this.kind == KIND_SHOT) {
      g.setColor(0);

      if (this.velocityX > 0) {
        g.drawLine(this.posX, this.posY, this.posX + 4, this.posY - 2);
      } else {
        g.drawLine(this.posX - 4, this.posY - 2, this.posX, this.posY);
      }
    } else if (this.visible) {
      int x = this.posX + dx;
      int y = this.posY + dy;

      if (this.text != null) {
        GameUtil.drawText(g, this.text, x, y, this.font, Graphics.HCENTER | Graphics.BOTTOM);
      } else {
        // shake while the timer runs
        if (this.timer > 0) {
          x += GameUtil.random(-4, 5);
          y += GameUtil.random(-1, 2);
        }

        byte frameIndex = this.sequence[this.sequenceIndex];
        this.frames[frameIndex].draw(g, x, y);

        if (this.attached != null) {
          Sprite sprite;
          // The first half of the frames maps onto the attached sprite's indexes. With 8 frames,
          // frame 5 gives index 1, and frame 6 gives 2, which draws attachedAlt at its own current
          // index.
          int attachedFrame = frameIndex % (this.getFrameCount() / 2);

          if (attachedFrame == 2) {
            sprite = this.attachedAlt;
          } else {
            sprite = this.attached;
            sprite.setSequenceIndex(attachedFrame);
          }

          sprite.drawSprite(g, x, y);
        }
      }
    }
  }

  /**
   * velocity is a horizontal drift per update. accel is the starting vertical speed of the bounce
   * and should be negative to rise first.
   */
  public static final Sprite createText(String text, int velocity, int accel, byte font) {
    Sprite textSprite = new Sprite(GameUtil.stringWidth(font, text), GameUtil.fontHeight(font));
    textSprite.font = font;
    textSprite.text = text;
    textSprite.velocityX = velocity;
    textSprite.accel = accel;
    textSprite.kind = KIND_TEXT;

    return textSprite;
  }

  /**
   * Returns null when source is null. The effect stops animating after loops wraps and dies then
   * because dieAfterLoops is set.
   */
  public static final Sprite createEffect(Sprite source, int velocityX, int velocityY, int accel, int loops, int frameDuration, byte kind) {

    Sprite effect = null;
    if (source != null) {
      effect = new Sprite(source);
      effect.kind = kind;
      effect.loops = loops;
      effect.frameDuration = frameDuration;
      effect.velocityX = velocityX;
      effect.velocityY = velocityY;
      effect.accel = accel;
      effect.dieAfterLoops = true;
    }

    return effect;
  }

  public void update() {
    if (!this.alive) {
      return;
    }
    this.elapsed += 50;
    if (this.timer >= 0) {
      --this.timer;
    }

    switch (kind) {
      case KIND_STATIC:
        return;
      case KIND_EMITTER:
        return;
      case KIND_SHOT:
        this.setPosition(this.posX + this.velocityX, this.posY + this.velocityY);
        break;
      case KIND_TEXT:
        // With accel -6, offsetY falls to -21 and is back at 0 after 13 updates. The bounce then
        // restarts with accel -3, then -1. After that, -(1)/2 truncates to 0 and the text rests.
        if (this.loops == -1) {
          this.setPosition(this.posX + this.velocityX, this.posY);
          this.offsetY += this.accel;

          if (this.offsetY < 0) {
            ++this.accel;
            return;
          }

          // bounce with half the speed until it comes to rest
          this.offsetY = 0;
          this.accel = -this.accel / 2;
          if (this.accel == 0) {
            this.loops = 1;
            this.elapsed = 0;
            return;
          }
        } else if (this.elapsed >= 400) {
          this.alive = false;

          return;
        }
        break;
      case KIND_FIRE:
        // elapsed is never reset here, so a fire sprite lives for frameDuration in total, not per
        // frame.
        this.sequenceIndex = (this.sequenceIndex + 1) % 2;

        if (this.elapsed >= this.frameDuration) {
          this.alive = false;
          return;
        }
        break;
      default:

        this.setPosition(this.posX + this.velocityX, this.posY + this.velocityY);

        this.offsetY += this.accel;

        // elapsed resets only when a frame advances, so frameDuration is the time spent on each
        // frame.
        if (this.loops != 0 && this.elapsed >= this.frameDuration) {
          this.nextFrame();

          // Only KIND_LOOP counts loops, and only when the index wraps to 0. With loops 2, the
          // second wrap sets loops to 0 and parks on the last frame, and the frame stays there
          // because loops is now 0.
          if (this.kind == KIND_LOOP && this.getSequenceIndex() == 0 && this.loops > 0) {
            --this.loops;

            if (this.loops <= 0) {
              this.setSequenceIndex(this.getSequenceLength() - 1);

              if (this.dieAfterLoops) {
                this.alive = false;
              }
            }
          }
          this.elapsed = 0;
        }

        break;
    }

  }
}
