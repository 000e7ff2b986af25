// Stand-in for the host's import-page helpers: the check buttons of the graph import options.
package com.talmetra.ceui.wizards;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LayerImportUtilities {
	public static Button createHeightFixerButton(Composite container) {
		return createButton(container, "Run Generate Bridges Tool after Import", false);
	}

	public static Button createCurveFixerButton(Composite container) {
		return createButton(container, "Run Simplify Graph Tool after Import", false);
	}

	public static Button createGraphCleanupButton(Composite container) {
		return createButton(container, "Run Graph Cleanup Tool after Import", false);
	}

	public static Button createStreetShapeCreationButton(Composite container) {
		return createButton(container, "Create Street/Intersection Shapes from Graph", true);
	}

	public static Button createBlockShapeCreationButton(Composite container) {
		return createButton(container, "Create Block/Lot Shapes from Graph", false);
	}

	/** @return a check button spanning the page's 3 columns. */
	private static Button createButton(Composite container, String label, boolean checked) {
		Button b = new Button(container, SWT.CHECK);
		b.setText(label);
		b.setSelection(checked);
		b.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		return b;
	}
}
