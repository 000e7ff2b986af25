// Stand-in for OpenMap's EsriPolygon: one polygon ring of a shapefile record.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoly;

/**
 * A polygon ring given as x,y pairs; holes are marked by isHole.
 */
public class EsriPolygon extends OMPoly implements EsriGraphic {

	private final boolean isHole;
	private double[] extents;

	/** @param units ignored, kept for the call signature */
	public EsriPolygon(double[] coordsXY, int units, boolean isHole) {
		super(coordsXY);
		this.isHole = isHole;
	}

	public boolean isHole() {
		return isHole;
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
