// Stand-in for OpenMap's EsriGraphicList: a list of shapes of one shapefile shape type.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMGraphicList;

/**
 * A list of shapes with a shapefile shape type (e.g. 5 for polygon) and optional extents
 * {minY, minX, maxY, maxX}.
 */
public class EsriGraphicList extends OMGraphicList implements EsriGraphic {

	private final int type;
	private double[] extents;

	/** Creates a list of the given shapefile shape type. */
	public EsriGraphicList(int type) {
		this.type = type;
	}

	/** Returns the shapefile shape type. */
	public int getType() {
		return type;
	}

	@Override
	public double[] getExtents() {
		return extents;
	}

	@Override
	public void setExtents(double[] extents) {
		this.extents = extents;
	}
}
