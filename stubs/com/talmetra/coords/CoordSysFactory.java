// Stand-in for the host's coordinate-system factory: reads ESRI .prj WKT (geographic or Transverse Mercator) and makes WGS 84 UTM systems.
package com.talmetra.coords;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;

public final class CoordSysFactory
{
  public enum Format
  {
    ESRI_PRJ
  }

  private static final String WGS84 = "+datum=WGS84";
  private static final CRSFactory CRS_FACTORY = new CRSFactory();

  /**
   * Reads an ESRI .prj WKT: a GEOGCS, or a PROJCS with PROJECTION["Transverse_Mercator"], its
   * PARAMETERs and UNIT. Anything else throws.
   */
  public static CoordSys getCoordinateSystem(Format format, String text) throws ProjectionException
  {
    Matcher head = Pattern.compile("^\\s*(GEOGCS|PROJCS)\\[\"([^\"]*)\"").matcher(text);
    if (!head.find()) throw new ProjectionException("Neither GEOGCS nor PROJCS: " + text);
    String name = head.group(2);
    Matcher spheroid = Pattern.compile("SPHEROID\\[\"[^\"]*\",\\s*([-0-9.eE]+),\\s*([-0-9.eE]+)").matcher(text);
    if (!spheroid.find()) throw new ProjectionException("No SPHEROID: " + text);
    double a = Double.parseDouble(spheroid.group(1)), rf = Double.parseDouble(spheroid.group(2));
    boolean wgs84 = a == 6378137 && Math.abs(rf - 298.257223563) < 1e-6;
    String ellipsoid = wgs84 ? WGS84 : "+a=" + a + " +rf=" + rf;
    if (head.group(1).equals("GEOGCS")) return create(name, wgs84 ? 4326 : 0, "+proj=longlat " + ellipsoid + " +no_defs", 1.0);

    Matcher projection = Pattern.compile("PROJECTION\\[\"([^\"]*)\"").matcher(text);
    if (!projection.find() || !projection.group(1).equalsIgnoreCase("Transverse_Mercator"))
      throw new ProjectionException("Unsupported projection: " + text);
    // The projected system's UNIT is the last one; the GEOGCS inside names its own first.
    Matcher unit = Pattern.compile("UNIT\\[\"[^\"]*\",\\s*([-0-9.eE]+)\\]").matcher(text);
    double toMeter = 1;
    while (unit.find())
      toMeter = Double.parseDouble(unit.group(1));
    double fe = param(text, "False_Easting", 0), fn = param(text, "False_Northing", 0);
    double cm = param(text, "Central_Meridian", 0), k = param(text, "Scale_Factor", 1), lat0 = param(text, "Latitude_Of_Origin", 0);
    double zone = (cm + 183) / 6;
    if (wgs84 && toMeter == 1 && k == 0.9996 && fe == 500000 && lat0 == 0 && (fn == 0 || fn == 10000000) && zone == Math.rint(zone))
      return utm(name, (int) zone, fn != 0);
    // proj4 takes the false easting and northing in metres; the .prj gives them in its own unit.
    return create(name, 0, "+proj=tmerc +lat_0=" + lat0 + " +lon_0=" + cm + " +k=" + k + " +x_0=" + fe * toMeter + " +y_0=" + fn * toMeter + " "
      + ellipsoid + " +to_meter=" + toMeter + " +no_defs", toMeter);
  }

  /** The WGS 84 UTM zone containing (lon, lat): EPSG 326zz north of the equator, 327zz south. */
  public static CoordSys getUTM_CSforLonLat(double lon, double lat)
  {
    int zone = Math.max(1, Math.min(60, (int) Math.floor((lon + 180) / 6) + 1));
    try
    {
      return utm("WGS 84 / UTM zone " + zone + (lat < 0 ? "S" : "N"), zone, lat < 0);
    }
    catch (ProjectionException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static CoordSys utm(String name, int zone, boolean south) throws ProjectionException
  {
    String def = "+proj=utm +zone=" + zone + (south ? " +south" : "") + " " + WGS84 + " +units=m +no_defs";
    return create(name, (south ? 32700 : 32600) + zone, def, 1.0);
  }

  private static double param(String text, String name, double dflt)
  {
    Matcher m = Pattern.compile("PARAMETER\\[\"" + name + "\",\\s*([-0-9.eE]+)\\]", Pattern.CASE_INSENSITIVE).matcher(text);
    return m.find() ? Double.parseDouble(m.group(1)) : dflt;
  }

  private static CoordSys create(String name, int epsg, String def, double toMeter) throws ProjectionException
  {
    try
    {
      return new CoordSys(name, epsg, epsg > 0 ? "EPSG" : "ESRI_PRJ", def, CRS_FACTORY.createFromParameters(name, def), toMeter);
    }
    catch (RuntimeException e)
    {
      throw new ProjectionException("Cannot build coordinate system " + name + " from " + def, e);
    }
  }
}
