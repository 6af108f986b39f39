import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMIDletTest {
  @Test
  public void theCanvasPaintsTheGameTextFloatingUp() throws Exception {
    Phone.start();
    GameMIDlet midlet = new GameMIDlet();
    midlet.startApp();
    GameScreen screen = midlet.screen;
    // the text rests on a line 16 pixels above the centre: black pixels a text's height above it float
    int top = screen.getHeight() / 2 - 16 - GameUtil.fontHeight(1);
    boolean floating = false;
    for (int tries = 0; tries < 40 && !floating; tries++) {
      Thread.sleep(50);
      Image image = Image.createImage(screen.getWidth(), screen.getHeight());
      screen.paint(image.getGraphics());
      for (int y = 0; y < top; y++) {
        for (int x = 0; x < screen.getWidth(); x++) {
          floating |= Phone.pixel(image, x, y) == 0;
        }
      }
    }
    assertTrue(floating);
  }
}
