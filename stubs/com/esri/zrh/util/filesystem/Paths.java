// Stand-in for the host's path helpers.
package com.esri.zrh.util.filesystem;

import java.nio.file.InvalidPathException;

public class Paths {
	/** Checks the syntax only: not empty, and a valid path. */
	public static boolean isValidPath(String path) {
		if (path == null || path.isEmpty())
			return false;
		try {
			java.nio.file.Paths.get(path);
			return true;
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
