// Stand-in for OpenMap's OMPoly: a polyline or polygon given as x,y coordinate pairs.
package com.bbn.openmap.omGraphics;

/**
 * A polyline or polygon; the coordinates are interleaved x,y pairs.
 */
public class OMPoly extends OMGraphic {

	private double[] coordsXY;

	public OMPoly(double[] coordsXY) {
		this.coordsXY = coordsXY;
	}

	/** Returns the interleaved x,y pairs (the array itself, not a copy). */
	public double[] getCoordsXY() {
		return coordsXY;
	}

	/** Replaces the coordinates with the given interleaved x,y pairs. */
	public void setLocation(double[] coordsXY) {
		this.coordsXY = coordsXY;
	}
}
