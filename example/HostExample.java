// The host's part, in short: starts the plug-in, keeps one scene, and runs the plug-in's import wizard and export contexts on it.

import com.talmetra.ceexport.AbstractExportContext;
import com.talmetra.ceexport.ExportResult;
import com.talmetra.ceexport.ExportSelection;
import com.talmetra.cemodel.CELayer;
import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cemodel.ICELayerObject;
import com.talmetra.cemodel.attributes.AttributeStore;
import com.talmetra.cestreet.CEStreetNode;
import com.talmetra.cestreet.CEStreetSegment;
import com.talmetra.cga.CESingleDerivableSource;
import com.talmetra.coords.CoordSysUtilities;
import com.talmetra.coords.ToFromWorldDouble3D;
import com.talmetra.coords.ToFromWorldOffsetScale;
import com.talmetra.formats.shapefile.Activator;
import com.talmetra.formats.shapefile.ProjectionExportContext;
import com.talmetra.formats.shapefile.ShapeImportWizard;
import com.talmetra.formats.shapefile.ShapefileGraphExportContext;
import com.talmetra.formats.shapefile.ShapefileShapeExportContext;

import java.util.Arrays;
import java.util.Map;

import org.corebounce.adapters.ICoordsFormatter;
import org.corebounce.io.XFile;
import org.corebounce.script.ScriptControl;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the command-line commands in order against one shared model and shell. Import fills the
 * scene through the wizard and prints it, the two export commands write all layers, and settings
 * saves a projection and reads it back. A leading --script makes imports finish without user
 * input.
 */
public class HostExample {
	/** Export settings as the host's exporters extend ProjectionExportContext. */
	static class HostExportContext extends ProjectionExportContext {
		private static final long serialVersionUID = 1L;

		HostExportContext() {
			// The overrides below accept any page, report code 0 without writing anything and
			// match no script, so only the inherited projection save and load do real work.
			super(null);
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

	/** Presses Finish as a script does. */
	static class ScriptWizardDialog extends WizardDialog {
		ScriptWizardDialog(Shell shell, ShapeImportWizard wizard) {
			super(shell, wizard);
		}

		/**
		 * finishPressed is protected in WizardDialog; this method lets main finish the wizard
		 * without a click.
		 */
		void pressFinish() {
			finishPressed();
		}
	}

	public static void main(String[] args) throws Throwable {
		new Activator();
		CEModel model = new CEModel();
		CEModelProvider.getDefault().setCurrentModel(model);
		Display display = new Display();
		Shell shell = new Shell(display);
		boolean script = args.length > 0 && args[0].equals("--script");
		for (int i = script ? 1 : 0; i < args.length; i++) {
			// The argument two places ahead counts as an option only if it exists and is not a
			// command name. With export-graph out PolylineZ the option is PolylineZ. With
			// export-graph out import x it is none, so import runs next. Only the two export
			// commands use it.
			String option = i + 2 < args.length && !isCommand(args[i + 2]) ? args[i + 2] : "none";
			switch (args[i]) {
			case "import" -> {
				ShapeImportWizard wizard = new ShapeImportWizard();
				wizard.getParams().setFile(new XFile(args[++i]));
				ScriptWizardDialog dialog = new ScriptWizardDialog(shell, wizard);
				if (script) {
					// Script execution is on only for these steps. create does not block, and the
					// loop dispatches queued events until none remain, so the page has handled the
					// file before Finish is pressed.
					ScriptControl.setSWTScriptExecution(true);
					dialog.create();
					while (display.readAndDispatch())
						;
					dialog.pressFinish();
					ScriptControl.setSWTScriptExecution(false);
				} else
					dialog.open();
				print(model);
			}
			case "export-graph" -> {
				ShapefileGraphExportContext ctx = new ShapefileGraphExportContext();
				ctx.filename = args[++i];
				// Only PolylineZ changes the z option. Any other option keeps the default but is
				// still consumed below, so export-graph out foo skips foo.
				ctx.zOptionsType = option.equals("PolylineZ") ? ShapefileGraphExportContext.ZOptionsType.POLYLINEZ : ctx.zOptionsType;
				i += option.equals("none") ? 0 : 1;
				export(ctx, model, shell);
			}
			case "export-shapes" -> {
				ShapefileShapeExportContext ctx = new ShapefileShapeExportContext();
				ctx.filename = args[++i];
				for (ShapefileShapeExportContext.ZOptionsType z : ShapefileShapeExportContext.ZOptionsType.values())
					if (z.toString().equals(option))
						ctx.zOptionsType = z;
				i += option.equals("none") ? 0 : 1;
				export(ctx, model, shell);
			}
			case "settings" -> {
				HostExportContext saved = new HostExportContext();
				// Key and projection are read by position, so settings k UTM saves UTM under k;
				// with fewer than two arguments left this throws ArrayIndexOutOfBoundsException.
				saved.projection = args[i + 2];
				saved.save(args[i + 1]);
				System.out.println("Loaded projection: " + new HostExportContext().load(args[i + 1]).projection);
				i += 2;
			}
			// Ends the run, so the commands after it are not processed.
			default -> throw new IllegalArgumentException("Unknown command: " + args[i]);
			}
		}
		display.dispose();
	}

	private static boolean isCommand(String arg) {
		// Must name the same commands as the switch, or an argument naming a command would be
		// consumed as an option.
		return Arrays.asList("import", "export-graph", "export-shapes", "settings").contains(arg);
	}

	private static void export(AbstractExportContext ctx, CEModel model, Shell shell) throws Throwable {
		if (!ctx.validate(null)) {
			System.out.println("Export settings not valid.");
			return;
		}
		// Creates the output's parent folder first. The graph context's getFileName adds .shp, so
		// out/roads gives out/roads.shp and the folder out. The shape context's filename is used
		// as it is. Any other context type fails the cast.
		new java.io.File(ctx instanceof ShapefileGraphExportContext g ? g.getFileName() : ((ShapefileShapeExportContext) ctx).filename).getAbsoluteFile().getParentFile().mkdirs();
		ExportResult result = ctx.doExport(new ProgressMonitorDialog(shell), new ExportSelection(model.getLayers().toArray()));
		// ExportTest shows 0 for a written file and 1 for a failed write.
		System.out.println("Export result: " + result.getCode());
	}

	private static void print(CEModel model) {
		// Uses a zero offset; the scale is the scene system's meters factor, or 1 when the model
		// has no scene system.
		ToFromWorldOffsetScale tfw = new ToFromWorldOffsetScale(new ToFromWorldDouble3D(ICoordsFormatter.Orientation.RIGHT_HAND_ZUP), 0, 0, 0,
				model.hasSceneCS() ? model.getSceneCS().getToMeter() : 1);
		for (CELayer layer : model.getLayers()) {
			System.out.println("Layer " + layer.getLabel());
			for (ICELayerObject o : layer.getObjects()) {
				// Takes the first vertex array of a CESingleDerivableSource or a street node's
				// position; any other object prints no coordinates.
				Object render = o instanceof CESingleDerivableSource s ? s.getVertexAttr()[0]
						: o instanceof CEStreetNode n ? n.getPosition() : null;
				System.out.print("  " + o.getName());
				if (o instanceof CEStreetSegment s)
					System.out.print(" from " + s.getNode0().getName() + " to " + s.getNode1().getName());
				if (render != null)
					System.out.print(" " + Arrays.toString((double[]) CoordSysUtilities.fromRender(tfw, model.getOrigin(), render)));
				StringBuilder attrs = new StringBuilder();
				for (Map.Entry<String, Object> e : model.getAttributeMap().getAttributes(o).entrySet()) {
					// A negative result means a plain key. An array entry is printed with its
					// first and last characters dropped and its index in brackets.
					int index = AttributeStore.matchesAnyArrayEntry(e.getKey());
					String key = index < 0 ? e.getKey() : e.getKey().substring(1, e.getKey().length() - 1) + "[" + index + "]";
					attrs.append(' ').append(key).append('=').append(e.getValue());
				}
				System.out.println(attrs);
			}
		}
	}
}
