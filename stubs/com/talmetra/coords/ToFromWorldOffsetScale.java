// Stand-in for the host's offset/scale world converter: an extra world offset and the scene's metres per world unit.
package com.talmetra.coords;

public class ToFromWorldOffsetScale
{
  private final double offsetX;
  private final double offsetY;
  private final double offsetZ;
  private final double scale;

  /**
   * @param scale the scene system's metres per world unit (its getToMeter(), 1 when the scene has none)
   */
  public ToFromWorldOffsetScale(ToFromWorldDouble3D base, double offsetX, double offsetY, double offsetZ, double scale)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
    this.scale = scale;
  }

  public double getOffsetX()
  {
    return offsetX;
  }

  public double getOffsetY()
  {
    return offsetY;
  }

  public double getOffsetZ()
  {
    return offsetZ;
  }

  public double getScale()
  {
    return scale;
  }
}
