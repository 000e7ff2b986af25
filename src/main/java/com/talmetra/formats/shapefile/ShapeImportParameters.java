/*
 * Computes the world-space bounding box of a shapefile's graphics and the scene coordinate system
 * to use for an import. Values come from the parameter map under the keys "Graphics List" and
 * "Coordinate System". The graphics of the supported shape types are gathered through
 * ShapeImporter and each one is converted to world coordinates. When the current model has no
 * scene coordinate system, getSceneCSProposal suggests one for the user to confirm in a dialog.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoint;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.geom.BasicGeometry;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cestreet.algos.CurveStraightGraphAttributes;
import com.talmetra.cestreet.algos.GraphCleanupAttributes;
import com.talmetra.cestreet.algos.StreetHeightFixerAttributes;
import com.talmetra.ceui.wizards.CEImportParams;
import com.talmetra.coords.CoordSys;
import com.talmetra.coords.CoordSysFactory;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.caf.Flags;
import org.corebounce.collections.IntList;
import org.corebounce.collections.Tuple2;
import org.corebounce.io.MIME;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.rcp.Log;

/**
 * Holds all the info about import parameters.
 */
public class ShapeImportParameters extends CEImportParams
{
  private static final long serialVersionUID = 3940393867271391134L;
  private static final Log log = Activator.getDefault().log;

  public ShapeImportParameters()
  {
    // The file field is limited to the extensions MIME lists for application/shp.
    super(Flags.Flag.FS_FILE_OPEN, new Class[] { BasicGeometry.class, DbfInputStream.class, CoordSys.class, GraphCleanupAttributes.class, StreetHeightFixerAttributes.class,
      CurveStraightGraphAttributes.class });
    getFieldInfo("File").set(Flags.Flag.FS_FILE_OPEN, MIME.getExtensionsForWithoutDot("application/shp"));
  }

  /**
   * Returns null when either key is missing, the list is empty or the source coordinate system is
   * null. If a conversion throws, the exception is logged and the box built up to that point is
   * still returned.
   */
  protected Tuple2<C3DBoundingBox, CoordSys> compBoundingBoxAndCoordSys()
  {
    if (!containsKey("Graphics List")) return null;
    if (!containsKey("Coordinate System")) return null;

    EsriGraphicList egl = (EsriGraphicList) this.get("Graphics List");
    CoordSys gcs = (CoordSys) this.get("Coordinate System");
    CoordSys scs = CEModelProvider.getDefault().getCurrentModel().getSceneCS();

    C3DBoundingBox wbb = new C3DBoundingBox();

    try
    {
      if (egl == null || egl.isEmpty() || gcs == null) return null;

      //@formatter:off
      Class<? extends OMGraphic> omlc;
      // Any shape type not listed below returns null, so no bounding box is computed for it.
      switch (egl.getType())
      {
      case 1:  // point
      case 11: // point z
        omlc = OMPoint.class; break;
      case 3:  // polyline
      case 5:  // polygon
      case 13: // polyline z
      case 15: // polygon z
      case 25: // polygon m
      case 31: // multipatch
        omlc = OMPoly.class; break;
      default: 
        return null;
      }
      //@formatter:on

      ArrayList<OMGraphic> gs = new ArrayList<>();
      // Fills gs with the graphics of the class chosen above, so the loop below only ever meets
      // OMPoly or OMPoint.
      ShapeImporter.getOMGraphicsRec(egl, omlc, -1, gs, new IntList());
      // One buffer is reused for every point, and only the longitude and latitude slots are used.
      double[] lonLatAlt = new double[2]; // lon/lat
      if (scs == null)
      {
        CoordSys proposal = ShapeImportParameters.getSceneCSProposal(gcs, gs);
        // The returned system is both used for the conversion and returned with the box.
        scs = CEModel.getSceneCoordSysFromDialog(proposal);
      }

      for (OMGraphic g : gs)
      {
        if (g instanceof OMPoly)
        {
          OMPoly p = ((OMPoly) g);
          double[] latlon = p.getCoordsXY();
          // Drop redundant closing points of polygons
          if(g instanceof EsriPolygon) 
            latlon = ShapeImporter.removeRedundandPointsAtEnd(latlon, null, 0);

          // A polygon whose trimmed coordinate array comes back null adds nothing to the box.
          if (latlon != null)
            wbb.add(ShapeImporter.toWorld(latlon, g, gcs, scs));
        }
        else if (g instanceof OMPoint)
        {
          OMPoint p = (OMPoint) g;
          lonLatAlt[0] = p.getLon();
          lonLatAlt[1] = p.getLat();
          wbb.add(ShapeImporter.toWorld(lonLatAlt, g, gcs, scs));
        }
      }
    }
    catch (Throwable e)
    {
      log.warning(e);
    }

    return new Tuple2<C3DBoundingBox, CoordSys>(wbb, scs);
  }

  /**
   * Proposes a UTM scene coordinate system for the first usable coordinate
   * if the given one is not projected, else returns the given one.
   */
  public static CoordSys getSceneCSProposal(CoordSys gcs, List<OMGraphic> gs)
  {
    // A null or already projected system is returned unchanged.
    if (gcs != null && !gcs.isPCS())
    {
      CoordSys proposal = gcs;

      for (OMGraphic g : gs)
      {
        double[] latlon = null;
        if (g instanceof OMPoly)
          latlon = ((OMPoly) g).getCoordsXY();
        else if (g instanceof OMPoint)
          latlon = new double[] { ((OMPoint) g).getLon(),  ((OMPoint) g).getLat()};

        // Graphics with fewer than two coordinate values are skipped. If none is usable, the
        // geographic system itself is returned.
        if (latlon == null || latlon.length < 2) continue;
        // The UTM system is chosen from the first coordinate pair of the first usable graphic,
        // taken as longitude then latitude.
        proposal = CoordSysFactory.getUTM_CSforLonLat(latlon[0], latlon[1]);
        break;
      }
      return proposal;
    }
    return gcs;
  }
}
