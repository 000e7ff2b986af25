/*
 * Exports imported fixture layers and shapes to shapefiles in a temporary folder, once for every z
 * option. It reads the files back with OpenMap to check shape types, coordinates, z values, ring
 * direction and dBase columns. A blocked path must give result code 1.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.EsriMultipatch;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShpInputStream;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.talmetra.ceexport.AbstractExportContext;
import com.talmetra.ceexport.ExportSelection;
import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {
	/**
	 * Runs any runnable it gets at once, on the calling thread, with a monitor that ignores
	 * progress.
	 */
	private static final IRunnableContext AT_ONCE = (fork, cancelable, runnable) -> runnable.run(new NullProgressMonitor());

	/**
	 * JUnit makes a new instance for each test, so each test gets its own current model.
	 */
	private final CEModel model = Fixtures.newModel();
	@TempDir
	File dir;

	private static EsriGraphicList read(File shp) throws Exception {
		try (InputStream in = new FileInputStream(shp)) {
			return new ShpInputStream(in).getGeometry();
		}
	}

	private static void export(AbstractExportContext ctx, Object selected) throws Throwable {
		assertEquals(0, ctx.doExport(AT_ONCE, new ExportSelection(selected)).getCode());
	}

	/** @return twice the signed area of the x,y ring: negative when it runs clockwise. */
	private static double area(double[] xy) {
		double sum = 0;
		// Needs a closed ring, since only consecutive pairs are summed. For
		// (0,0),(0,1),(1,1),(1,0),(0,0) the terms are 0, -1, -1 and 0. The sum is -2: clockwise,
		// with area 1.
		for (int i = 0; i + 3 < xy.length; i += 2)
			sum += xy[i] * xy[i + 3] - xy[i + 2] * xy[i + 1];
		return sum;
	}

	@Test
	void graphExportWritesOneLinePerSegment() throws Throwable {
		CELayer layer = Fixtures.importFile(model, "roads").get(0);
		for (ShapefileGraphExportContext.ZOptionsType z : ShapefileGraphExportContext.ZOptionsType.values()) {
			ShapefileGraphExportContext ctx = new ShapefileGraphExportContext();
			// No extension is given; the .shp and .dbf read below carry the added extension.
			ctx.filename = new File(dir, "graph" + z).getPath();
			ctx.zOptionsType = z;
			export(ctx, layer);
			EsriGraphicList lines = read(new File(dir, "graph" + z + ".shp"));
			// ESRI shape type 3 is PolyLine and 13 is PolyLineZ.
			assertEquals(z == ShapefileGraphExportContext.ZOptionsType.NONE ? 3 : 13, lines.getType());
			DbfInputStream dbf;
			try (InputStream in = new FileInputStream(new File(dir, "graph" + z + ".dbf"))) {
				dbf = new DbfInputStream(in);
			}
			List<String> cols = Arrays.asList(dbf.getColumnNames());
			// Expects one line per street segment, with dBase record i belonging to line i.
			assertEquals(5, lines.size());
			boolean found = false;
			for (int i = 0; i < 5; i++) {
				OMPoly line = (OMPoly) lines.get(i);
				List<?> record = dbf.getRecords().get(i);
				// Finds the segment by its first x coordinate rather than by its position in the
				// file.
				if (line.getCoordsXY()[0] == 465100) {
					found = true;
					assertArrayEquals(new double[] { 465100, 5247000, 465200, 5247100 }, line.getCoordsXY(), 1e-3);
					if (z != ShapefileGraphExportContext.ZOptionsType.NONE)
						assertArrayEquals(new double[] { 401, 402 }, (double[]) line.getAttribute("SZA"), 1e-3);
					assertEquals(12.5, record.get(cols.indexOf("strtWdth")));
					assertEquals(2.0, record.get(cols.indexOf("lanes")));
					assertTrue(record.contains("Main Street"));
				}
			}
			assertTrue(found);
		}
	}

	@Test
	void shapeExportWritesRingsAndHoles() throws Throwable {
		Object lot = Fixtures.importFile(model, "parcels").get(0).getObjects().get(1);
		for (ShapefileShapeExportContext.ZOptionsType z : ShapefileShapeExportContext.ZOptionsType.values()) {
			ShapefileShapeExportContext ctx = new ShapefileShapeExportContext();
			ctx.filename = new File(dir, "shapes" + z + ".shp").getPath();
			ctx.zOptionsType = z;
			export(ctx, lot);
			EsriGraphicList shapes = read(new File(ctx.filename));
			// Indexed by the enum's ordinal: Polygon 5, PolygonZ 15 and MultiPatch 31. The
			// constants must keep this order.
			assertEquals(new int[] { 5, 15, 31 }[z.ordinal()], shapes.getType());
			assertEquals(1, shapes.size());
			OMGraphicList rings = (OMGraphicList) shapes.get(0);
			double[] outer = ((OMPoly) rings.get(0)).getCoordsXY();
			double[] hole = ((OMPoly) rings.get(1)).getCoordsXY();
			// Outer rings must run clockwise and holes counter-clockwise.
			assertTrue(area(outer) < 0 && area(hole) > 0);
			// Halved because area returns twice the area: 40000 square units for the outer ring
			// and 10000 for the hole.
			assertEquals(40000, -area(outer) / 2, 1e-3);
			assertEquals(10000, area(hole) / 2, 1e-3);
			if (z != ShapefileShapeExportContext.ZOptionsType.NONE)
				assertArrayEquals(new double[5], (double[]) rings.get(1).getAttribute("SZA"), 1e-3);
			if (z == ShapefileShapeExportContext.ZOptionsType.MULTIPATCH) {
				// MultiPatch part type 2 is an outer ring and 3 is an inner ring.
				assertEquals(2, ((EsriMultipatch) rings.get(0)).getMPType());
				assertEquals(3, ((EsriMultipatch) rings.get(1)).getMPType());
				// Extents list y before x: min y, min x, max y, max x.
				double[] box = { 5247000, 465200, 5247200, 465400 };
				assertArrayEquals(box, ((com.bbn.openmap.dataAccess.shape.EsriGraphic) rings).getExtents(), 1e-3);
				assertArrayEquals(box, shapes.getExtents(), 1e-3);
			}
		}
	}

	@Test
	void aFailedWriteReportsFailure() throws Throwable {
		File notAFolder = new File(dir, "notAFolder");
		// A plain file where a folder should be makes the writes fail, so both contexts must
		// report code 1 rather than throw.
		assertTrue(notAFolder.createNewFile());
		ShapefileGraphExportContext graph = new ShapefileGraphExportContext();
		graph.filename = new File(notAFolder, "graph").getPath();
		assertEquals(1, graph.doExport(AT_ONCE, new ExportSelection(Fixtures.importFile(model, "roads").get(0))).getCode());
		ShapefileShapeExportContext shapes = new ShapefileShapeExportContext();
		shapes.filename = new File(notAFolder, "shapes.shp").getPath();
		assertEquals(1, shapes.doExport(AT_ONCE, new ExportSelection(Fixtures.importFile(model, "parcels").get(0).getObjects().get(1))).getCode());
	}
}
