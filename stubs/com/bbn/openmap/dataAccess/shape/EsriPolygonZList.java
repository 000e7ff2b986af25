// Stand-in for OpenMap's EsriPolygonZList: a shape list of type 15 (polygons with z).
package com.bbn.openmap.dataAccess.shape;

/**
 * A list of polygons with z (shape type 15); also used for the parts of one multi-part record.
 */
public class EsriPolygonZList extends EsriGraphicList {

	public EsriPolygonZList() {
		super(15);
	}
}
