// Stand-in for OpenMap's EsriPolygonList: a shape list of type 5 (polygons).
package com.bbn.openmap.dataAccess.shape;

/**
 * A list of polygons (shape type 5); also used for the parts of one multi-part record.
 */
public class EsriPolygonList extends EsriGraphicList {

	public EsriPolygonList() {
		super(5);
	}
}
