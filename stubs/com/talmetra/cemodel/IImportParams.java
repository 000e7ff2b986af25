// Stand-in for the host's interface of an importer's parameters.
package com.talmetra.cemodel;

import com.talmetra.coords.CoordSys;

import java.util.Set;

import org.corebounce.collections.Tuple2;
import org.corebounce.io.XFile;
import org.corebounce.lib3d2.C3DBoundingBox;

public interface IImportParams {
	Set<String> keySet();

	Object get(Object key);

	XFile getFile();

	Tuple2<C3DBoundingBox, CoordSys> getBoundingBoxAndCoordSys();
}
