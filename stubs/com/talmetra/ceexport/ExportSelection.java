// Stand-in for the host's export selection: the selected objects.
package com.talmetra.ceexport;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ExportSelection implements Iterable<Object> {
	private final List<Object> selected;

	public ExportSelection(Object... selected) {
		this.selected = Arrays.asList(selected);
	}

	@Override
	public Iterator<Object> iterator() {
		return selected.iterator();
	}

	public Object[] toArray() {
		return selected.toArray();
	}
}
