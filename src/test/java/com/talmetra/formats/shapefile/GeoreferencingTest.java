/*
 * Checks the box and coordinate system the import parameters derive. A geographic file moves to
 * the UTM zone of its first coordinate, and a projected one keeps its own system and coordinates.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talmetra.coords.CoordSys;

import org.corebounce.collections.Tuple2;
import org.corebounce.lib3d2.C3DBoundingBox;
import org.junit.jupiter.api.Test;

class GeoreferencingTest {
	@Test
	void geographicFileIsPlacedInTheUtmZoneOfItsFirstCoordinate() throws Exception {
		Fixtures.newModel();
		Tuple2<C3DBoundingBox, CoordSys> r = Fixtures.params("geo_points", true).getBoundingBoxAndCoordSys();
		// Longitude 8.5 gives zone floor((8.5 + 180) / 6) + 1 = 32, and the positive latitude
		// gives the N zone.
		assertEquals("WGS 84 / UTM zone 32N (EPSG:32632)", r.right.getLabelAndCode());
		// (8.5, 47.4) and (8.52, 47.41) in UTM zone 32N
		assertArrayEquals(new double[] { 462271.9, 5249737.4, 0 }, r.left.getMin(), 0.5);
		assertArrayEquals(new double[] { 463787.9, 5250838.8, 0 }, r.left.getMax(), 0.5);
	}

	@Test
	void projectedFileKeepsItsSystemAndCoordinates() throws Exception {
		Fixtures.newModel();
		ShapeImportParameters p = Fixtures.params("pointz", true);
		Tuple2<C3DBoundingBox, CoordSys> r = p.getBoundingBoxAndCoordSys();
		// The very system object from the parameters is returned.
		assertSame(p.get("Coordinate System"), r.right);
		// Heights 410 to 430 stay in the box's z range.
		assertArrayEquals(new double[] { 465000, 5247000, 410 }, r.left.getMin(), 1e-6);
		assertArrayEquals(new double[] { 465200, 5247050, 430 }, r.left.getMax(), 1e-6);
	}
}
