// Stand-in for the host's scene layer: a label and the objects it holds.
package com.talmetra.cemodel;

import java.util.ArrayList;
import java.util.List;

public class CELayer {
	private String label;
	protected final List<ICELayerObject> objects = new ArrayList<>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<ICELayerObject> getObjects() {
		return objects;
	}
}
