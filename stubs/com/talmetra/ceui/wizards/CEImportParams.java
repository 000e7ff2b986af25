// Stand-in for the host's import parameters: a map of what the import wizard collects.
package com.talmetra.ceui.wizards;

import com.talmetra.cemodel.IImportParams;
import com.talmetra.coords.CoordSys;

import java.util.HashMap;
import java.util.Map;

import org.corebounce.caf.FieldInfo;
import org.corebounce.caf.Flags;
import org.corebounce.collections.Tuple2;
import org.corebounce.io.XFile;
import org.corebounce.lib3d2.C3DBoundingBox;

public class CEImportParams extends HashMap<String, Object> implements IImportParams {
	private static final long serialVersionUID = 1L;
	private final Map<String, FieldInfo> fieldInfos = new HashMap<>();
	private XFile file;

	/**
	 * @param fileFlag
	 *       how the host's dialog asks for the file
	 * @param valueTypes
	 *       the types of the parameter values, which the host's dialog does not show
	 */
	public CEImportParams(Flags.Flag fileFlag, Class<?>[] valueTypes) {
		getFieldInfo("File").set(fileFlag, null);
	}

	/** @return the description of the named field, created on first use. */
	public FieldInfo getFieldInfo(String name) {
		return fieldInfos.computeIfAbsent(name, n -> new FieldInfo());
	}

	@Override
	public XFile getFile() {
		return file;
	}

	public void setFile(XFile file) {
		this.file = file;
	}

	/** @return the data's box in world coordinates and the scene system, or null where there is no data. */
	protected Tuple2<C3DBoundingBox, CoordSys> compBoundingBoxAndCoordSys() {
		return null;
	}

	@Override
	public Tuple2<C3DBoundingBox, CoordSys> getBoundingBoxAndCoordSys() {
		Tuple2<C3DBoundingBox, CoordSys> result = compBoundingBoxAndCoordSys();
		return result != null ? result : new Tuple2<>(new C3DBoundingBox(), (CoordSys) get("Coordinate System"));
	}
}
