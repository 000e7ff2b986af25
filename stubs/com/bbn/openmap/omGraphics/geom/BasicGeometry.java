// Stand-in for OpenMap's BasicGeometry: attribute map and application object of a geometry.
package com.bbn.openmap.omGraphics.geom;

import com.bbn.openmap.omGraphics.OMGeometry;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of all graphics: holds the attributes and an application object.
 */
public abstract class BasicGeometry implements OMGeometry {

	private Map<Object, Object> attributes = new HashMap<>();
	private Object appObject;

	@Override
	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	@Override
	public void putAttribute(Object key, Object value) {
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, value);
	}

	/** Replaces all attributes with a copy of the given map (null clears them). */
	public void setAttributes(Map<?, ?> attrs) {
		attributes = attrs == null ? new HashMap<>() : new HashMap<>(attrs);
	}

	public void setAppObject(Object obj) {
		appObject = obj;
	}

	public Object getAppObject() {
		return appObject;
	}
}
