// Stand-in for the host's street graph layer: it holds segments and their nodes; the host's shape generation is not rebuilt.
package com.talmetra.cestreet;

import com.talmetra.cemodel.CELayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CEStreetLayer extends CELayer {
	public enum ShapeCreationMode {
		FORCE_ON, FORCE_OFF, UNSPECIFIED
	}

	private final List<CEStreetSegment> edges = new ArrayList<>();
	private ShapeCreationMode blockShapeCreationMode = ShapeCreationMode.UNSPECIFIED;

	public ShapeCreationMode getForceBlockShapeCreationMode() {
		return blockShapeCreationMode;
	}

	public void setForceBlockShapeCreationMode(ShapeCreationMode mode) {
		blockShapeCreationMode = mode;
	}

	/** Adds the segments and their nodes not yet held. */
	public void modify(Collection<CEStreetSegment> added, Collection<CEStreetSegment> removed, boolean undoable) {
		for (CEStreetSegment s : added) {
			edges.add(s);
			objects.add(s);
			for (CEStreetNode n : new CEStreetNode[] { s.getNode0(), s.getNode1() })
				if (!objects.contains(n))
					objects.add(n);
		}
	}

	public List<CEStreetSegment> getEdges() {
		return edges;
	}
}
