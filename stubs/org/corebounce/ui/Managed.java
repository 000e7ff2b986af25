// Stand-in for the host framework's holder of a widget that a page creates later.
package org.corebounce.ui;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class Managed<T> {
	private T value;

	public void set(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	/** Adds the listener to the held button. */
	public void addSelectionListener(SelectionListener listener) {
		((Button) value).addSelectionListener(listener);
	}
}
