// Stand-in for the host framework's text helpers.
package org.corebounce.util;

public class TextUtilities {
	/** @return str without any of the characters in chars. */
	public static String remove(String str, String chars) {
		StringBuilder result = new StringBuilder(str.length());
		for (char c : str.toCharArray())
			if (chars.indexOf(c) < 0)
				result.append(c);
		return result.toString();
	}

	/** @return the name without its last extension, e.g. "roads.shp" gives "roads". */
	public static String stripFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String getFileNameWithoutExtension(String name) {
		return stripFileExtension(name);
	}
}
