// Stand-in for OpenMap's EsriMultipatchList: a shape list of type 31 (multipatch parts).
package com.bbn.openmap.dataAccess.shape;

/**
 * A list of multipatch parts (shape type 31); also used for the parts of one multi-part record.
 */
public class EsriMultipatchList extends EsriGraphicList {

	public EsriMultipatchList() {
		super(31);
	}
}
