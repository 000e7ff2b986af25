/*
 * Saves a host context's projection under a key, loads it back, and checks that loading an unknown
 * key keeps the current value. Also checks the two shapefile contexts' shared default file,
 * filename validation and script matching by plug-in ID.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmetra.ceexport.ExportResult;
import com.talmetra.ceexport.ExportSelection;

import java.io.File;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.IWizardPage;
import org.junit.jupiter.api.Test;

class ExportSettingsTest {
	/** An export context as the host's exporters extend it. */
	static class HostExportContext extends ProjectionExportContext {
		private static final long serialVersionUID = 1L;

		HostExportContext() {
			// Unlike the example host, which passes null, this context is built with an output
			// name.
			super("out");
		}

		@Override
		public boolean validate(IWizardPage page) {
			return true;
		}

		@Override
		public ExportResult doExport(IRunnableContext context, ExportSelection selection) {
			return new ExportResult(0);
		}

		@Override
		public boolean matchesScript(String id, String label) {
			return false;
		}
	}

	@Test
	void projectionIsSavedAndLoadedInTheScene() {
		Fixtures.newModel();
		HostExportContext saved = new HostExportContext();
		saved.projection = "UTM";
		saved.save("a");
		assertEquals("UTM", new HostExportContext().load("a").projection);
		HostExportContext other = new HostExportContext();
		other.projection = "kept";
		// Nothing was saved under b, so load leaves the projection set before the call.
		assertEquals("kept", other.load("b").projection);
	}

	@Test
	void shapefileContextDefaultsAndChecks() {
		// Both contexts default to data/ce_export.shp under the working directory.
		String dataDefault = new File(System.getProperty("user.dir"), "data/ce_export.shp").getAbsolutePath();
		ShapefileGraphExportContext graph = new ShapefileGraphExportContext();
		ShapefileShapeExportContext shapes = new ShapefileShapeExportContext();
		assertEquals(dataDefault, graph.getFileName());
		assertEquals(dataDefault, shapes.filename);
		graph.filename = "roads";
		// getFileName adds the .shp extension that roads lacks; the default already ends in it.
		assertEquals("roads.shp", graph.getFileName());
		shapes.filename = "";
		assertFalse(shapes.validate(null));
		for (boolean graphContext : new boolean[] { true, false }) {
			// Only the plug-in's own ID matches; the label is empty in both calls.
			assertTrue(graphContext ? graph.matchesScript(Activator.ID, "") : shapes.matchesScript(Activator.ID, ""));
			assertFalse(graphContext ? graph.matchesScript("com.talmetra.formats.obj", "") : shapes.matchesScript("com.talmetra.formats.obj", ""));
		}
	}
}
