/*
 * Launches the program by building Frame1 and making it visible, with both steps on the Swing
 * event thread.
 */
package quanovo;

import javax.swing.SwingUtilities;

public class Application1 {

  /**Construct the application*/
  public Application1() {
    Frame1 frame = new Frame1();
    frame.setVisible(true);
  }
  /**Main method*/
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new Application1();
      }
    });
  }
}
