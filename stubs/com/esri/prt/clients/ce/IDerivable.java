// Stand-in for the host's interface of a shape that rules derive models from.
package com.esri.prt.clients.ce;

import org.corebounce.lib3d2.buffers.IC3DGeometryContainer;

public interface IDerivable extends IAttributeObject {
	IC3DGeometryContainer getGeometryContainer();
}
