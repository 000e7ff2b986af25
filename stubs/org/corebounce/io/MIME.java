// Stand-in for the host framework's MIME type registry.
package org.corebounce.io;

import java.util.Map;

public class MIME {
	private static final Map<String, String[]> EXTENSIONS = Map.of("application/shp", new String[] { "shp" });

	/** @return the file extensions registered for the MIME type, without dot; none for an unknown type. */
	public static String[] getExtensionsForWithoutDot(String mimeType) {
		return EXTENSIONS.getOrDefault(mimeType, new String[0]).clone();
	}
}
