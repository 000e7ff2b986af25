// Stand-in for OpenMap's EsriPolylineZList: a shape list of type 13 (polylines with z).
package com.bbn.openmap.dataAccess.shape;

/**
 * A list of polylines with z (shape type 13); also used for the parts of one multi-part record.
 */
public class EsriPolylineZList extends EsriGraphicList {

	public EsriPolylineZList() {
		super(13);
	}
}
