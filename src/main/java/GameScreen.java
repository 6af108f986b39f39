import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game's canvas: a sprite from the game's resources animating and a game text floating up, a tick every 50 ms. */
public class GameScreen extends Canvas implements Runnable {
  private final String newTurn = new GameStrings().texts[75];
  private final Sprite unit;
  private Sprite text;

  public GameScreen() throws Exception {
    GameUtil.screenWidth = getWidth();
    this.unit = new Sprite("unit");
    this.unit.setPosition(getWidth() / 2, getHeight() / 2);
    this.text = floatText();
    new Thread(this).start();
  }

  private Sprite floatText() {
    Sprite text = Sprite.createText(this.newTurn, 0, -8, (byte) 1);
    text.setPosition(getWidth() / 2, getHeight() / 2 - 16);
    return text;
  }

  /** One tick: updates what is shown; a text that has died floats up anew. */
  void tick() {
    this.unit.update();

    if (!this.text.alive) {
      this.text = floatText();
    }

    this.text.update();
  }

  public void run() {
    while (true) {
      tick();
      repaint();

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  protected void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    this.unit.drawSprite(g, 0, 0);
    g.setColor(0);
    this.text.drawSprite(g, 0, this.text.offsetY);
  }
}
