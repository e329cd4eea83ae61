/*
 * Drives the real Frame1 window through its public components, running every interaction on the
 * Swing event thread and reading results back from its text areas and fields. write turns int
 * arrays into raw binary files in a per-test temporary directory. choose answers the file chooser
 * that a menu item opens. twoExponentials makes a synthetic signal with two decaying components
 * and optional noise, and distance measures how far the displayed columns are from such a signal.
 * The tests chain opening, running the SVD, rebuilding with a chosen number of singular values,
 * and saving, and check both the panel and menu state and the file bytes.
 */
package quanovo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Frame1Test {

  @TempDir
  Path dir;
  Frame1 frame;

  /**
   * Lets test lambdas throw checked exceptions, which Runnable cannot.
   */
  interface EdtCall {
    void run() throws Exception;
  }

  /**
   * invokeAndWait blocks until the call has run. A checked exception is wrapped in a
   * RuntimeException, which invokeAndWait rethrows wrapped in an InvocationTargetException.
   */
  static void onEdt(EdtCall call) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        call.run();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** Clicks a menu item whose file chooser is answered with this file. */
  static void choose(Frame1 f, JMenuItem item, File file) throws Exception {
    onEdt(() -> {
      f.fileChooserfc.setSelectedFile(file);
      // approveSelection is queued rather than called, so it runs only after doClick has opened
      // the chooser, whose modal dialog keeps dispatching queued events.
      SwingUtilities.invokeLater(f.fileChooserfc::approveSelection);
      item.doClick();
    });
  }

  File write(String name, int[] values, ByteOrder order) throws Exception {
    // Each int takes 4 bytes in the given order, so {1, -2} gives an 8-byte file.
    ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(order);
    for (int v : values) {
      buffer.putInt(v);
    }
    File file = dir.resolve(name).toFile();
    Files.write(file.toPath(), buffer.array());
    return file;
  }

  static double[] column(String text) {
    // split drops the trailing empty string after the last newline, but empty text yields one
    // empty string and parseDouble then throws.
    String[] lines = text.split("\n");
    double[] values = new double[lines.length];
    for (int i = 0; i < lines.length; i++) {
      values[i] = Double.parseDouble(lines[i]);
    }
    return values;
  }

  /** 64 interleaved points of two decaying complex exponentials, with Gaussian noise of sigma. */
  static int[] twoExponentials(double sigma) {
    // The fixed seed makes the noise repeat, so twoExponentials(0) and twoExponentials(800) differ
    // only by the scaled noise.
    Random random = new Random(1);
    int[] fid = new int[128];
    for (int k = 0; k < 64; k++) {
      double a = 10000 * Math.exp(-k / 20.0), b = 5000 * Math.exp(-k / 30.0);
      // Even indexes hold the real part and odd indexes the imaginary part. The components have
      // amplitudes 10000 and 5000, decay constants of 20 and 30 points, and frequencies of 0.6 and
      // 1.7 radians per point.
      fid[2 * k] = (int) Math.round(a * Math.cos(0.6 * k) + b * Math.cos(1.7 * k)
          + sigma * random.nextGaussian());
      fid[2 * k + 1] = (int) Math.round(a * Math.sin(0.6 * k) + b * Math.sin(1.7 * k)
          + sigma * random.nextGaussian());
    }
    return fid;
  }

  /**
   * Euclidean distance over as many points as the real column shows, so fid must hold at least
   * twice that many ints.
   */
  static double distance(Frame1 f, int[] fid) {
    double[] re = column(f.textAreaFIDReal.getText()), im = column(f.textAreaFIDImag.getText());
    double sum = 0;
    for (int k = 0; k < re.length; k++) {
      sum += Math.pow(re[k] - fid[2 * k], 2) + Math.pow(im[k] - fid[2 * k + 1], 2);
    }
    return Math.sqrt(sum);
  }

  Frame1 openAndRunSVD(int[] fid, String columns) throws Exception {
    Frame1 f = new Frame1();
    // The big-endian radio button is not clicked here, so the file is written little-endian to
    // match.
    choose(f, f.menuItemOpen, write("fid", fid, ByteOrder.LITTLE_ENDIAN));
    onEdt(() -> {
      f.textFieldNbMatrixColumn.setText(columns);
      f.buttonRunSVD.doClick();
    });
    return f;
  }

  void hankel(Frame1 f, String kept) throws Exception {
    onEdt(() -> {
      f.textFieldSVD.setText(kept);
      f.buttonHankel.doClick();
    });
  }

  @AfterEach
  void close() {
    for (Frame f : Frame.getFrames()) {
      f.dispose();
    }
  }

  @Test
  void openFillsColumnsInBothByteOrders() throws Exception {
    frame = new Frame1();
    // The extremes check that the full signed 32-bit range survives reading; 6 ints become 3
    // complex points.
    int[] fid = {1, -2, 300000, -400000, Integer.MAX_VALUE, Integer.MIN_VALUE};
    choose(frame, frame.menuItemOpen, write("le", fid, ByteOrder.LITTLE_ENDIAN));
    assertEquals("1\n300000\n2147483647\n", frame.textAreaFIDReal.getText());
    assertEquals("-2\n-400000\n-2147483648\n", frame.textAreaFIDImag.getText());
    assertEquals("3", frame.textFieldTD.getText());
    assertEquals("3", frame.textFieldSizeFID.getText());
    onEdt(() -> frame.buttonClearFID.doClick());
    assertEquals("", frame.textAreaFIDReal.getText() + frame.textAreaFIDImag.getText());

    // The byte order has to be chosen before opening, because the bytes are decoded at open time.
    onEdt(() -> frame.radioButtonBigEndian.doClick());
    choose(frame, frame.menuItemOpen, write("be", fid, ByteOrder.BIG_ENDIAN));
    assertEquals("1\n300000\n2147483647\n", frame.textAreaFIDReal.getText());
    assertEquals("-2\n-400000\n-2147483648\n", frame.textAreaFIDImag.getText());
  }

  @Test
  void saveOriginalWritesTheOpenedBytesInBothByteOrders() throws Exception {
    frame = new Frame1();
    int[] fid = {7, -8, 65536, -70000, 123456789, -1};
    for (ByteOrder order : new ByteOrder[] {ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN}) {
      if (order == ByteOrder.BIG_ENDIAN) {
        onEdt(() -> frame.radioButtonBigEndian.doClick());
      }
      File opened = write("in" + order, fid, order), saved = dir.resolve("out" + order).toFile();
      choose(frame, frame.menuItemOpen, opened);
      choose(frame, frame.menuItemSaveCopy, saved);
      assertArrayEquals(Files.readAllBytes(opened.toPath()), Files.readAllBytes(saved.toPath()));
    }
  }

  @Test
  void runSVDListsDescendingValuesWithTwoLargeOnes() throws Exception {
    frame = openAndRunSVD(twoExponentials(0), "8");
    double[] values = column(frame.textAreaEigenValue.getText());
    assertEquals(8, values.length);
    for (int i = 1; i < 8; i++) {
      assertTrue(values[i] <= values[i - 1]);
    }
    // The noise-free signal has two components, so two singular values dominate the rest by more
    // than a factor of 100.
    assertTrue(values[1] > 100 * values[2]);
    assertTrue(frame.panelSVD.isVisible());
    assertFalse(frame.panelMatrix.isVisible());
  }

  @Test
  void hankelRebuildsTheFidAndDenoisesWithFewValues() throws Exception {
    int[] clean = twoExponentials(0), noisy = twoExponentials(800);
    frame = openAndRunSVD(noisy, "8");
    hankel(frame, "8");
    // Keeping all 8 values rebuilds the noisy input almost exactly.
    assertTrue(distance(frame, noisy) < 1);
    assertTrue(frame.panelMatrix.isVisible());
    assertFalse(frame.panelSVD.isVisible());
    File original = dir.resolve("original").toFile();
    // Saving a copy after the rebuild still writes the opened bytes, so reopening them gives the
    // noisy signal at distance 0.
    choose(frame, frame.menuItemSaveCopy, original);
    choose(frame, frame.menuItemOpen, original);
    assertEquals(0, distance(frame, noisy));

    Frame1 denoised = openAndRunSVD(noisy, "8");
    hankel(denoised, "2");
    // Keeping only the two dominant values must bring the result at least 20% closer to the clean
    // signal than the full rebuild.
    assertTrue(distance(denoised, clean) < 0.8 * distance(frame, clean));
  }

  @Test
  void saveDenoisedWritesTDPointsWithZerosAfterTDeff() throws Exception {
    frame = new Frame1();
    choose(frame, frame.menuItemOpen, write("fid", twoExponentials(300), ByteOrder.LITTLE_ENDIAN));
    onEdt(() -> {
      // With 40 of the 64 points used, the saved file still holds all 64 points: 64 × 2 ints × 4
      // bytes = 512 bytes, zero from point 40 on.
      frame.textFieldSizeFID.setText("40");
      frame.textFieldNbMatrixColumn.setText("8");
      frame.buttonRunSVD.doClick();
    });
    hankel(frame, "2");
    File saved = dir.resolve("denoised").toFile();
    choose(frame, frame.menuItemSaveDenoised, saved);
    ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(saved.toPath()));
    bytes.order(ByteOrder.LITTLE_ENDIAN);
    assertEquals(64 * 8, bytes.capacity());
    double[] re = column(frame.textAreaFIDReal.getText()), im = column(frame.textAreaFIDImag.getText());
    for (int k = 0; k < 64; k++) {
      assertEquals(k < 40 ? Math.round(re[k]) : 0, bytes.getInt());
      assertEquals(k < 40 ? Math.round(im[k]) : 0, bytes.getInt());
    }
  }

  @Test
  void saveSVDThenOpenSVDRestoresTheModel() throws Exception {
    int[] fid = twoExponentials(0);
    frame = openAndRunSVD(fid, "8");
    File saved = dir.resolve("svd").toFile();
    choose(frame, frame.menuItemSaveSVD, saved);

    Frame1 reopened = new Frame1();
    // Open SVD is enabled only in the SVD view, as the view-menu test checks.
    onEdt(() -> reopened.menuItemShowSVD.doClick());
    choose(reopened, reopened.menuItemOpenSVD, saved);
    assertEquals(frame.textAreaEigenValue.getText(), reopened.textAreaEigenValue.getText());
    assertEquals(column(frame.textAreaFIDReal.getText()).length,
        column(reopened.textAreaFIDReal.getText()).length);
    // The reopened model restores the original signal, not just the singular values.
    assertTrue(distance(reopened, fid) < 1e-9);
    assertEquals("64", reopened.textFieldTD.getText());
    assertEquals("64", reopened.textFieldSizeFID.getText());
    assertEquals("8", reopened.textFieldNbMatrixColumn.getText());
    hankel(reopened, "8");
    assertTrue(distance(reopened, fid) < 1);
  }

  @Test
  void openSVDRefusesClassesOutsideTheAllowedPackages() throws Exception {
    frame = openAndRunSVD(twoExponentials(0), "8");
    String before = frame.textAreaEigenValue.getText();
    File foreign = dir.resolve("foreign").toFile();
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
      // A java.io.File lies outside the packages the test name allows, so reading it must fail
      // with an InvalidClassException printed on stderr and leave the shown values unchanged.
      out.writeObject(new File("x"));
    }
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      choose(frame, frame.menuItemOpenSVD, foreign);
    } finally {
      // stderr is restored even if choose throws, so later tests print normally.
      System.setErr(err);
    }
    assertTrue(printed.toString().contains("InvalidClassException"));
    assertEquals(before, frame.textAreaEigenValue.getText());
  }

  @Test
  void viewMenuSwitchesPanelsAndFileActions() throws Exception {
    frame = new Frame1();
    onEdt(() -> frame.menuItemShowSVD.doClick());
    assertTrue(frame.panelSVD.isVisible());
    assertFalse(frame.panelMatrix.isVisible());
    assertFalse(frame.menuItemOpen.isEnabled() || frame.menuItemSaveCopy.isEnabled()
        || frame.menuItemSaveDenoised.isEnabled());
    assertTrue(frame.menuItemSaveSVD.isEnabled() && frame.menuItemOpenSVD.isEnabled());

    onEdt(() -> frame.menuItemShowMatrix.doClick());
    assertTrue(frame.panelMatrix.isVisible());
    assertFalse(frame.panelSVD.isVisible());
    assertTrue(frame.menuItemOpen.isEnabled() && frame.menuItemSaveCopy.isEnabled()
        && frame.menuItemSaveDenoised.isEnabled());
    assertFalse(frame.menuItemSaveSVD.isEnabled() || frame.menuItemOpenSVD.isEnabled());
  }

  @Test
  void mainOpensAVisibleFrame() throws Exception {
    Application1.main(new String[0]);
    // An empty call waits until the event thread has run the task that main queued, because it
    // runs queued events in order.
    onEdt(() -> { });
    boolean shown = false;
    for (Frame f : Frame.getFrames()) {
      // getFrames also lists frames disposed by earlier tests, so only a visible Frame1 counts.
      shown |= f instanceof Frame1 && f.isVisible();
    }
    assertTrue(shown);
  }
}
