/*
 * Checks two GameStrings.texts entries by index, including index 75, the text GameScreen floats
 * up.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStringsTest {
  @Test
  public void holdsTheGameTextsByIndex() {
    String[] texts = new GameStrings().texts;
    assertEquals("Ch\u1ecdn ng\u00f4n ng\u1eef", texts[0]);
    assertEquals("L\u01b0\u01a1\u0323t m\u01a1\u0301i!", texts[75]);
  }
}
