// Stand-in for the host's provider of the current scene, which the host sets.
package com.talmetra.cemodel;

public class CEModelProvider {
	private static final CEModelProvider DEFAULT = new CEModelProvider();
	private volatile CEModel currentModel;

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	public CEModel getCurrentModel() {
		return currentModel;
	}

	public void setCurrentModel(CEModel model) {
		currentModel = model;
	}
}
