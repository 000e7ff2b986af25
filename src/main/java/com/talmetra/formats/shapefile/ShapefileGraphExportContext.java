/*
 * Export settings and driver for writing street segments to a shapefile. The filename and
 * zOptionsType fields are annotated as adaptable fields. createFields points the filename at the
 * active editor's models folder and model name. doExport gathers the street segments from the
 * selection into one identity set, adding all edges of any selected street layer. It then runs a
 * ShapefileGraphExporter in the given runnable context and maps the outcome to ExportResult 0 on
 * success and 1 on cancellation or failure.
 */
package com.talmetra.formats.shapefile;

import com.esri.zrh.util.filesystem.Paths;
import com.talmetra.ceexport.AbstractExportContext;
import com.talmetra.ceexport.ExportResult;
import com.talmetra.ceexport.ExportSelection;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cestreet.CEStreetLayer;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.ceui.editors.CEModelEditor;
import com.talmetra.cga.CGAUtilities;
import com.talmetra.cityengine.version.CEFolder;
import com.talmetra.coords.ProjectionException;
import com.talmetra.lang.cga.CEProjectFolders;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.corebounce.caf.AdaptableField;
import org.corebounce.caf.Flags;
import org.corebounce.collections.IdentityHashSet;
import org.corebounce.editors.EditorUtilities;
import org.corebounce.io.MIME;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorPart;

public class ShapefileGraphExportContext extends AbstractExportContext {
	/**
	 * The supported types of ZOptions export.
	 */
	public enum ZOptionsType {
		/**
		 * toString supplies the label shown for each option instead of the constant name.
		 */
		NONE {
			@Override
			public String toString() {
				return "none";
			}
		},
		POLYLINEZ {
			@Override
			public String toString() {
				return "PolylineZ";
			}
		}
	}

	private static final String EXT = ".shp";

	@AdaptableField(name = "Filename", prefix = "00", tooltip = "Path to the export location.", flags = Flags.Flag.FS_FILE_SAVE)
	public String filename = new File(CEProjectFolders.getFSFolder(CEFolder.DATA, CEModelEditor.getCurrentCEEditor(false), false), "ce_export" + EXT).getAbsolutePath();

	@AdaptableField(name = "3D Options", prefix = "01")
	public ZOptionsType zOptionsType = ZOptionsType.NONE;

	public ShapefileGraphExportContext() {
		// Limits the save-file chooser to the extensions registered for the application/shp MIME
		// type.
		getFieldInfo("Filename").set(Flags.Flag.FS_FILE_SAVE, MIME.getExtensionsForWithoutDot("application/shp"));
	}

	@Override
	public void createFields() {
		super.createFields();

		IEditorPart activeEditor = CGAUtilities.getActiveCEEditor(false);
		if (activeEditor != null) {
			File modelsfolder = CEProjectFolders.getFSFolder(CEFolder.MODELS, activeEditor, false);
			String modelname = TextUtilities.stripFileExtension(EditorUtilities.getResource(activeEditor).getName());

			// No extension is added here; getFileName appends .shp, so models/city becomes
			// models/city.shp.
			filename = new File(modelsfolder, modelname).getAbsolutePath();
		}
	}

	@Override
	public boolean validate(IWizardPage page) {
		// The path is checked with .shp already appended.
		return Paths.isValidPath(getFileName());
	}

	@Override
	public ExportResult doExport(IRunnableContext context, ExportSelection selection) throws ProjectionException {
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		assert model != null;

		// Because the set compares by identity, a segment that is selected directly and also
		// belongs to a selected layer is exported once.
		final IdentityHashSet<CEStreetSegment> streets = new IdentityHashSet<CEStreetSegment>();
		for (Object sel : selection) {
			if (sel instanceof CEStreetSegment) {
				streets.add((CEStreetSegment) sel);
			}
			if (sel instanceof CEStreetLayer) {
				for (CEStreetSegment ss : (List<CEStreetSegment>) (List) ((CEStreetLayer) sel).getEdges()) {
					streets.add(ss);
				}
			}
		}

		final ShapefileGraphExporter exporter = new ShapefileGraphExporter(this, model, streets);

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					exporter.run(monitor);
				} catch (IOException e) {
					// The IOException is wrapped so that it fits run's signature; it is unwrapped
					// again for the log below.
					throw new InvocationTargetException(e);
				}

			}
		};

		try {
			// Runs forked and cancelable. A user cancel surfaces as InterruptedException and
			// yields ExportResult 1.
			context.run(true, true, runnable);
		} catch (InterruptedException e) {
			return new ExportResult(1);
		} catch (InvocationTargetException e) {
			LOG.severe("Export: could not start the export process.", e.getTargetException());
			return new ExportResult(1);
		}
		return new ExportResult(0);
	}

	public String getFileName() {
		String tmp = filename;
		// The suffix check is case-sensitive: "out" becomes "out.shp", and "out.shp" is unchanged.
		if (!tmp.endsWith(EXT))
			tmp = tmp + EXT;
		return tmp;
	}

	@Override
	public boolean matchesScript(String ID, String label) {
		// Matching uses only the ID; the label is ignored.
		return ID.equals("com.talmetra.formats.shapefile");
	}

}
