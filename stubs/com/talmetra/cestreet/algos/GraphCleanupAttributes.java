// Stand-in for the settings of the host's graph cleanup tool, which is not rebuilt.
package com.talmetra.cestreet.algos;

import java.io.Serializable;

public class GraphCleanupAttributes implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final float DEFAULT_SNAPPING_H_DIST = 10f;
	public static final float DEFAULT_MERGING_V_DIST = 10f;

	public GraphCleanupAttributes(boolean a, boolean b, float snappingHDist, float snappingFactor, boolean c, float mergingVDist, float mergingFactor, boolean d) {
		// The cleanup tool that would read these is not rebuilt.
	}
}
