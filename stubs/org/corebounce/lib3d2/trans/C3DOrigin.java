// Stand-in for the host framework's model origin: a world offset (world units) subtracted before rendering.
package org.corebounce.lib3d2.trans;

import org.corebounce.lib3d2.C3DBoundingBox;

public class C3DOrigin<T>
{
  /** Longest side, in world units, that a box may have before it is too large to represent. */
  public static final double MAX_EXTENT = 1000000.0;

  private double x;
  private double y;
  private double z;

  public C3DOrigin()
  {
    this(0, 0, 0);
  }

  public C3DOrigin(double x, double y, double z)
  {
    set(x, y, z);
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public double getZ()
  {
    return z;
  }

  public void set(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** True when a side of the box is longer than MAX_EXTENT; false for a null or empty box. */
  public static boolean isBBoxTooLarge(C3DBoundingBox b)
  {
    if (b == null || b.isEmpty()) return false;
    for (double s : b.getSize())
      if (s > MAX_EXTENT) return true;
    return false;
  }
}
