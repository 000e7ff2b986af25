/*
 * Holds the user's shapefile export settings, an output path defaulting to ce_export.shp in the
 * project's data folder and a 3D option, and runs the export. doExport takes the current model and
 * the derivables found in the selection, builds a ShapefileIShapeExporter with this context, and
 * runs it through the given runnable context. Cancellation or failure is reported as result 1 and
 * success as 0.
 */
package com.talmetra.formats.shapefile;

import com.esri.prt.clients.ce.IDerivable;
import com.esri.zrh.util.filesystem.Paths;
import com.talmetra.ceexport.AbstractExportContext;
import com.talmetra.ceexport.ExportResult;
import com.talmetra.ceexport.ExportSelection;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.ceui.editors.CEModelEditor;
import com.talmetra.cga.CGAUtilities;
import com.talmetra.cityengine.version.CEFolder;
import com.talmetra.lang.cga.CEProjectFolders;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.corebounce.caf.AdaptableField;
import org.corebounce.caf.Flags;
import org.corebounce.io.MIME;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

@SuppressWarnings("serial")
public class ShapefileShapeExportContext extends AbstractExportContext {

	@AdaptableField(prefix = "a00", name = "Filename", tooltip = "Path to the export location", flags = { Flags.Flag.FS_FILE_SAVE })
	public String filename = new File(CEProjectFolders.getFSFolder(CEFolder.DATA, CEModelEditor.getCurrentCEEditor(false), false),
			"ce_export.shp").getAbsolutePath();

	@AdaptableField(prefix = "a01", name = "3D Options")
	public ZOptionsType		zOptionsType	= ZOptionsType.NONE;

	/**
	 * toString supplies the label shown for each option; the exporter chooses its output shape
	 * type by comparing against these constants.
	 */
	public static enum ZOptionsType {
		NONE {
			@Override
			public String toString() {
				return "none";
			}
		},
		POLYGONZ {
			@Override
			public String toString() {
				return "PolygonZ";
			}
		},
		MULTIPATCH {
			@Override
			public String toString() {
				return "Multipatch";
			}
		};
	}

	private String	key	= "Defaults";

	public ShapefileShapeExportContext() {
		// Limits the file chooser for Filename to the extensions registered for the
		// application/shp MIME type.
		getFieldInfo("Filename").set(Flags.Flag.FS_FILE_SAVE, MIME.getExtensionsForWithoutDot("application/shp"));
	}

	@Override
	public boolean validate(IWizardPage page) {
		// The page is accepted whenever the filename is a valid path; the 3D option needs no
		// check.
		return Paths.isValidPath(filename);
	}

	@Override
	public ShapefileShapeExportContext clone() {
		return (ShapefileShapeExportContext) super.clone();
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public ExportResult doExport(IRunnableContext context, ExportSelection selection) throws Throwable {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		assert model != null;
		IDerivable[] derivables = CGAUtilities.findDerivables(selection.toArray());
		final ShapefileIShapeExporter exporter = new ShapefileIShapeExporter(this, model, derivables);
		IRunnableWithProgress operation = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					// Errors inside run are logged there and passed on; an IOException reaches the
					// context as an InvocationTargetException, so the result reports failure.
					exporter.run(monitor);
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// Runs the exporter in a forked thread and allows cancelling, following the JFace
			// run(fork, cancelable, runnable) contract.
			context.run(true, true, operation);
		} catch (InterruptedException e) {
			// Cancellation and failure both yield result 1; a failure is also logged with its
			// underlying exception.
			return new ExportResult(1);
		} catch (InvocationTargetException e) {
			LOG.severe("Export: could not start the export process.", e.getTargetException());
			return new ExportResult(1);
		}
		return new ExportResult(0);
	}

	@Override
	public boolean matchesScript(String ID, String label) {
		// Only the ID decides the match; label is ignored.
		return ID.equals("com.talmetra.formats.shapefile");
	}

}
