// Stand-in for OpenMap's EsriGraphic: the extents shared by ESRI shapes and shape lists.
package com.bbn.openmap.dataAccess.shape;

/**
 * A shape or shape list with a bounding box. Extents are {minY, minX, maxY, maxX}; null when
 * not set.
 */
public interface EsriGraphic {

	double[] getExtents();

	void setExtents(double[] extents);
}
