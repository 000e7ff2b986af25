// Stand-in for the host framework's geometry helpers.
package org.corebounce.math;

public class GeometryUtilities {
	/**
	 * @return the signed area of the ring of render xyz vertices projected on the x/z plane, positive when it runs
	 *         counter-clockwise seen from above.
	 */
	public static float area3D(float[] xyz) {
		int n = xyz.length / 3;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			sum += (double) xyz[3 * i + 2] * xyz[3 * j] - (double) xyz[3 * i] * xyz[3 * j + 2];
		}
		return (float) (0.5 * sum);
	}
}
