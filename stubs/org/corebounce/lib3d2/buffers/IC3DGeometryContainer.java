// Stand-in for the host framework's geometry buffers: vertices, indices, faces and holes as DESIGN.md lays them out.
package org.corebounce.lib3d2.buffers;

public interface IC3DGeometryContainer {
	/** @return [0]: render xyz vertices. */
	float[][] getVertexAttr();

	/** @return [0]: vertex indices. */
	int[][] getIndices();

	/** @return [0]: the vertex count of each face; [2]: the hole groups. */
	int[][] getFaces();

	boolean hasHoles();
}
