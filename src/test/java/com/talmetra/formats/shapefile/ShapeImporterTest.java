/*
 * Imports fixture shapefiles into a fresh model and checks what each shape type becomes. Points
 * become small squares, polylines a street graph, and polygons and multipatches shapes with holes.
 * Measures become array attribute entries, and a record with non-finite coordinates adds no shape.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEObjectAttributeMap;
import com.talmetra.cemodel.attributes.AttributeStore;
import com.talmetra.cestreet.CEStreetLayer;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.cga.CESingleDerivableSource;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

class ShapeImporterTest {
	/**
	 * JUnit creates an instance per test, so each test imports into its own current model.
	 */
	private final CEModel model = Fixtures.newModel();

	private Map<String, Object> attrs(Object o) {
		return model.getAttributeMap().getAttributes((CESingleDerivableSource) o);
	}

	@Test
	void pointsBecomeSquareMarkersAtTheirHeight() throws Exception {
		List<? extends CELayer> layers = Fixtures.importFile(model, "pointz");
		assertEquals("Shapes pointz", layers.get(0).getLabel());
		assertEquals(3, layers.get(0).getObjects().size());
		CESingleDerivableSource marker = (CESingleDerivableSource) layers.get(0).getObjects().get(1);
		assertEquals("Shape", marker.getName());
		double[] w = Fixtures.world(model, marker.getVertexAttr()[0]);
		// Four corners of three coordinates each, all within 0.051 of the point and at its height
		// of 420.
		assertEquals(12, w.length);
		for (int i = 0; i < 4; i++) {
			assertEquals(465100, w[3 * i], 0.051);
			assertEquals(5247050, w[3 * i + 1], 0.051);
			assertEquals(420, w[3 * i + 2], 1e-3);
		}
		// SHAPE__ID is the record index, 1 for the second point; the Name value is also copied to
		// /ce/name.
		assertEquals(Map.of("SHAPE__ID", 1.0, "Name", "B", "/ce/name", "B", "height", 420.0), attrs(marker));
	}

	@Test
	void pointsKilometresFromTheOriginStayMarkers() throws Exception {
		List<?> markers = Fixtures.importFile(model, "trees").get(0).getObjects();
		assertEquals(4, markers.size());
		for (Object marker : markers) {
			assertEquals("Shape", ((CESingleDerivableSource) marker).getName());
			// None of the markers is tagged as a hole.
			assertFalse(attrs(marker).containsKey("isHole"));
		}
	}

	@Test
	void polylinesBecomeAGraph() throws Exception {
		// Street shape creation is off here, unlike in importFile.
		ShapeImportParameters params = Fixtures.params("roads", false);
		CEStreetLayer layer = (CEStreetLayer) new ShapeImporter().importLayers(model, params, new NullProgressMonitor()).get(0);
		assertEquals("Graph Network roads", layer.getLabel());
		// 3 vertices, then parts of 2 and 3 vertices
		List<CEStreetSegment> edges = layer.getEdges();
		assertEquals(5, edges.size());
		// Edges 0 and 1 come from the first polyline and edges 3 and 4 from the last part, so each
		// pair shares its middle node.
		assertSame(edges.get(0).getNode1(), edges.get(1).getNode0());
		assertSame(edges.get(3).getNode1(), edges.get(4).getNode0());
		assertArrayEquals(new double[] { 465100, 5247000, 401, 465200, 5247100, 402 },
				Fixtures.world(model, concat(edges.get(1).getNode0().getPosition(), edges.get(1).getNode1().getPosition())), 1e-3);
		CEObjectAttributeMap map = model.getAttributeMap();
		// The segment and its first node carry the same record attributes, with SHAPE__ID 0 for
		// the first record.
		for (Object o : new Object[] { edges.get(1), edges.get(1).getNode0() })
			assertEquals(Map.of("SHAPE__ID", 0.0, "NAME", "Main Street", "/ce/name", "Main Street", "streetWidth", 12.5, "lanes", 2.0),
					map.getAttributes((com.esri.prt.clients.ce.IAttributeObject) o));
		// Shape creation stays off on edges and nodes because the params turned it off.
		assertFalse(edges.get(2).isShapeCreationEnabled());
		assertFalse(edges.get(2).getNode0().isShapeCreationEnabled());
		assertEquals(CEStreetLayer.ShapeCreationMode.UNSPECIFIED, layer.getForceBlockShapeCreationMode());
	}

	private static float[] concat(float[] a, float[] b) {
		float[] r = new float[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	void polygonsBecomeShapesWithHolesAndRuleAttributes() throws Exception {
		List<Object> shapes = List.copyOf(Fixtures.importFile(model, "parcels").get(0).getObjects());
		assertEquals(2, shapes.size());
		CESingleDerivableSource lot = (CESingleDerivableSource) shapes.get(1);
		// faces[0] counts vertices per ring: an outer ring of 4 and a hole of 4. faces[2] groups
		// ring 0 with ring 1 and ends the group with -1.
		assertArrayEquals(new int[] { 4, 4 }, lot.getFaces()[0]);
		assertArrayEquals(new int[] { 0, 1, -1 }, lot.getFaces()[2]);
		// Values 12 to 14 are vertex 4, the first vertex of the hole.
		assertArrayEquals(new double[] { 465250, 5247050, 0 }, java.util.Arrays.copyOfRange(Fixtures.world(model, lot.getVertexAttr()[0]), 12, 15), 1e-3);
		assertEquals("Lot B", attrs(lot).get("/ce/name"));
		assertEquals("rules/lot.cga", attrs(lot).get("/ce/rule/ruleFile"));
		assertEquals("Park", attrs(lot).get("/ce/rule/startRule"));
		assertEquals(Boolean.FALSE, attrs(lot).get("public"));
		assertEquals(Boolean.TRUE, attrs(shapes.get(0)).get("public"));
		assertEquals(30000.0, attrs(lot).get("area"));

		CEObjectAttributeMap map = new CEObjectAttributeMap();
		// With the hole flag set, the name written to the fresh map gets a Hole suffix.
		ShapeImporter.tryAutoSetCEAttributes(lot, "name", "Pond", true, map);
		assertEquals("Pond Hole", map.get(lot, "/ce/name"));
	}

	@Test
	void multipatchRingAndStripBecomeOneShape() throws Exception {
		List<?> patches = Fixtures.importFile(model, "patch").get(0).getObjects();
		CESingleDerivableSource patch = (CESingleDerivableSource) patches.get(0);
		// One ring of 4 vertices, then three triangles from a strip of 5 vertices.
		assertArrayEquals(new int[] { 4, 3, 3, 3 }, patch.getFaces()[0]);
		// The ring's indices run in reverse, from 3 to 0. The strip's vertices 4 to 8 follow as
		// triangles 8 7 6, 6 7 5 and 6 5 4.
		assertArrayEquals(new int[] { 3, 2, 1, 0, 8, 7, 6, 6, 7, 5, 6, 5, 4 }, patch.getIndices()[0]);
		double[] w = Fixtures.world(model, patch.getVertexAttr()[0]);
		// Values 9 to 14 are vertex 3, the ring's last, and vertex 4, the strip's first.
		assertArrayEquals(new double[] { 465010, 5247000, 10, 465020, 5247000, 0 }, java.util.Arrays.copyOfRange(w, 9, 15), 1e-3);
		// Vertex 8, the strip's last.
		assertArrayEquals(new double[] { 465040, 5247000, 10 }, java.util.Arrays.copyOfRange(w, 24, 27), 1e-3);
		// an outer ring and its two inner rings form one group
		assertArrayEquals(new int[] { 0, 1, 2, -1 }, ((CESingleDerivableSource) patches.get(1)).getFaces()[2]);
	}

	@Test
	void polygonMeasuresBecomeMeasurementEntries() throws Exception {
		List<?> shapes = Fixtures.importFile(model, "polym").get(0).getObjects();
		// the origin moves to the centre of the file's box
		assertArrayEquals(new double[] { 465050, 5247050, 0 }, new double[] { model.getOrigin().getX(), model.getOrigin().getY(), model.getOrigin().getZ() });
		// Each shape has four measures per ring; the second shape's hole entries follow its ring's
		// entries at offsets 4 to 7.
		for (int j = 0; j < 4; j++) {
			assertEquals(j + 1.0, attrs(shapes.get(0)).get(AttributeStore.arrayEntry("MEASUREMENT", j)));
			// a ring and its hole: one entry per vertex of each, without the closing one
			assertEquals(j + 11.0, attrs(shapes.get(1)).get(AttributeStore.arrayEntry("MEASUREMENT", j)));
			assertEquals(j + 21.0, attrs(shapes.get(1)).get(AttributeStore.arrayEntry("MEASUREMENT", j + 4)));
		}
	}

	@Test
	void recordWithNonFiniteCoordinatesAddsNoShape() throws Exception {
		List<?> shapes = Fixtures.importFile(model, "badpoly").get(0).getObjects();
		// Only one shape remains, and it comes from record 0.
		assertEquals(1, shapes.size());
		assertEquals(0.0, attrs(shapes.get(0)).get("SHAPE__ID"));
	}
}
