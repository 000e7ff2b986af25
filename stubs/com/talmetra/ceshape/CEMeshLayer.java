// Stand-in for the host's shapes layer: it holds the shapes added to it.
package com.talmetra.ceshape;

import com.talmetra.cemodel.CELayer;
import com.talmetra.cga.CESingleDerivableSource;

import java.util.Collection;

public class CEMeshLayer extends CELayer {
	public static final String LOT_STANDARD_NAME = "Shapes";

	public CEMeshLayer(String name) {
		setLabel(name);
	}

	/** Adds the shapes. */
	public void modify(Collection<CESingleDerivableSource> added, Collection<CESingleDerivableSource> removed, boolean undoable) {
		objects.addAll(added);
	}
}
