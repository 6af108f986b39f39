/*
 * Shows the game's GameScreen canvas when started; any failure is printed and rethrown as
 * MIDletStateChangeException.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The game's start: sets the game's canvas current on the phone's display. */
public class GameMIDlet extends MIDlet {
  GameScreen screen;

  protected void startApp() throws MIDletStateChangeException {
    try {
      // startApp runs again when the MIDlet resumes, so the canvas, which starts its own thread,
      // is built only once.
      if (this.screen == null) {
        this.screen = new GameScreen();
      }

      Display.getDisplay(this).setCurrent(this.screen);
    } catch (Exception e) {
      e.printStackTrace();
      throw new MIDletStateChangeException(e.toString());
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
