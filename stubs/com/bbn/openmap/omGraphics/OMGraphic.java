// Stand-in for OpenMap's OMGraphic: the common base of drawable graphics.
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.omGraphics.geom.BasicGeometry;

/**
 * Base of points, polylines/polygons and lists of graphics.
 */
public abstract class OMGraphic extends BasicGeometry {
}
