// Stand-in for the host's rule helpers.
package com.talmetra.cga;

import com.esri.prt.clients.ce.IDerivable;
import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.ICELayerObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;

public class CGAUtilities {
	/** @return the derivables among the selection and in the selected layers. */
	public static IDerivable[] findDerivables(Object[] selection) {
		List<IDerivable> result = new ArrayList<>();
		for (Object o : selection) {
			if (o instanceof IDerivable d)
				result.add(d);
			else if (o instanceof CELayer layer)
				for (ICELayerObject lo : layer.getObjects())
					if (lo instanceof IDerivable d)
						result.add(d);
		}
		return result.toArray(new IDerivable[0]);
	}

	/** @return null: no editor is open here. */
	public static IEditorPart getActiveCEEditor(boolean activate) {
		return null;
	}
}
