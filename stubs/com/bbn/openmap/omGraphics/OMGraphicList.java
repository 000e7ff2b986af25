// Stand-in for OpenMap's OMGraphicList: an ordered list of graphics that is itself a graphic.
package com.bbn.openmap.omGraphics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of graphics; lists may be nested.
 */
public class OMGraphicList extends OMGraphic implements Iterable<OMGraphic> {

	private final List<OMGraphic> graphics = new ArrayList<>();

	public void add(OMGraphic graphic) {
		graphics.add(graphic);
	}

	public OMGraphic get(int index) {
		return graphics.get(index);
	}

	public int size() {
		return graphics.size();
	}

	public boolean isEmpty() {
		return graphics.isEmpty();
	}

	@Override
	public Iterator<OMGraphic> iterator() {
		return graphics.iterator();
	}
}
