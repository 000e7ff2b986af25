// Stand-in for the host's street graph node: a render position and a shape-creation flag.
package com.talmetra.cestreet;

import com.talmetra.cemodel.ICELayerObject;

public class CEStreetNode implements ICELayerObject {
	private final String name;
	private final float[] position;
	private boolean shapeCreation = true;

	public CEStreetNode(String name, float[] position) {
		this.name = name;
		this.position = position;
	}

	@Override
	public String getName() {
		return name;
	}

	/** @return the render position x, y, z. */
	public float[] getPosition() {
		return position;
	}

	public boolean isShapeCreationEnabled() {
		return shapeCreation;
	}

	void setShapeCreation(boolean enabled) {
		shapeCreation = enabled;
	}
}
