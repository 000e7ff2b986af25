// Stand-in for the host's layer importer base; the host's graph cleanup, bridge and simplify tools are not rebuilt.
package com.talmetra.cestreet.wizards;

import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.IImportParams;
import com.talmetra.cestreet.CEStreetLayer;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.coords.CoordSys;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.corebounce.lib3d2.C3DBoundingBox;
import org.corebounce.lib3d2.trans.C3DOrigin;
import org.corebounce.math.Vector3D;
import org.corebounce.rcp.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class CEAbstractLayerImporterWithCleanup {
	protected static final String WOBBLE_MSG_SCENE_TOO_LARGE = "The data to import is too large to be represented in the scene.";
	protected static final String WOBBLE_MSG_GEOREF = "The data to import lies too far from the scene's origin.";
	private static final Log LOG = new Log("com.talmetra.cestreet");

	private final String typeLabel;

	protected CEAbstractLayerImporterWithCleanup(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	/** @return null: no images here. */
	public ImageDescriptor getImage() {
		return null;
	}

	public abstract String[] getExtensions();

	protected abstract List<? extends CELayer> internalImportLayers(CEModel model, IImportParams params, IProgressMonitor monitor) throws IOException;

	/** @return the layers the import added to the model; none where it returned null. */
	public List<? extends CELayer> importLayers(CEModel model, IImportParams params, IProgressMonitor monitor) throws IOException {
		List<? extends CELayer> layers = internalImportLayers(model, params, monitor);
		return layers == null ? Collections.emptyList() : layers;
	}

	/** @return the world box moved by the offset, relative to the model's origin; null for an empty box. */
	protected C3DBoundingBox computeNewModelBBox(CEModel model, Vector3D offset, C3DBoundingBox worldBox) {
		if (worldBox.isEmpty())
			return null;
		C3DOrigin<?> o = model.getOrigin();
		double[] min = worldBox.getMin();
		double[] max = worldBox.getMax();
		C3DBoundingBox result = new C3DBoundingBox();
		result.add(new double[] { min[0] + offset.x - o.getX(), min[1] + offset.y - o.getY(), min[2] + offset.z - o.getZ(),
				max[0] + offset.x - o.getX(), max[1] + offset.y - o.getY(), max[2] + offset.z - o.getZ() });
		return result;
	}

	/** Moves the origin to the box's centre (x and y; z stays 0) while the model holds no layers. */
	protected void adjustOrigin(CEModel model, C3DBoundingBox modelBox) {
		if (modelBox == null || !model.getLayers().isEmpty())
			return;
		C3DOrigin<?> o = model.getOrigin();
		double[] c = modelBox.getCenter();
		o.set(o.getX() + c[0], o.getY() + c[1], 0);
	}

	/** Sets the scene coordinate system where the scene has none. */
	protected void setCS(CEModel model, CoordSys cs) {
		if (!model.hasSceneCS())
			model.setSceneCS(cs);
	}

	protected void warnForImportFailure(String message) {
		LOG.severe(message);
	}

	/** The host's cleanup tool is not rebuilt: returns the segments as they are. */
	protected Collection<CEStreetSegment> graphCleanup(Collection<CEStreetSegment> segments, CEStreetLayer layer, CEModel model, IProgressMonitor monitor,
			IImportParams params) {
		return segments;
	}
}
