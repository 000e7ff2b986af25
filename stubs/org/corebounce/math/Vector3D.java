// Stand-in for the host framework's immutable 3D vector.
package org.corebounce.math;

public final class Vector3D
{
  public static final Vector3D ZERO = new Vector3D(0, 0, 0);

  public final double x;
  public final double y;
  public final double z;

  public Vector3D(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
