// Stand-in for the host framework's shared empty arrays.
package org.corebounce.util;

public class ClassUtilities {
	public static final double[] EMPTY_doubleA = new double[0];
}
