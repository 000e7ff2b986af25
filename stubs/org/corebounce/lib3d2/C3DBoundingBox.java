// Stand-in for the host framework's axis-aligned 3D bounding box (world coordinates).
package org.corebounce.lib3d2;

import java.util.Arrays;

public class C3DBoundingBox
{
  private final double[] min = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY };
  private final double[] max = { Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };

  /**
   * Adds xyz triples. A triple with a non-finite value is skipped, as is an incomplete triple at
   * the end; null adds nothing.
   */
  public void add(double[] xyz)
  {
    if (xyz == null) return;
    for (int i = 0; i + 2 < xyz.length; i += 3)
    {
      double x = xyz[i], y = xyz[i + 1], z = xyz[i + 2];
      if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) continue;
      min[0] = Math.min(min[0], x);
      min[1] = Math.min(min[1], y);
      min[2] = Math.min(min[2], z);
      max[0] = Math.max(max[0], x);
      max[1] = Math.max(max[1], y);
      max[2] = Math.max(max[2], z);
    }
  }

  public boolean isEmpty()
  {
    return min[0] > max[0];
  }

  /** The minimum corner; {0,0,0} for an empty box (as are the other getters). */
  public double[] getMin()
  {
    return isEmpty() ? new double[3] : min.clone();
  }

  public double[] getMax()
  {
    return isEmpty() ? new double[3] : max.clone();
  }

  public double[] getCenter()
  {
    if (isEmpty()) return new double[3];
    return new double[] { (min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2 };
  }

  public double[] getSize()
  {
    if (isEmpty()) return new double[3];
    return new double[] { max[0] - min[0], max[1] - min[1], max[2] - min[2] };
  }
}
