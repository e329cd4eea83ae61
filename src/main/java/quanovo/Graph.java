/*
 * Draws one series of points as a framed plot, with a title, axis labels and the extreme values at
 * the corners of the frame. Points accumulate through add until the method named Graph starts a
 * new plot with new labels and clears them. setSymbol, setLine and setColor choose how the next
 * repaint marks the points. Each repaint rescales both axes to the current points, so adding one
 * point can move every other point.
 */
package quanovo;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Plot of one series of points, with its title and axis labels; Frame1 draws the singular values
 * with it.
 */
public class Graph extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * setColor cycles through these four colors by index.
   */
  private static final Color[] colors = {Color.blue, Color.red, Color.black, Color.magenta};

  private String title = "";
  private String xLabel = "";
  private String yLabel = "";
  private boolean symbol = false;
  private boolean line = false;
  private Color color = colors[0];
  /**
   * Each entry is an {x, y} pair, kept in insertion order; the line joins the points in this
   * order, not sorted by x.
   */
  private ArrayList<double[]> points = new ArrayList<double[]>();

  /**Starts a new plot with this title and these axis labels, without the earlier points*/
  public void Graph(String title, String xLabel, String yLabel) {
    this.title = title;
    this.xLabel = xLabel;
    this.yLabel = yLabel;
    points.clear();
  }

  public void setSymbol(boolean symbol) {
    this.symbol = symbol;
  }

  public void setLine(boolean line) {
    this.line = line;
  }

  public void setColor(int index) {
    // The index wraps, so 5 picks colors[1], red; it must not be negative, because a negative
    // remainder is not a valid array index.
    color = colors[index % colors.length];
  }

  public void add(double x, double y) {
    points.add(new double[] {x, y});
  }

  public void showGraph() {
    setVisible(true);
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The margins leave 80 pixels on the left for the y label and values, 20 on top for the title,
    // and 35 below for the x values and label.
    int left = 80, top = 20, width = getWidth() - left - 10, height = getHeight() - top - 35;
    g.setColor(Color.black);
    g.drawString(title, left + (width - g.getFontMetrics().stringWidth(title)) / 2, 15);
    g.drawString(xLabel, left + width / 2, getHeight() - 5);
    g.drawString(yLabel, 5, top + height / 2);
    g.drawRect(left, top, width, height);
    if (points.isEmpty()) {
      return;
    }
    //axes scaled to the range of the points
    double xMin = points.get(0)[0], xMax = xMin, yMin = points.get(0)[1], yMax = yMin;
    for (double[] p : points) {
      xMin = Math.min(xMin, p[0]);
      xMax = Math.max(xMax, p[0]);
      yMin = Math.min(yMin, p[1]);
      yMax = Math.max(yMax, p[1]);
    }
    // If every x is equal, the range falls back to 1 to avoid dividing by zero, and all points
    // then sit on the left edge.
    double xRange = xMax > xMin ? xMax - xMin : 1;
    double yRange = yMax > yMin ? yMax - yMin : 1;
    g.drawString(String.format("%.3g", xMin), left, top + height + 15);
    g.drawString(String.format("%.3g", xMax), left + width - 30, top + height + 15);
    g.drawString(String.format("%.3g", yMax), 5, top + 10);
    g.drawString(String.format("%.3g", yMin), 5, top + height);
    g.setColor(color);
    int xPrevious = 0, yPrevious = 0;
    for (int i = 0; i < points.size(); i++) {
      // For example, with xMin 0, xMax 10 and width 400, x = 2.5 maps to left + 100.
      int x = left + (int) Math.round((points.get(i)[0] - xMin) / xRange * width);
      // Screen y grows downward, so the offset is subtracted from the bottom edge; yMax lands on
      // top.
      int y = top + height - (int) Math.round((points.get(i)[1] - yMin) / yRange * height);
      if (symbol) {
        g.drawRect(x - 2, y - 2, 4, 4);
      }
      // Each segment runs from the previous point, so the first point starts the line without
      // drawing one.
      if (line && i > 0) {
        g.drawLine(xPrevious, yPrevious, x, y);
      }
      xPrevious = x;
      yPrevious = y;
    }
  }
}
