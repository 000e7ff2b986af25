// Stand-in for OpenMap's EsriMultipatch: one part of a multipatch record, with its part type.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.omGraphics.OMPoly;

/**
 * A multipatch part given as x,y pairs (z values in the "SZA" attribute). Part types: 0 triangle
 * strip, 1 triangle fan, 2 outer ring, 3 inner ring, 4 first ring, 5 ring.
 */
public class EsriMultipatch extends OMPoly implements EsriGraphic {

	private final int mpType;
	private double[] extents;

	/** Creates a ring: part type 3 (inner ring) when isHole, else 2 (outer ring). */
	public EsriMultipatch(double[] coordsXY, int units, boolean isHole) {
		this(coordsXY, units, isHole ? 3 : 2);
	}

	/** Creates a part of the given multipatch part type (0..5). */
	public EsriMultipatch(double[] coordsXY, int units, int mpType) {
		super(coordsXY);
		this.mpType = mpType;
	}

	/** Returns the multipatch part type (0..5). */
	public int getMPType() {
		return mpType;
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
