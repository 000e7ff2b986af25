// Stand-in for the host framework's workbench helpers.
package org.corebounce.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WorkbenchUtilities {
	/** @return the active shell of the current thread's display, or null. */
	public static Shell getActiveShell(boolean create) {
		Display display = Display.getCurrent();
		return display == null ? null : display.getActiveShell();
	}
}
