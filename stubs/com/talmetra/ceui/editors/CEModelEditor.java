// Stand-in for the host's scene editor: no editor is open here.
package com.talmetra.ceui.editors;

public class CEModelEditor {
	/** @return null: no editor is open here. */
	public static CEModelEditor getCurrentCEEditor(boolean activate) {
		return null;
	}
}
