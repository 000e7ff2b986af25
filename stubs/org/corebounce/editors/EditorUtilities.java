// Stand-in for the host framework's editor helpers.
package org.corebounce.editors;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class EditorUtilities {
	/** @return the resource the editor shows. */
	public static IEditorInput getResource(IEditorPart editor) {
		return editor.getEditorInput();
	}
}
