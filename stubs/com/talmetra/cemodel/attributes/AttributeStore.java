// Stand-in for the host's attribute store: the keys of attribute array entries.
package com.talmetra.cemodel.attributes;

public class AttributeStore {
	private static final char FIRST_INDEX = '\ue100';
	private static final char END = '\ue0ff';

	/** @return the key of entry i of the named array: one private-use character for i, the name, then U+E0FF. */
	public static String arrayEntry(String name, int i) {
		return (char) (FIRST_INDEX + i) + name + END;
	}

	/** @return the index of the array entry the key names, or -1 if it names none. */
	public static int matchesAnyArrayEntry(String key) {
		if (key.length() < 2 || key.charAt(key.length() - 1) != END)
			return -1;
		int index = key.charAt(0) - FIRST_INDEX;
		return index >= 0 && key.charAt(0) <= '\uf8ff' ? index : -1;
	}
}
