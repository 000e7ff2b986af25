// Stand-in for the host's street graph segment: its two end nodes and a shape-creation flag.
package com.talmetra.cestreet;

import com.talmetra.cemodel.ICELayerObject;

public class CEStreetSegment implements ICELayerObject {
	private final String name;
	private final CEStreetNode node0;
	private final CEStreetNode node1;
	private boolean shapeCreation = true;

	public CEStreetSegment(String name, CEStreetNode node0, CEStreetNode node1) {
		this.name = name;
		this.node0 = node0;
		this.node1 = node1;
	}

	@Override
	public String getName() {
		return name;
	}

	public CEStreetNode getNode0() {
		return node0;
	}

	public CEStreetNode getNode1() {
		return node1;
	}

	public boolean isShapeCreationEnabled() {
		return shapeCreation;
	}

	void setShapeCreation(boolean enabled) {
		shapeCreation = enabled;
	}
}
