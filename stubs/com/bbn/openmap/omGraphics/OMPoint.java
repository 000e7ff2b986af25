// Stand-in for OpenMap's OMPoint: a single location (lon = x, lat = y).
package com.bbn.openmap.omGraphics;

/**
 * A point; getLon() is x and getLat() is y.
 */
public class OMPoint extends OMGraphic {

	private final double lat;
	private final double lon;

	/** Creates a point at y = lat, x = lon. */
	public OMPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	/** Returns y. */
	public double getLat() {
		return lat;
	}

	/** Returns x. */
	public double getLon() {
		return lon;
	}
}
