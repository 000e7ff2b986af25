// Stand-in for OpenMap's EsriPolylineZ: a polyline whose z values are in the "SZA" attribute.
package com.bbn.openmap.dataAccess.shape;

/**
 * A polyline with z values (double[] attribute "SZA", one per vertex).
 */
public class EsriPolylineZ extends EsriPolyline {

	/** @param units ignored, kept for the call signature */
	public EsriPolylineZ(double[] coordsXY, int units) {
		super(coordsXY, units);
	}
}
