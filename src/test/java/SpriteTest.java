/*
 * Tests Sprite on MicroEmulator's headless phone: tests draw into a mutable Image and read pixels
 * back with Phone.pixel, whose alpha mask lets the RGB constants compare directly. File sprites
 * first get name.png and name.sprite written by Phone, and in-code ones come from made, built over
 * the one-pixel cells that phone() cuts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
  static final int R = 0xFF0000;
  static final int G = 0x00FF00;
  static final int B = 0x0000FF;
  static final int Y = 0xFFFF00;
  /**
   * A new mutable Image starts white, so WHITE at a pixel means nothing was drawn there.
   */
  static final int WHITE = 0xFFFFFF;
  static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
  static SpriteImage[] cells;

  @BeforeClass
  public static void phone() throws Exception {
    Phone.start();
    // Four 1x1 cells in the order R, G, B, Y, so column i holds colour i.
    Phone.png("cells", 1, 4, R, G, B, Y);
    SpriteImage sheet = new SpriteImage("cells");
    cells = new SpriteImage[4];
    for (int i = 0; i < 4; i++) {
      cells[i] = new SpriteImage(sheet, i, 0, 1, 1);
    }
  }

  /**
   * made(0, 1) is a two-frame sprite, red then green, needing no sprite file.
   */
  static Sprite made(int... colors) {
    SpriteImage[] frames = new SpriteImage[colors.length];
    for (int i = 0; i < colors.length; i++) {
      frames[i] = cells[colors[i]];
    }
    return new Sprite(frames);
  }

  @Test
  public void loadsASpriteFromASheet() throws Exception {
    // The cells are 4x4, two per row: R and G on top, B and Y below, so they are frames 0 to 3.
    Phone.png("sheet", 4, 2, R, G, B, Y);
    // 4 frames of 4x4; pairs; no transform; 2 sequences at 2 ticks: {3, 2} and {0}; frame 0 at (1, 2)
    Phone.sprite("sheet", 4, 4, 4, 0, 0, 1, 0, 2, 0, 3, 0, 0, 2, 2, 2, 3, 2, 1, 0, 1, 2, -1, -1);
    Sprite s = new Sprite("sheet");
    assertEquals(4, s.getFrameCount());
    assertEquals(4, s.frameWidth);
    assertEquals(4, s.frameHeight);
    // The duration byte 2 comes back as 100, that is 50 per tick, the amount each update adds.
    assertEquals(100, s.frameDuration);
    assertArrayEquals(new byte[] {3, 2}, s.sequences[0]);
    assertArrayEquals(new byte[] {0}, s.sequences[1]);
    assertEquals(2, s.getSequenceLength());
    assertEquals(4, new Sprite("sheet", (byte) 16).getFrameCount());

    Image image = Image.createImage(40, 20);
    Graphics g = image.getGraphics();
    for (int i = 0; i < 4; i++) {
      s.drawFrame(g, i, i * 5, 0, TOP_LEFT);
    }
    // cut cell by cell, row by row
    assertEquals(R, Phone.pixel(image, 0, 0));
    assertEquals(G, Phone.pixel(image, 5, 3));
    assertEquals(B, Phone.pixel(image, 10, 0));
    assertEquals(Y, Phone.pixel(image, 15, 0));

    // frame 3 comes after the -1 that ends the offsets: it keeps none
    s.drawSprite(g, 20, 10);
    assertEquals(Y, Phone.pixel(image, 20, 10));
    // Sequence 1 is {0}, and frame 0 keeps offset (1, 2), so red lands at (31, 12) while (30, 10)
    // stays white.
    s.setSequence(s.sequences[1]);
    s.drawSprite(g, 30, 10);
    assertEquals(WHITE, Phone.pixel(image, 30, 10));
    assertEquals(R, Phone.pixel(image, 31, 12));

    // a bad frame index fails the load, and the file is closed all the same
    Phone.png("badindex", 4, 1, R);
    Phone.sprite("badindex", 1, 4, 4, 5, 0);
    try {
      new Sprite("badindex");
      fail();
    } catch (ArrayIndexOutOfBoundsException e) {
      // Each /proc/self/fd entry links to a file the JVM holds open, so none may be the sprite
      // file; this check needs Linux.
      for (File fd : new File("/proc/self/fd").listFiles()) {
        assertFalse(fd.getCanonicalPath().endsWith("badindex.sprite"));
      }
    }
  }

  @Test
  public void loadsFrameByFrameWhenThereIsNoSheetAndSkipsAMissingOne() throws Exception {
    Phone.png("solo_00", 2, 2, R, G);
    Phone.png("solo_01", 2, 2, B, Y);
    // 3 frames of 4x2, solo_02 missing; frame 2 is frame 0 mirrored; no sequences, no offsets
    Phone.sprite("solo", 3, 4, 2, 0, 0, 1, 0, 0, 2, 0, 0, -1, -1);
    Sprite s = new Sprite("solo");
    assertEquals(3, s.getFrameCount());
    assertEquals(3, s.getSequenceLength());

    Image image = Image.createImage(20, 10);
    Graphics g = image.getGraphics();
    for (int i = 0; i < 3; i++) {
      // Frame i is drawn at y = 3i before nextFrame, so rows 0, 3 and 6 show frames 0 to 2.
      s.drawSequence(g, 0, i * 3, TOP_LEFT);
      s.nextFrame();
    }
    assertEquals(R, Phone.pixel(image, 0, 0));
    assertEquals(G, Phone.pixel(image, 3, 0));
    assertEquals(B, Phone.pixel(image, 0, 3));
    // Frame 2 has green on the left and red on the right: frame 0 mirrored.
    assertEquals(G, Phone.pixel(image, 0, 6));
    assertEquals(R, Phone.pixel(image, 3, 6));
  }

  @Test
  public void theOneTransformAppliesToEveryFrame() throws Exception {
    Phone.png("flip", 2, 4, R, G, B, Y);
    // 2 frames of 4x2, both mirrored by the one transform
    Phone.sprite("flip", 2, 4, 2, 0, 0, 1, 0, 2, 0, -1, -1);
    Sprite s = new Sprite("flip");
    Image image = Image.createImage(10, 10);
    s.drawFrame(image.getGraphics(), 0, 0, 0, TOP_LEFT);
    s.drawFrame(image.getGraphics(), 1, 0, 5, TOP_LEFT);
    // Frame 0 is R then G on the sheet, so green at x 0 and red at x 3 prove the mirror.
    assertEquals(G, Phone.pixel(image, 0, 0));
    assertEquals(R, Phone.pixel(image, 3, 0));
    assertEquals(Y, Phone.pixel(image, 0, 5));
  }

  @Test
  public void readsFramesOf128PixelsOrMore() throws Exception {
    Phone.png("wide", 130, 1, G);
    // 130 cast to a byte is -126, so getting 130 back means the size bytes are read unsigned.
    Phone.sprite("wide", 1, 130, 130, 0, 0, 0, 0, -1, -1);
    Sprite s = new Sprite("wide");
    assertEquals(130, s.frameWidth);
    assertEquals(130, s.frameHeight);
    Image image = Image.createImage(140, 140);
    s.drawSprite(image.getGraphics(), 0, 0);
    assertEquals(G, Phone.pixel(image, 129, 129));
  }

  @Test
  public void makesSpritesInCode() {
    Sprite s = made(0, 1);
    assertEquals(1, s.frameWidth);
    assertEquals(2, s.getSequenceLength());
    s.setPosition(3, 4);
    Sprite copy = new Sprite(s);
    // A copy shares the frames array and takes the position; Sprite(5, 6) only sets a frame size.
    assertSame(s.frames, copy.frames);
    assertEquals(3, copy.posX);
    assertEquals(4, copy.posY);
    Sprite box = new Sprite(5, 6);
    assertEquals(5, box.frameWidth);
    assertEquals(6, box.frameHeight);
  }

  @Test
  public void animatesMovesAndCountsDown() {
    Sprite s = made(0, 1, 2);
    s.frameDuration = 100;
    s.update();
    // Each update adds 50, so a duration of 100 needs two updates to leave frame 0.
    assertEquals(0, s.getSequenceIndex());
    s.update();
    assertEquals(1, s.getSequenceIndex());
    s.setSequenceIndex(3);
    // Index 3 is past the three frames and leaves the index at 1; nextFrame then wraps 2 to 0.
    assertEquals(1, s.getSequenceIndex());
    s.nextFrame();
    s.nextFrame();
    assertEquals(0, s.getSequenceIndex());
    s.setSequence(new byte[] {2, 1});
    assertEquals(0, s.elapsed);

    s.velocityX = 2;
    s.velocityY = -1;
    s.timer = 1;
    s.update();
    // Each update adds the velocity: (0, 0) plus (2, -1).
    assertEquals(2, s.posX);
    assertEquals(-1, s.posY);
    assertEquals(0, s.timer);
    s.update();
    s.update();
    // The timer goes from 1 to 0 in one update, and two more updates leave it at -1.
    assertEquals(-1, s.timer);
  }

  @Test
  public void aCountedLoopEndsOnTheLastFrame() {
    Sprite s = made(0, 1, 2);
    s.frameDuration = 50;
    s.loops = 1;
    for (int i = 0; i < 5; i++) {
      s.update();
    }
    // At duration 50 each update moves one frame, 0, 1, 2; with loops at 1 the sequence then holds
    // its last frame and the sprite stays alive.
    assertEquals(2, s.getSequenceIndex());
    assertTrue(s.alive);
  }

  @Test
  public void drawsAtThePositionWithAnAnchorAndNothingWhenHidden() {
    Sprite s = made(0, 1);
    s.setPosition(2, 3);
    Image image = Image.createImage(30, 30);
    Graphics g = image.getGraphics();
    s.drawFrame(g, 1, 1, 1, TOP_LEFT);
    // drawFrame adds the position: (1, 1) plus (2, 3) gives (3, 4).
    assertEquals(G, Phone.pixel(image, 3, 4));
    s.drawSequence(g, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
    // Anchored bottom-right at (12, 13), the 1x1 frame covers pixel (11, 12).
    assertEquals(R, Phone.pixel(image, 11, 12));
    s.drawSprite(g, 20, 0);
    assertEquals(R, Phone.pixel(image, 22, 3));

    s.setVisible(false);
    s.drawSprite(g, 20, 10);
    s.setVisible(true);
    s.kind = Sprite.KIND_STATIC;
    s.drawSprite(g, 20, 20);
    s.kind = Sprite.KIND_EMITTER;
    s.drawSprite(g, 20, 20);
    // Hidden, and as the static or emitter kind, the sprite leaves its pixel white.
    assertEquals(WHITE, Phone.pixel(image, 22, 13));
    assertEquals(WHITE, Phone.pixel(image, 22, 23));
  }

  @Test
  public void drawsAttachedOrAttachedAltByFrame() {
    // The sprite's own frames are red at x 0, so pixel x 1 shows only the attached sprite, placed
    // one to the right.
    Sprite s = made(0, 0, 0, 0, 0, 0);
    s.attached = made(1, 2);
    s.attached.setPosition(1, 0);
    s.attachedAlt = made(3);
    s.attachedAlt.setPosition(1, 0);
    Image image = Image.createImage(10, 10);
    Graphics g = image.getGraphics();
    for (int i = 1; i <= 3; i++) {
      s.setSequenceIndex(i);
      s.drawSprite(g, 0, i * 2);
    }
    // frame 1 shows attached's frame 1, frame 2 (and 5) attachedAlt, frame 3 attached's frame 0
    assertEquals(B, Phone.pixel(image, 1, 2));
    assertEquals(Y, Phone.pixel(image, 1, 4));
    assertEquals(G, Phone.pixel(image, 1, 6));
  }

  @Test
  public void shakesWhileTheTimerRuns() {
    Sprite s = made(0);
    s.timer = 5;
    boolean moved = false;
    for (int i = 0; i < 30; i++) {
      Image image = Image.createImage(20, 20);
      s.drawSprite(image.getGraphics(), 10, 10);
      int found = 0;
      // The window allows a shift of 4 pixels across and 1 up or down; exactly one red pixel per
      // draw means the frame is moved, not drawn twice.
      for (int x = 6; x <= 14; x++) {
        for (int y = 9; y <= 11; y++) {
          if (Phone.pixel(image, x, y) == R) {
            found++;
            moved |= x != 10 || y != 10;
          }
        }
      }
      assertEquals(1, found);
    }
    assertTrue(moved);
  }

  @Test
  public void aTextFloatsBouncesRestsAndDies() {
    Sprite text = Sprite.createText("Hi", 1, -4, (byte) 0);
    assertEquals(GameUtil.stringWidth(0, "Hi"), text.frameWidth);
    assertEquals(GameUtil.fontHeight(0), text.frameHeight);

    int[] heights = {-4, -7, -9, -10, -10, -9, -7, -4, 0, -2, -3, -3, -2, 0, -1, -1, 0};
    for (int i = 0; i < heights.length; i++) {
      assertEquals(-1, text.loops);
      text.update();
      // offsetY climbs by 4, 3, 2 and 1, falls back to 0, then makes hops peaking at 3 and at 1
      // before resting.
      assertEquals(heights[i], text.offsetY);
    }
    // The horizontal step of 1 moves posX by one per update, so 17 updates give 17.
    assertEquals(heights.length, text.posX);
    for (int i = 0; i < 7; i++) {
      text.update();
    }
    assertTrue(text.alive);
    text.update();
    // 17 bouncing and 7 resting updates leave it alive; the 25th update kills it.
    assertFalse(text.alive);
  }

  @Test
  public void drawsATextCentredAboveItsPoint() {
    Sprite text = Sprite.createText("Hi", 0, 0, (byte) 0);
    text.setPosition(40, 30);
    Image image = Image.createImage(80, 40);
    text.drawSprite(image.getGraphics(), 0, 0);
    boolean left = false;
    boolean right = false;
    for (int x = 0; x < 80; x++) {
      for (int y = 0; y < 40; y++) {
        if (Phone.pixel(image, x, y) == 0) {
          assertTrue(y < 30);
          left |= x < 40;
          right |= x >= 40;
        }
      }
    }
    // Text pixels lie on both sides of x 40 and all above y 30.
    assertTrue(left && right);
  }

  /**
   * A new Graphics draws black, so this fill blackens the image and drawn colours stand out.
   */
  static Image black(int width, int height) {
    Image image = Image.createImage(width, height);
    image.getGraphics().fillRect(0, 0, width, height);
    return image;
  }

  @Test
  public void fireDrawsAnAlternatingBeamToTheEdgeAndDies() {
    // The beam runs to GameUtil.screenWidth, which is set here to the image's width.
    GameUtil.screenWidth = 100;
    Sprite fire = Sprite.createEffect(made(0), 1, 0, 0, 0, 150, Sprite.KIND_FIRE);
    fire.setPosition(10, 20);
    Image image = black(100, 40);
    fire.drawSprite(image.getGraphics(), 0, 0);
    assertEquals(15718144, Phone.pixel(image, 25, 20));
    assertEquals(15718144, Phone.pixel(image, 99, 20));
    assertEquals(0, Phone.pixel(image, 50, 36));
    fire.update();
    fire.drawSprite(image.getGraphics(), 0, 0);
    // One update later the end pixel is white, so the beam's colour alternates.
    assertEquals(WHITE, Phone.pixel(image, 99, 20));

    fire.velocityX = -1;
    fire.setPosition(60, 20);
    image = black(100, 40);
    fire.drawSprite(image.getGraphics(), 0, 0);
    // With velocityX -1 the beam reaches the left edge, not the right one.
    assertEquals(WHITE, Phone.pixel(image, 0, 20));
    assertEquals(0, Phone.pixel(image, 99, 20));

    fire.update();
    assertTrue(fire.alive);
    fire.update();
    // It dies on its third update.
    assertFalse(fire.alive);
  }

  @Test
  public void shotDrawsAMovingLineAndALoopEffectDies() {
    Sprite shot = Sprite.createEffect(made(0), 3, 1, 0, 0, 0, Sprite.KIND_SHOT);
    shot.setPosition(10, 10);
    Image image = Image.createImage(20, 20);
    shot.drawFrame(image.getGraphics(), 0, 0, 0, TOP_LEFT);
    // Black pixels at its point and at (14, 8) show the drawn line.
    assertEquals(0, Phone.pixel(image, 10, 10));
    assertEquals(0, Phone.pixel(image, 14, 8));
    shot.update();
    assertEquals(13, shot.posX);
    // update moves it by its velocity (3, 1).
    assertEquals(11, shot.posY);

    Sprite effect = Sprite.createEffect(made(0, 1, 2), 0, 0, 0, 1, 50, Sprite.KIND_LOOP);
    effect.update();
    effect.update();
    assertTrue(effect.alive);
    effect.update();
    assertFalse(effect.alive);
    // A loop effect dies on its third update, as its three frames run out, and keeps index 2.
    assertEquals(2, effect.getSequenceIndex());
  }
}
