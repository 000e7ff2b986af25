// Stand-in for the host's project folder kinds.
package com.talmetra.cityengine.version;

public enum CEFolder {
	DATA("data"), MODELS("models");

	public final String folderName;

	CEFolder(String folderName) {
		this.folderName = folderName;
	}
}
