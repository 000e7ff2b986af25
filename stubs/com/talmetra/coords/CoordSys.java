// Stand-in for the host's coordinate system: a proj4j CRS with a name, an optional EPSG code and an authority.
package com.talmetra.coords;

import org.locationtech.proj4j.CoordinateReferenceSystem;

public class CoordSys
{
  private final String name;
  private final int epsgCode;
  private final String authority;
  private final String proj4;
  private final CoordinateReferenceSystem crs;
  private final double toMeter;

  /**
   * @param epsgCode the EPSG code, or 0 where none is known
   * @param proj4 the proj4 definition crs was built from; equality goes by it
   * @param toMeter metres per unit of a projected system (ignored for a geographic one)
   */
  public CoordSys(String name, int epsgCode, String authority, String proj4, CoordinateReferenceSystem crs, double toMeter)
  {
    this.name = name;
    this.epsgCode = epsgCode;
    this.authority = authority;
    this.proj4 = proj4;
    this.crs = crs;
    this.toMeter = toMeter;
  }

  public String getAuthority()
  {
    return authority;
  }

  public CoordinateReferenceSystem getCRS()
  {
    return crs;
  }

  /** True for a projected system, false for a geographic one. */
  public boolean isPCS()
  {
    return !crs.isGeographic();
  }

  /** Metres per unit: the linear unit of a projected system, 1 for a geographic one. */
  public double getToMeter()
  {
    return isPCS() ? toMeter : 1.0;
  }

  public String getLabelAndCode()
  {
    return epsgCode > 0 ? name + " (EPSG:" + epsgCode + ")" : name;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof CoordSys && ((CoordSys) o).proj4.equals(proj4);
  }

  @Override
  public int hashCode()
  {
    return proj4.hashCode();
  }
}
