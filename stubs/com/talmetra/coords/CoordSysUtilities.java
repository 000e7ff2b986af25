// Stand-in for the host's coordinate utilities: world <-> render conversion and transformation between systems (proj4j).
package com.talmetra.coords;

import org.corebounce.lib3d2.trans.C3DOrigin;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public final class CoordSysUtilities
{
  private CoordSysUtilities()
  {
  }

  /**
   * Render xyz triples (float[] or double[]) to world xyz triples (double[]), the inverse of
   * toRender: x = rx/m + ox, y = -rz/m + oy, z = ry/m + oz, where m is tfw's scale and the offset is
   * the origin's plus tfw's own.
   */
  public static Object fromRender(ToFromWorldOffsetScale tfw, C3DOrigin<?> origin, Object pos)
  {
    double[] r;
    if (pos instanceof float[] f)
    {
      r = new double[f.length];
      for (int i = 0; i < f.length; i++)
        r[i] = f[i];
    }
    else r = (double[]) pos;
    double m = tfw.getScale();
    double[] o = offset(tfw, origin);
    double[] w = new double[r.length];
    for (int i = 0; i < r.length; i += 3)
    {
      w[i] = r[i] / m + o[0];
      w[i + 1] = -r[i + 2] / m + o[1];
      w[i + 2] = r[i + 1] / m + o[2];
    }
    return w;
  }

  /** World xyz triples to render xyz triples: rx = (x - ox)*m, ry = (z - oz)*m, rz = -(y - oy)*m. */
  public static float[] toRender(ToFromWorldOffsetScale tfw, C3DOrigin<?> origin, double[] world)
  {
    double m = tfw.getScale();
    double[] o = offset(tfw, origin);
    float[] r = new float[world.length];
    for (int i = 0; i < world.length; i += 3)
    {
      r[i] = (float) ((world[i] - o[0]) * m);
      r[i + 1] = (float) ((world[i + 2] - o[2]) * m);
      r[i + 2] = (float) (-(world[i + 1] - o[1]) * m);
    }
    return r;
  }

  /**
   * xyz triples in from's units to a new array in to's units: x/y through proj4j, z scaled by
   * from.getToMeter()/to.getToMeter(). A triple with a non-finite x or y gives NaN x and y. Equal
   * systems (or a null one) give a plain copy.
   */
  public static double[] transform(CoordSys from, CoordSys to, double[] xyz) throws ProjectionException
  {
    if (from == null || to == null || from.equals(to)) return xyz.clone();
    CoordinateTransform ct = new CoordinateTransformFactory().createTransform(from.getCRS(), to.getCRS());
    double zScale = from.getToMeter() / to.getToMeter();
    double[] out = new double[xyz.length];
    ProjCoordinate src = new ProjCoordinate();
    ProjCoordinate dst = new ProjCoordinate();
    for (int i = 0; i < xyz.length; i += 3)
    {
      double x = xyz[i], y = xyz[i + 1];
      if (Double.isFinite(x) && Double.isFinite(y))
      {
        src.setValue(x, y, 0);
        try
        {
          ct.transform(src, dst);
        }
        catch (RuntimeException e)
        {
          throw new ProjectionException("Cannot transform (" + x + ", " + y + ") from " + from.getLabelAndCode() + " to " + to.getLabelAndCode(), e);
        }
        out[i] = dst.x;
        out[i + 1] = dst.y;
      }
      else
      {
        out[i] = Double.NaN;
        out[i + 1] = Double.NaN;
      }
      out[i + 2] = xyz[i + 2] * zScale;
    }
    return out;
  }

  private static double[] offset(ToFromWorldOffsetScale tfw, C3DOrigin<?> origin)
  {
    double[] o = { tfw.getOffsetX(), tfw.getOffsetY(), tfw.getOffsetZ() };
    o[0] += origin.getX();
    o[1] += origin.getY();
    o[2] += origin.getZ();
    return o;
  }
}
