// Stand-in for the host's shape: a face list in render coordinates, a name and a start rule.
package com.talmetra.cga;

import com.esri.prt.clients.ce.IDerivable;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.ICELayerObject;

import org.corebounce.lib3d2.buffers.IC3DGeometryContainer;
import org.corebounce.util.ArrayUtilities;

public class CESingleDerivableSource implements ICELayerObject, IDerivable, IC3DGeometryContainer {
	private final String name;
	private final float[] vertices;
	private final int[] indices;
	private final int[] counts;
	private final int[] holes;
	private String startRule;

	public CESingleDerivableSource(CEModel model, String name, float[] vertices, int[] indices, int[] counts, int[] holes) {
		this.name = name;
		this.vertices = vertices.clone();
		this.indices = indices.clone();
		this.counts = counts.clone();
		this.holes = holes == null ? new int[0] : holes.clone();
	}

	public CESingleDerivableSource(CEModel model, String name, float[] vertices, int[] indices, int[] counts) {
		this(model, name, vertices, indices, counts, null);
	}

	/** One face of all vertices in order. */
	public CESingleDerivableSource(CEModel model, String name, float[] vertices) {
		this(model, name, vertices, ArrayUtilities.countUp(vertices.length / 3), new int[] { vertices.length / 3 }, null);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getStartRule() {
		return startRule;
	}

	public void setStartRule(String startRule) {
		this.startRule = startRule;
	}

	@Override
	public IC3DGeometryContainer getGeometryContainer() {
		return this;
	}

	@Override
	public float[][] getVertexAttr() {
		return new float[][] { vertices };
	}

	@Override
	public int[][] getIndices() {
		return new int[][] { indices };
	}

	@Override
	public int[][] getFaces() {
		return new int[][] { counts, null, holes };
	}

	@Override
	public boolean hasHoles() {
		return holes.length > 0;
	}
}
