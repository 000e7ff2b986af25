// Stand-in for the host's attribute helpers.
package com.talmetra.cemodel.attributes;

import com.esri.lang.cga.CGABackendInfo;
import com.esri.prt.clients.ce.IAttributeObject;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEObjectAttributeMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class AttributeUtilities {
	/**
	 * Sorts each object's attribute keys by value type into the three sets. Both flags are set at every call;
	 * this stand-in takes every key.
	 */
	public static void addKeys(Collection<? extends IAttributeObject> objs, CEObjectAttributeMap attrs, boolean withArrays, boolean withHidden,
			Set<String> stringKeys, Set<String> doubleKeys, Set<String> boolKeys) {
		for (IAttributeObject o : objs)
			for (Map.Entry<String, Object> e : attrs.getAttributes(o).entrySet()) {
				if (e.getValue() instanceof String)
					stringKeys.add(e.getKey());
				else if (e.getValue() instanceof Double)
					doubleKeys.add(e.getKey());
				else if (e.getValue() instanceof Boolean)
					boolKeys.add(e.getKey());
			}
	}

	/** @return the longest string value of each key over the objects, in the keys' iteration order, at least 1. */
	public static int[] compMaxStringLengths(Set<String> keys, Collection<? extends IAttributeObject> objs, CEModel model) {
		int[] result = new int[keys.size()];
		int i = 0;
		for (String key : keys) {
			result[i] = 1;
			for (IAttributeObject o : objs)
				if (model.getAttributeMap().get(o, key) instanceof String s)
					result[i] = Math.max(result[i], s.length());
			i++;
		}
		return result;
	}

	/**
	 * @return the object's value of the key as the type, or where it has none (or one of another type) "\ue000" for STR,
	 *         Double.NaN for FLOAT, Boolean.FALSE for BOOL.
	 */
	public static Object getValueWithLegacyArrayKeysSupport(IAttributeObject obj, String key, CGABackendInfo.Type type, CEModel model) {
		Object value = model.getAttributeMap().get(obj, key);
		switch (type) {
		case STR:
			return value instanceof String ? value : "\ue000";
		case FLOAT:
			return value instanceof Double ? value : Double.NaN;
		default:
			return value instanceof Boolean ? value : Boolean.FALSE;
		}
	}
}
