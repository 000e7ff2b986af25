/*
 * Opens the import wizard on copies of the roads fixture in a temporary folder, with chosen
 * companion files beside it. It checks the page's messages, coordinate system label, option
 * buttons and completeness. One test finishes the wizard and checks the layer added to the current
 * model.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cestreet.CEStreetLayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.corebounce.io.XFile;
import org.corebounce.ui.Managed;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the import wizard in a real WizardDialog, as the host opens it. */
class ShapeImportWizardTest {
	@TempDir
	Path dir;
	private CEModel model;
	private Display display;
	/**
	 * Kept so tearDown can close a dialog that a test left open.
	 */
	private Dialog dialog;

	/** Makes finishPressed callable. */
	private static class Dialog extends WizardDialog {
		Dialog(Shell shell, ShapeImportWizard wizard) {
			super(shell, wizard);
		}

		void finish() {
			finishPressed();
		}
	}

	@BeforeEach
	void setUp() {
		model = new CEModel();
		CEModelProvider.getDefault().setCurrentModel(model);
		// Each test gets a new Display, which tearDown disposes.
		display = new Display();
	}

	@AfterEach
	void tearDown() {
		try {
			// The dialog is null when a test failed before opening it; the display is disposed
			// even if closing throws.
			if (dialog != null && dialog.getShell() != null)
				dialog.close();
		} finally {
			display.dispose();
		}
	}

	/** @return the import page of a dialog on roads.shp with the given companions copied beside it. */
	private ShapeImportWizardPage open(boolean emptyShp, String... companions) throws Exception {
		Path shp = dir.resolve("roads.shp");
		// Creates a zero-byte .shp for the empty-file test; otherwise the roads fixture is copied.
		if (emptyShp)
			Files.createFile(shp);
		else
			Files.copy(Fixtures.file("roads.shp").toPath(), shp);
		// Only the named companions are copied, so each missing one can be tested.
		for (String ext : companions)
			Files.copy(Fixtures.file("roads." + ext).toPath(), dir.resolve("roads." + ext));
		ShapeImportWizard wizard = new ShapeImportWizard();
		wizard.getParams().setFile(new XFile(shp.toFile()));
		dialog = new Dialog(new Shell(display), wizard);
		// create builds the pages without blocking. The loop then dispatches queued events until
		// none remain, so the page has read the file before any assertion.
		dialog.create();
		while (display.readAndDispatch()) {
		}
		return (ShapeImportWizardPage) dialog.getCurrentPage();
	}

	/** Types the file into the page's file field, as a user does. */
	private void choose(ShapeImportWizardPage page, Path shp) {
		// Sets the text of every Text directly under the page's control, then lets the page react
		// before returning.
		for (Control c : ((Composite) page.getControl()).getChildren())
			if (c instanceof Text text)
				text.setText(shp.toAbsolutePath().toString());
		while (display.readAndDispatch()) {
		}
	}

	private static List<Managed<Button>> options(ShapeImportWizardPage page) {
		// The five option buttons; the tests expect them enabled only for a readable file.
		return List.of(page.heightUI, page.curvesUI, page.cleanupUI, page.streetShapeCreationUI, page.blockShapeCreationUI);
	}

	@Test
	void importsRoadsAsAGraph() throws Exception {
		ShapeImportWizardPage page = open(false, "shx", "dbf", "prj");
		assertNull(page.getErrorMessage());
		// The roads file holds PolylineZ records, so it is imported as a graph.
		assertEquals("Shape type polylineZ: importing graph.", page.getMessage());
		assertTrue(page.coordSysUI.get().getText().contains("EPSG:32632"), page.coordSysUI.get().getText());
		options(page).forEach(o -> assertTrue(o.get().getEnabled()));
		assertTrue(page.isPageComplete());
		// Finish must import one street layer holding the five segments.
		dialog.finish();
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals(1, model.getLayers().size());
		assertEquals(5, ((CEStreetLayer) model.getLayers().get(0)).getEdges().size());
	}

	@Test
	void anotherFileIsReadAnew() throws Exception {
		ShapeImportWizardPage page = open(false, "shx", "dbf", "prj");
		// A geographic file switches the shown system to EPSG:4326.
		choose(page, Fixtures.file("geo_points.shp").toPath());
		assertTrue(page.coordSysUI.get().getText().contains("EPSG:4326"), page.coordSysUI.get().getText());
		// the scene's system is the picker's default, so only the missing .dbf keeps the page incomplete
		model.setSceneCS(page.coordSys);
		// trees.shp is copied alone, without its .dbf.
		choose(page, Files.copy(Fixtures.file("trees.shp").toPath(), dir.resolve("trees.shp")));
		assertEquals("Could not read .dbf companion file.", page.getErrorMessage());
		assertFalse(page.isPageComplete());
	}

	@Test
	void reportsAMissingDbf() throws Exception {
		ShapeImportWizardPage page = open(false, "shx", "prj");
		assertEquals("Could not read .dbf companion file.", page.getErrorMessage());
		// All options stay disabled while the file cannot be read.
		options(page).forEach(o -> assertFalse(o.get().getEnabled()));
		assertFalse(page.isPageComplete());
	}

	@Test
	void reportsAnEmptyShp() throws Exception {
		ShapeImportWizardPage page = open(true, "dbf", "prj");
		assertEquals("Could not open file, file may be empty.", page.getErrorMessage());
		options(page).forEach(o -> assertFalse(o.get().getEnabled()));
		assertFalse(page.isPageComplete());
	}

	@Test
	void needsACoordinateSystem() throws Exception {
		ShapeImportWizardPage page = open(false, "shx", "dbf");
		// Without a .prj no system is known. This is reported as a message, not an error, yet the
		// page stays incomplete.
		assertEquals("No coordinate system set, cannot import.", page.getMessage());
		assertEquals("Coordinate System: not set", page.coordSysUI.get().getText());
		assertFalse(page.isPageComplete());
	}
}
