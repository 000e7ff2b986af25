/*
 * Wizard page that reads a chosen shapefile and collects the settings for importing it. Each time
 * the selected file changes, dialogChanged runs a loader through runBlocking. The loader reads the
 * .shp geometry and the .dbf attributes and looks for a coordinate system. It then writes its
 * results into the shared fields graphicsList, dbf and coordSys. Back on the calling thread, the
 * page asks the user for a coordinate system if none was found, and enables the line-only options
 * when the geometry is a polyline type. It marks itself complete only when both geometry and a
 * coordinate system are present, and putAttr then copies that state and the checkbox choices into
 * params.
 */
package com.talmetra.formats.shapefile;

import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;
import com.bbn.openmap.dataAccess.shape.input.ShpInputStream;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.ceui.wizards.CELayerImportWizardPage;
import com.talmetra.ceui.wizards.LayerImportUtilities;
import com.talmetra.coords.CoordSys;
import com.talmetra.coords.CoordSysFactory;
import com.talmetra.coords.ui.CoordSysDialog;

import java.io.EOFException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.corebounce.io.XFile;
import org.corebounce.script.ScriptControl;
import org.corebounce.swt.ImageRegistry;
import org.corebounce.ui.DefaultSelectionListener;
import org.corebounce.ui.Managed;
import org.corebounce.ui.WorkbenchUtilities;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Page for defining properties of the shapefile import.
 */
public class ShapeImportWizardPage extends CELayerImportWizardPage<ShapeImportParameters> {

	//////////////////////////////////////////////////////////////////////
	// UI

	final Managed<CLabel> coordSysUI = new Managed<CLabel>();
	final Managed<Button> heightUI = new Managed<Button>();
	final Managed<Button> curvesUI = new Managed<Button>();
	final Managed<Button> cleanupUI = new Managed<Button>();
	final Managed<Button> streetShapeCreationUI = new Managed<Button>();
	final Managed<Button> blockShapeCreationUI = new Managed<Button>();
	final Managed<Button> mapAttrsUI = new Managed<Button>();

	//////////////////////////////////////////////////////////////////////
	// Transient State

	XFile lastFile;
	/**
	 * Loaded geometry. It is set to null on every load failure, and whether it is null decides
	 * which controls are enabled and whether the page is complete.
	 */
	EsriGraphicList graphicsList;
	/**
	 * Attribute stream from the .dbf companion; putAttr requires it together with graphicsList and
	 * coordSys.
	 */
	DbfInputStream dbf;
	/**
	 * Cleared for each new file. It is filled in this order: from a non-projecting model scene CS,
	 * then from the .prj file, then from the user dialog.
	 */
	CoordSys coordSys;

	//////////////////////////////////////////////////////////////////////
	
	private static final String S_COORD_SYS_LABEL = I18N.COORDINATE_SYSTEM_.value();

	public ShapeImportWizardPage(String pageName, String title, ImageDescriptor image, ShapeImportParameters params) {
		super(pageName, title, image, params);
	}

	@Override
	public void createControlInternal(Composite container) {
		coordSysUI.set(new CLabel(container,SWT.LEFT));
		coordSysUI.get().setText(S_COORD_SYS_LABEL);
		coordSysUI.get().setImage(ImageRegistry.getPluginImage(com.talmetra.coords.Activator.ID, "/icons/coord_sys.png"));

		heightUI.set(LayerImportUtilities.createHeightFixerButton(container));
		curvesUI.set(LayerImportUtilities.createCurveFixerButton(container));
		cleanupUI.set(LayerImportUtilities.createGraphCleanupButton(container));
		// All three post-import tool buttons share one listener that makes the wizard re-evaluate
		// its button state when one is toggled.
		for (Managed<Button> b : new Managed[] { curvesUI, cleanupUI, heightUI }) {
			b.addSelectionListener(new DefaultSelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					getContainer().updateButtons();
				}
			});
		}

		streetShapeCreationUI.set(LayerImportUtilities.createStreetShapeCreationButton(container));
		blockShapeCreationUI.set(LayerImportUtilities.createBlockShapeCreationButton(container));
		mapAttrsUI.set(new Button(container, SWT.CHECK));
		mapAttrsUI.get().setSelection(true); // on by default.
		mapAttrsUI.get().setText("Map Shape File Attributes");
		mapAttrsUI.get().setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		mapAttrsUI.addSelectionListener(new DefaultSelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getContainer().updateButtons();
			}
		});

		// Every control starts disabled; dialogChanged enables them once a file has been read and
		// its shape type is known.
		coordSysUI.get().setEnabled(false);
		heightUI.get().setEnabled(false);
		curvesUI.get().setEnabled(false);
		cleanupUI.get().setEnabled(false);
		streetShapeCreationUI.get().setEnabled(false);
		blockShapeCreationUI.get().setEnabled(false);
		mapAttrsUI.get().setEnabled(false);
	}

	@Override
	protected void dialogChanged() {
		super.dialogChanged(); 
		// Choosing the same file again does nothing, so the file is not re-read and the coordinate
		// system dialog is not reopened.
		if (getFile().equals(lastFile))
			return;
		
		lastFile = getFile();
		// Cleared so that a system from the previous file is not carried over; the .prj step and
		// the dialog step below run only while it is still null.
		coordSys = null;

		IRunnableWithProgress loader = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// The total is UNKNOWN, so the monitor shows indeterminate progress.
					monitor.beginTask(I18N.READING_lastFile.value(lastFile), IProgressMonitor.UNKNOWN);

					XFile parent = lastFile.getParentFile();
					// Companion files are looked up beside the .shp under the same base name, e.g.
					// roads.shp leads to roads.dbf and roads.prj.
					String filebase = TextUtilities.getFileNameWithoutExtension(lastFile.getName());
					XFile dbfF = parent.findMember(filebase + ".dbf");
					XFile prjF = parent.findMember(filebase + ".prj");
					// A missing .dbf stops the load with an error. graphicsList is nulled so the
					// page stays incomplete, and the finally block still calls monitor.done.
					if (dbfF == null || !dbfF.exists()) {
						setErrorMessageAsync(I18N.COULD_NOT_READ_DBF_COMPANION_FILE.value());
						graphicsList = null;
						return;
					}

					// Both streams are closed by try-with-resources right after they are read.
					try (InputStream in = lastFile.getInputStream()) {
						ShpInputStream shp = new ShpInputStream(in);
						graphicsList = shp.getGeometry();
					}

					try (InputStream in = dbfF.getInputStream()) {
						dbf = new DbfInputStream(in);
					}

					// If the current model's scene CS has the authority No_Projection, it is
					// reused and the .prj is ignored; any other model falls through to the .prj.
					CEModel model = CEModelProvider.getDefault().getCurrentModel();
					if (model != null && model.hasSceneCS()) {
						// check if it is an imported one only
						if ("No_Projection".equals(model.getSceneCS(null).getAuthority())) {
							coordSys = model.getSceneCS(null); // re-used not-projecting model
						}
					}
					// A .prj that fails to parse is logged and treated as absent, which leaves the
					// choice to the dialog below.
					if (coordSys == null && (prjF != null) && prjF.exists()) {
						try {
							coordSys = CoordSysFactory.getCoordinateSystem(CoordSysFactory.Format.ESRI_PRJ, prjF.readFullyString());
						} catch (Exception e) {
							Activator.getDefault().log.warning(I18N.COULD_NOT_READ_PRJ_COMPANION_FILE.value() + prjF.getAbsolutePath(), e);
							coordSys = null;
						}
					}

					// shapefile geometry type codes
					switch (graphicsList.getType()) {
					// These messages only inform the user. Page completion depends on graphicsList
					// and coordSys, not on whether the type is reported as importable.
					case 0: // null
						setMessageAsync(I18N.SHAPE_TYPE_NULL_CAN_T_IMPORT.value());
						break;
					case 1: // point
						setMessageAsync(I18N.SHAPE_TYPE_POINT_IMPORTING_POINTS_AS_MARKER_SHAPES.value());
						break;
					case 8: // multipoint
						setMessageAsync(I18N.SHAPE_TYPE_MULTIPOINT_CAN_T_IMPORT.value());
						break;

					case 3: // polyline
						setMessageAsync(I18N.SHAPE_TYPE_POLYLINE_IMPORTING_GRAPH.value());
						break;
					case 5: // polygon
						setMessageAsync(I18N.SHAPE_TYPE_POLYGON_IMPORTING_SHAPES.value());
						break;

					case 11: // pointZ
						setMessageAsync(I18N.SHAPE_TYPE_POINTZ_IMPORTING_POINTS_AS_MARKER_SHAPES.value());
						break;
					case 18: // multipointZ
						setMessageAsync(I18N.SHAPE_TYPE_MULTIPOINTZ_CAN_T_IMPORT.value());
						break;
					case 13: // polylineZ
						setMessageAsync(I18N.SHAPE_TYPE_POLYLINEZ_IMPORTING_GRAPH.value());
						break;
					case 15: // polygonZ
						setMessageAsync(I18N.SHAPE_TYPE_POLYGONZ_IMPORTING_SHAPES.value());
						break;

					case 21: // pointM
						setMessageAsync(I18N.SHAPE_TYPE_POINTM_CAN_T_IMPORT.value());
						break;
					case 28: // multipointM
						setMessageAsync(I18N.SHAPE_TYPE_MULTIPOINTM_CAN_T_IMPORT.value());
						break;
					case 23: // polylineM
						setMessageAsync(I18N.SHAPE_TYPE_POLYLINEM_CAN_T_IMPORT.value());
						break;
					case 25: // polygonM
						setMessageAsync(I18N.SHAPE_TYPE_POLYGONM_IMPORTING_SHAPES.value());
						break;

					case 31: // multipatch
						setMessageAsync(I18N.SHAPE_TYPE_MULTIPATCH_IMPORTING_GRAPH.value());
						break;

					default:
						setMessageAsync(I18N.SHAPE_TYPE_UNKNOWN_CAN_T_IMPORT.value());
						break;
					}

				} catch (EOFException eofe) {
					// Raised when the stream ends before a header or record is complete, for
					// example with an empty .shp.
					setErrorMessageAsync(I18N.COULD_NOT_OPEN_FILE_FILE_MAY_BE_EMPTY.value());
					graphicsList = null;
				} catch (Exception e) {
					Activator.getDefault().log.warning(e);
					setErrorMessageAsync(I18N.ERROR_WHILE_READING_THE_FILE_MAY_BE_AN_UNSUPPORTED_SHAPEFILE_TYPE_SEE_LOG.value());
					graphicsList = null;
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// The steps below read the fields that the loader set, so they must come after
			// runBlocking returns.
			runBlocking(true, false, loader);

			if (graphicsList != null) {
				// non-projecting models may provide a default value
				if (coordSys == null) {
					// The dialog is pre-filled with the current model's scene CS when there is
					// one. A null result is handled below with a message and an incomplete page.
					CoordSys defaultCS;
					if ((CEModelProvider.getDefault().getCurrentModel() != null) && CEModelProvider.getDefault().getCurrentModel().hasSceneCS()) {
						defaultCS = CEModelProvider.getDefault().getCurrentModel().getSceneCS(null);
					} else {
						defaultCS = null;
					}
					coordSys = new CoordSysDialog(WorkbenchUtilities.getActiveShell(true), false, false).openAndGetResult(I18N.SELECT_SHAPEFILE_DATA_COORDINATE_SYSTEM.value(), defaultCS);
				}

				if (coordSys != null) {
					coordSysUI.get().setText(S_COORD_SYS_LABEL + coordSys.getLabelAndCode());
				} else {
					coordSysUI.get().setText(I18N.S_COORD_SYS_LABEL_NOT_SET.value(S_COORD_SYS_LABEL));
					setMessageAsync(I18N.NO_COORDINATE_SYSTEM_SET_CANNOT_IMPORT.value());
				}
			}
			coordSysUI.get().setEnabled(graphicsList != null);
			// only lines (polyline, polylineZ) are currently supported in this page

			boolean isShapeTypeLine = graphicsList != null && (graphicsList.getType() == 3 || graphicsList.getType() == 13);
			
			// The option buttons apply only to line data, shape type 3 (polyline) or 13
			// (polylineZ). Any other type, or a failed load, disables them.
			heightUI.get().setEnabled(isShapeTypeLine);
			curvesUI.get().setEnabled(isShapeTypeLine);
			cleanupUI.get().setEnabled(isShapeTypeLine);
			streetShapeCreationUI.get().setEnabled(isShapeTypeLine);
			blockShapeCreationUI.get().setEnabled(isShapeTypeLine);
			mapAttrsUI.get().setEnabled(isShapeTypeLine);

			// The page is complete only when geometry was read and a coordinate system is known.
			setPageComplete(graphicsList != null && coordSys != null);
		} catch (Throwable anything) {
			// Any throwable from the load or the dialog is reported as a fatal validation issue
			// instead of being propagated.
			reportInputValidationError(new FatalValidationIssue("Unable to import.", anything));
		}
	}

	@Override
	protected boolean putAttr() {
		// Returns false and leaves params untouched unless geometry, attributes and a coordinate
		// system are all present.
		if (graphicsList != null && dbf != null && coordSys != null) {
			params.put("Graphics List", graphicsList);
			params.put("Attribute File", dbf);
			params.put("Coordinate System", coordSys);
			params.put("Map Shape File Attributes", mapAttrsUI.get().getSelection());
			// During SWT script execution the three post-import tools are forced off, whatever
			// their checkboxes show.
			params.put("Run Generate Bridges Tool after Import", ScriptControl.isSWTScriptExecution() ? Boolean.FALSE : heightUI.get().getSelection());
			params.put("Run Simplify Graph Tool after Import", ScriptControl.isSWTScriptExecution() ? Boolean.FALSE : curvesUI.get().getSelection());
			params.put("Run Graph Cleanup Tool after Import", ScriptControl.isSWTScriptExecution() ? Boolean.FALSE : cleanupUI.get().getSelection());
			params.put("Create Street/Intersection Shapes from Graph", streetShapeCreationUI.get().getSelection());
			params.put("Create Block/Lot Shapes from Graph", blockShapeCreationUI.get().getSelection());
			return true;
		}
		return false;
	}
}
