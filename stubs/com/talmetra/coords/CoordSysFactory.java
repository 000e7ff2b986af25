// Stand-in for the host's coordinate-system factory: reads ESRI .prj WKT (geographic or Transverse Mercator) and makes WGS 84 UTM systems.
package com.talmetra.coords;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;

public final class CoordSysFactory
{
  public enum Format
  {
    ESRI_PRJ
  }

  private static final String WGS84 = "+datum=WGS84";
  private static final CRSFactory CRS_FACTORY = new CRSFactory();

  private CoordSysFactory()
  {
  }

  /**
   * Reads an ESRI .prj WKT: a GEOGCS, or a PROJCS with PROJECTION["Transverse_Mercator"]. Anything
   * else throws.
   */
  public static CoordSys getCoordinateSystem(Format format, String text) throws ProjectionException
  {
    if (format != Format.ESRI_PRJ) throw new ProjectionException("Unsupported coordinate system format: " + format);
    if (text == null) throw new ProjectionException("No coordinate system text");
    Node root = new Parser(text).parseAll();
    if (root.is("GEOGCS"))
    {
      String ellipsoid = ellipsoid(root);
      return create(root.name(), WGS84.equals(ellipsoid) ? 4326 : 0, "+proj=longlat " + ellipsoid + " +no_defs", 1.0);
    }
    if (root.is("PROJCS")) return projected(root);
    throw new ProjectionException("Neither GEOGCS nor PROJCS: " + root.keyword);
  }

  /** The WGS 84 UTM zone containing (lon, lat): EPSG 326zz north of the equator, 327zz south. */
  public static CoordSys getUTM_CSforLonLat(double lon, double lat)
  {
    double l = !Double.isFinite(lon) ? 0 : lon < -180 || lon > 180 ? ((lon + 180) % 360 + 360) % 360 - 180 : lon;
    int zone = Math.max(1, Math.min(60, (int) Math.floor((l + 180) / 6) + 1));
    boolean south = lat < 0;
    try
    {
      return utm("WGS 84 / UTM zone " + zone + (south ? "S" : "N"), zone, south);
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

  private static CoordSys projected(Node root) throws ProjectionException
  {
    String ellipsoid = ellipsoid(root.require("GEOGCS"));
    String projection = root.require("PROJECTION").name();
    if (!projection.replace(' ', '_').equalsIgnoreCase("Transverse_Mercator"))
      throw new ProjectionException("Unsupported projection: " + projection);
    Node unit = root.child("UNIT");
    double toMeter = unit == null ? 1.0 : unit.num(1);
    if (!(toMeter > 0) || Double.isInfinite(toMeter)) throw new ProjectionException("Invalid linear unit: " + toMeter);

    double fe = param(root, "False_Easting", 0), fn = param(root, "False_Northing", 0);
    double cm = param(root, "Central_Meridian", 0), k = param(root, "Scale_Factor", 1), lat0 = param(root, "Latitude_Of_Origin", 0);

    if (WGS84.equals(ellipsoid) && toMeter == 1 && Math.abs(k - 0.9996) < 1e-12 && fe == 500000 && lat0 == 0 && (fn == 0 || fn == 10000000))
    {
      double zone = (cm + 183) / 6;
      if (Math.abs(zone - Math.rint(zone)) < 1e-9 && zone > 0.5 && zone < 60.5) return utm(root.name(), (int) Math.rint(zone), fn != 0);
    }
    // proj4 takes the false easting and northing in metres; the .prj gives them in its linear unit.
    String def = "+proj=tmerc +lat_0=" + fmt(lat0) + " +lon_0=" + fmt(cm) + " +k=" + fmt(k) + " +x_0=" + fmt(fe * toMeter) + " +y_0=" + fmt(fn * toMeter) + " "
      + ellipsoid + " +to_meter=" + fmt(toMeter) + " +no_defs";
    return create(root.name(), 0, def, toMeter);
  }

  /** The proj4 ellipsoid/datum part for a GEOGCS node; "+datum=WGS84" for WGS 84. */
  private static String ellipsoid(Node geogcs) throws ProjectionException
  {
    Node primem = geogcs.child("PRIMEM");
    if (primem != null && primem.num(1) != 0) throw new ProjectionException("Unsupported prime meridian: " + primem.name());
    Node unit = geogcs.child("UNIT");
    if (unit != null && Math.abs(unit.num(1) - Math.PI / 180) > 1e-9) throw new ProjectionException("Unsupported angular unit: " + unit.name());
    Node datum = geogcs.require("DATUM");
    Node spheroid = datum.require("SPHEROID");
    double a = spheroid.num(1), rf = spheroid.num(2);
    if (!(a > 0) || Double.isInfinite(a) || !(rf >= 0) || Double.isInfinite(rf)) throw new ProjectionException("Invalid spheroid: " + spheroid.name());
    String datumName = datum.name().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    if ((datumName.contains("WGS1984") || datumName.contains("WGS84")) && a == 6378137 && Math.abs(rf - 298.257223563) < 1e-6) return WGS84;
    return rf == 0 ? "+a=" + fmt(a) + " +b=" + fmt(a) : "+a=" + fmt(a) + " +rf=" + fmt(rf);
  }

  private static double param(Node projcs, String name, double dflt) throws ProjectionException
  {
    for (Object o : projcs.args)
      if (o instanceof Node && ((Node) o).is("PARAMETER") && name.equalsIgnoreCase(((Node) o).name())) return ((Node) o).num(1);
    return dflt;
  }

  private static CoordSys create(String name, int epsg, String def, double toMeter) throws ProjectionException
  {
    try
    {
      CoordinateReferenceSystem crs = CRS_FACTORY.createFromParameters(name, def);
      return new CoordSys(name, epsg, epsg > 0 ? "EPSG" : "ESRI_PRJ", def, crs, toMeter);
    }
    catch (RuntimeException e)
    {
      throw new ProjectionException("Cannot build coordinate system " + name + " from " + def, e);
    }
  }

  private static String fmt(double d)
  {
    return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
  }

  /** A WKT node: KEYWORD[arg, ...]; an argument is a String (quoted or bare) or a Node. */
  private static final class Node
  {
    final String keyword;
    final List<Object> args = new ArrayList<>();

    Node(String keyword)
    {
      this.keyword = keyword;
    }

    boolean is(String kw)
    {
      return keyword.equalsIgnoreCase(kw);
    }

    String name()
    {
      return !args.isEmpty() && args.get(0) instanceof String ? (String) args.get(0) : "";
    }

    Node child(String kw)
    {
      for (Object o : args)
        if (o instanceof Node && ((Node) o).is(kw)) return (Node) o;
      return null;
    }

    Node require(String kw) throws ProjectionException
    {
      Node n = child(kw);
      if (n == null) throw new ProjectionException(keyword + " has no " + kw);
      return n;
    }

    double num(int i) throws ProjectionException
    {
      if (i >= args.size() || !(args.get(i) instanceof String)) throw new ProjectionException(keyword + "[" + name() + "] lacks a number at " + i);
      try
      {
        return Double.parseDouble(((String) args.get(i)).trim());
      }
      catch (NumberFormatException e)
      {
        throw new ProjectionException(keyword + "[" + name() + "]: not a number: " + args.get(i), e);
      }
    }
  }

  private static final class Parser
  {
    private final String s;
    private int pos;

    Parser(String text)
    {
      s = text.replace("\uFEFF", "");
    }

    Node parseAll() throws ProjectionException
    {
      skipSpace();
      Node root = node(token());
      skipSpace();
      if (pos < s.length()) throw error("unexpected text after the end");
      return root;
    }

    private Node node(String keyword) throws ProjectionException
    {
      skipSpace();
      if (keyword.isEmpty() || pos >= s.length() || (s.charAt(pos) != '[' && s.charAt(pos) != '(')) throw error("expected KEYWORD[");
      char close = s.charAt(pos++) == '[' ? ']' : ')';
      Node n = new Node(keyword);
      while (true)
      {
        skipSpace();
        if (pos >= s.length()) throw error("unterminated " + keyword);
        char c = s.charAt(pos);
        if (c == close && n.args.isEmpty())
        {
          pos++;
          return n;
        }
        if (c == '"')
        {
          int end = s.indexOf('"', pos + 1);
          if (end < 0) throw error("unterminated string");
          n.args.add(s.substring(pos + 1, end));
          pos = end + 1;
        }
        else
        {
          String t = token();
          if (t.isEmpty()) throw error("expected a value");
          skipSpace();
          n.args.add(pos < s.length() && (s.charAt(pos) == '[' || s.charAt(pos) == '(') ? node(t) : t);
        }
        skipSpace();
        if (pos >= s.length()) throw error("unterminated " + keyword);
        c = s.charAt(pos++);
        if (c == close) return n;
        if (c != ',') throw error("expected ',' or '" + close + "'");
      }
    }

    private String token()
    {
      int start = pos;
      while (pos < s.length() && "[](),\"".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos)))
        pos++;
      return s.substring(start, pos);
    }

    private void skipSpace()
    {
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        pos++;
    }

    private ProjectionException error(String what)
    {
      return new ProjectionException("Malformed WKT at " + pos + ": " + what);
    }
  }
}
