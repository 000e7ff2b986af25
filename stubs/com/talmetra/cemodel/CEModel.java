// Stand-in for the host's scene: layers, scene coordinate system, origin, attributes and stored settings, in memory.
package com.talmetra.cemodel;

import com.talmetra.coords.CoordSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.corebounce.lib3d2.trans.C3DOrigin;

public class CEModel {
	private final List<CELayer> layers = new ArrayList<>();
	private final CEObjectAttributeMap attributeMap = new CEObjectAttributeMap();
	private final C3DOrigin<?> origin = new C3DOrigin<>();
	private final Map<String, Map<String, Object>> settings = new HashMap<>();
	private CoordSys sceneCS;

	public static class UserDoesntWantACoordinateSystemException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** The host asks the user with a dialog, which is not rebuilt here: the proposal is accepted. */
	public static CoordSys getSceneCoordSysFromDialog(CoordSys proposal) {
		return proposal;
	}

	public List<CELayer> getLayers() {
		return layers;
	}

	public void addLayer(CELayer layer) {
		layers.add(layer);
	}

	public CEObjectAttributeMap getAttributeMap() {
		return attributeMap;
	}

	public C3DOrigin<?> getOrigin() {
		return origin;
	}

	public boolean hasSceneCS() {
		return sceneCS != null;
	}

	public CoordSys getSceneCS() {
		return sceneCS;
	}

	/** @return the scene coordinate system, or the default where the scene has none. */
	public CoordSys getSceneCS(CoordSys defaultCS) {
		return sceneCS != null ? sceneCS : defaultCS;
	}

	public void setSceneCS(CoordSys cs) {
		sceneCS = cs;
	}

	/** @return the settings stored under the key, created empty when absent and create is set, else null. */
	public Map<String, Object> getSettings(String key, boolean create) {
		return create ? settings.computeIfAbsent(key, k -> new HashMap<>()) : settings.get(key);
	}
}
