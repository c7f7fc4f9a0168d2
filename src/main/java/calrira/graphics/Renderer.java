package calrira.graphics;

import calrira.units.Quantity2;

import java.awt.Graphics;

/**
 * Drawing operations whose coordinates and sizes are unit-bearing quantities, aimed at the AWT
 * Graphics given through setGraphics. Shapes take a filled flag, and text takes the same integer
 * alignment codes used for labels.
 */
public interface Renderer
{
   void setGraphics(Graphics g);

   public void drawLine(Quantity2 x1, Quantity2 y1, Quantity2 x2, Quantity2 y2);


   public void drawRectangle(Quantity2 x, Quantity2 y,
                             Quantity2 width, Quantity2 height,
                             boolean filled);

   public void drawEllipse(Quantity2 x, Quantity2 y,
                           Quantity2 width, Quantity2 height,
                           boolean filled);

   public void drawPoly(CalriraPointList points, boolean closed, boolean filled);

   public void drawGeneralPath(PointList p, boolean filled);

   public void drawImage(PixelImage image, Quantity2 x, Quantity2 y,
                         Quantity2 width, Quantity2 height);

   public void drawText(String text, Quantity2 leftX, Quantity2 baselineY,
                        int horizontalAlign, int verticalAlign);

   public void setStroke(Quantity2 width);
}
