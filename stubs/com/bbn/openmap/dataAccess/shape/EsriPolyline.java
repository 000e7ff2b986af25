// Stand-in for OpenMap's EsriPolyline: one polyline (part) of a shapefile record.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoly;

/**
 * A polyline given as x,y pairs.
 */
public class EsriPolyline extends OMPoly implements EsriGraphic {

	private double[] extents;

	/** @param units ignored, kept for the call signature */
	public EsriPolyline(double[] coordsXY, int units) {
		super(coordsXY);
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
