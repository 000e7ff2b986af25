/*
 * Provides test helpers: a fresh current model, and import parameters filled from a fixture's
 * .shp, .dbf and .prj files. It also runs the shapefile importer on them and converts render
 * coordinates back to world ones.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShpInputStream;
import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.coords.CoordSysFactory;
import com.talmetra.coords.CoordSysUtilities;
import com.talmetra.coords.ToFromWorldDouble3D;
import com.talmetra.coords.ToFromWorldOffsetScale;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.corebounce.adapters.ICoordsFormatter;
import org.corebounce.io.XFile;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Reads the fixture shapefiles the way the wizard page does and imports them as the wizard does. */
final class Fixtures {
	static File file(String name) {
		// The path is relative, so tests must run with the project folder as working directory.
		return new File("src/test/resources/shp", name);
	}

	static CEModel newModel() {
		CEModel model = new CEModel();
		// The model is made current before it is returned, so code that looks up the current model
		// sees this one.
		CEModelProvider.getDefault().setCurrentModel(model);
		return model;
	}

	/** @return the params as the page and the wizard put them, with the given option values. */
	static ShapeImportParameters params(String base, boolean streetShapes) throws Exception {
		ShapeImportParameters p = new ShapeImportParameters();
		p.setFile(new XFile(file(base + ".shp")));
		try (InputStream in = new FileInputStream(file(base + ".shp"))) {
			p.put("Graphics List", new ShpInputStream(in).getGeometry());
		}
		try (InputStream in = new FileInputStream(file(base + ".dbf"))) {
			p.put("Attribute File", new DbfInputStream(in));
		}
		// The system is parsed from the .prj text; for a fixture without a .prj, Files.readString
		// throws an I/O exception here.
		p.put("Coordinate System", CoordSysFactory.getCoordinateSystem(CoordSysFactory.Format.ESRI_PRJ, Files.readString(file(base + ".prj").toPath())));
		// The bridge, simplify and cleanup tools and block shapes are switched off, with null
		// settings; only street shape creation follows the argument.
		p.put("Map Shape File Attributes", true);
		p.put("Run Generate Bridges Tool after Import", false);
		p.put("Run Simplify Graph Tool after Import", false);
		p.put("Run Graph Cleanup Tool after Import", false);
		p.put("Create Street/Intersection Shapes from Graph", streetShapes);
		p.put("Create Block/Lot Shapes from Graph", false);
		p.put("Generate Bridges Attributes", null);
		p.put("Simplify Graph Attributes", null);
		p.put("Cleanup Attributes", null);
		p.put("Function Code", "");
		return p;
	}

	/** @return the render xyz triples as world xyz triples of the model. */
	static double[] world(CEModel model, float[] render) {
		// Turns render floats into world doubles using a zero offset, the scene system's meters
		// factor and the model origin. Unlike the example host, it needs a scene system to be set
		// already.
		return (double[]) CoordSysUtilities.fromRender(new ToFromWorldOffsetScale(new ToFromWorldDouble3D(ICoordsFormatter.Orientation.RIGHT_HAND_ZUP), 0, 0, 0,
				model.getSceneCS().getToMeter()), model.getOrigin(), render);
	}

	static List<? extends CELayer> importFile(CEModel model, String base) throws Exception {
		// Always runs with street shape creation on; tests that need it off build their own
		// params.
		return new ShapeImporter().importLayers(model, params(base, true), new NullProgressMonitor());
	}
}
