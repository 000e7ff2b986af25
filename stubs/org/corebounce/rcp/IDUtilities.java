// Stand-in for the host framework's plug-in id helper.
package org.corebounce.rcp;

public class IDUtilities {
	/** @return the plug-in id of the class: its package name. */
	public static String id(Class<?> cls) {
		return cls.getPackageName();
	}
}
