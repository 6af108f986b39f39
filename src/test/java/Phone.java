import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator's phone in this JVM, and game resources written where GameUtil finds them. */
final class Phone {
  private static boolean started;

  static synchronized void start() throws Exception {
    if (started) {
      return;
    }
    Field field = Headless.class.getDeclaredField("context");
    field.setAccessible(true);
    EmulatorContext context = (EmulatorContext) field.get(new Headless());
    DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
        DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    started = true;
  }

  /** Writes a sprite file of the given bytes as name.sprite. */
  static void sprite(String name, int... bytes) throws Exception {
    byte[] data = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      data[i] = (byte) bytes[i];
    }
    FileOutputStream out = new FileOutputStream(file(name + ".sprite"));
    out.write(data);
    out.close();
  }

  /** Writes name.png: square cells of one colour each, columns a row, row by row. */
  static void png(String name, int cell, int columns, int... colors) throws Exception {
    int rows = colors.length / columns;
    BufferedImage image = new BufferedImage(cell * columns, cell * rows, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        image.setRGB(x, y, colors[y / cell * columns + x / cell]);
      }
    }
    ImageIO.write(image, "png", file(name + ".png"));
  }

  /** A file on the test classpath, where GameUtil.openResource finds it. */
  private static File file(String name) throws Exception {
    return new File(new File(Phone.class.getResource("/").toURI()), name);
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }
}
