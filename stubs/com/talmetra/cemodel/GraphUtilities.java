// Stand-in for the host's graph helpers.
package com.talmetra.cemodel;

import com.talmetra.cestreet.CEStreetNode;
import com.talmetra.cestreet.CEStreetSegment;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class GraphUtilities {
	/** @return the nodes at the ends of the segments, each once. */
	public static Set<CEStreetNode> getNodes(Collection<CEStreetSegment> segments) {
		Set<CEStreetNode> nodes = new LinkedHashSet<>();
		for (CEStreetSegment s : segments) {
			nodes.add(s.getNode0());
			nodes.add(s.getNode1());
		}
		return nodes;
	}
}
