// Stand-in for OpenMap's OMGeometry: a geometry that carries keyed attributes.
package com.bbn.openmap.omGraphics;

/**
 * A geometry with a map of attributes (e.g. "SHAPE_INDEX_ATTRIBUTE", "SZA", "SMA").
 */
public interface OMGeometry {

	/** Returns the attribute stored under key, or null. */
	Object getAttribute(Object key);

	/** Stores value under key; a null value removes the attribute. */
	void putAttribute(Object key, Object value);
}
