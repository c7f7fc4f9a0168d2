/*
 * A mutable pair of integer h and v coordinates held in public fields.
 */
package calrira.graphics;

public class Point2
{
  public int h;
  public int v;

  public Point2(int h, int v)
  {
    this.h = h;
    this.v = v;
  }
}
