// Stand-in for OpenMap's EsriPolylineList: a shape list of type 3 (polylines).
package com.bbn.openmap.dataAccess.shape;

/**
 * A list of polylines (shape type 3); also used for the parts of one multi-part record.
 */
public class EsriPolylineList extends EsriGraphicList {

	public EsriPolylineList() {
		super(3);
	}
}
