// Stand-in for the host framework's geometry-buffer helpers.
package org.corebounce.lib3d2.buffers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.corebounce.math.GeometryUtilities;

public class IC3DGeometryContainerUtils {
	/** @return true when every hole face winds as its outer face does (seen from above), as the host stores holes. */
	public static boolean checkHoleWindings(IC3DGeometryContainer geom) {
		if (!geom.hasHoles())
			return true;
		HoleHelper helper = new HoleHelper(geom.getFaces()[2]);
		for (Map.Entry<Integer, List<Integer>> e : helper.holesOf.entrySet())
			for (int hole : e.getValue())
				if (Math.signum(area(geom, e.getKey())) != Math.signum(area(geom, hole)))
					return false;
		return true;
	}

	private static double area(IC3DGeometryContainer geom, int face) {
		int[] counts = geom.getFaces()[0];
		int offset = 0;
		for (int i = 0; i < face; i++)
			offset += counts[i];
		float[] v = geom.getVertexAttr()[0];
		float[] ring = new float[3 * counts[face]];
		for (int i = 0; i < counts[face]; i++)
			System.arraycopy(v, 3 * geom.getIndices()[0][offset + i], ring, 3 * i, 3);
		return GeometryUtilities.area3D(ring);
	}

	/** Reads hole groups: an outer face, its hole faces, then -1. */
	public static class HoleHelper {
		private final Map<Integer, List<Integer>> holesOf = new HashMap<>();
		private final List<Integer> inner = new ArrayList<>();

		public HoleHelper(int[] holes) {
			int outer = -1;
			for (int h : holes) {
				if (h == -1)
					outer = -1;
				else if (outer == -1)
					outer = h;
				else {
					holesOf.computeIfAbsent(outer, k -> new ArrayList<>()).add(h);
					inner.add(h);
				}
			}
		}

		public boolean isInner(int face) {
			return inner.contains(face);
		}

		public boolean hasHoles(int face) {
			return holesOf.containsKey(face);
		}

		/** @return the hole faces of the outer face. */
		public List<Integer> getUnfilledHoles(int face) {
			return holesOf.getOrDefault(face, List.of());
		}
	}
}
