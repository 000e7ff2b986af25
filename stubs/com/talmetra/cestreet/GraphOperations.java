// Stand-in for the host's graph operations.
package com.talmetra.cestreet;

import com.talmetra.cemodel.CEModel;

import java.util.Arrays;

public class GraphOperations {
	/** @return a new node at the render position coords[pos..pos+2]. */
	public static CEStreetNode createNode(CEModel model, float[] coords, int pos, String name) {
		return new CEStreetNode(name, Arrays.copyOfRange(coords, pos, pos + 3));
	}

	/** The host also gives the segment its default road type, which is not rebuilt here. */
	public static CEStreetSegment createSegmentAndAddRoadType(CEModel model, CEStreetNode source, CEStreetNode target, String name) {
		return new CEStreetSegment(name, source, target);
	}

	public static void enableShapeCreation(CEStreetNode node, boolean enabled) {
		node.setShapeCreation(enabled);
	}

	public static void enableShapeCreation(CEStreetSegment segment, boolean enabled) {
		segment.setShapeCreation(enabled);
	}
}
