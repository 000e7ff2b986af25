// Stand-in for the host's interface of an object in a scene layer.
package com.talmetra.cemodel;

import com.esri.prt.clients.ce.IAttributeObject;

public interface ICELayerObject extends IAttributeObject {
	String getName();
}
