// Stand-in for OpenMap's EsriPolygonZ: a polygon ring whose z values are in the "SZA" attribute.
package com.bbn.openmap.dataAccess.shape;

/**
 * A polygon ring with z values (double[] attribute "SZA", one per vertex).
 */
public class EsriPolygonZ extends EsriPolygon {

	/** @param units ignored, kept for the call signature */
	public EsriPolygonZ(double[] coordsXY, int units, boolean isHole) {
		super(coordsXY, units, isHole);
	}
}
