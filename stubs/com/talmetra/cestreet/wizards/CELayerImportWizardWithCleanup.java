// Stand-in for the host's layer import wizard on JFace; the pages of its bridge, simplify-graph and cleanup tools are plain labels.
package com.talmetra.cestreet.wizards;

import com.talmetra.cemodel.CEModel;
import com.talmetra.cemodel.CEModelProvider;
import com.talmetra.cestreet.algos.CurveStraightGraphAttributes;
import com.talmetra.cestreet.algos.GraphCleanupAttributes;
import com.talmetra.cestreet.algos.StreetHeightFixerAttributes;
import com.talmetra.ceui.wizards.CEImportParams;
import com.talmetra.ceui.wizards.CELayerImportWizardPage;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.corebounce.rcp.Log;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CELayerImportWizardWithCleanup<P extends CEImportParams> extends Wizard {
	private static final Log LOG = new Log("com.talmetra.cestreet");

	protected final String extensions;
	protected final CEAbstractLayerImporterWithCleanup importer;
	protected CELayerImportWizardPage<P> importPage;
	protected ToolPage heightPage;
	protected ToolPage curvesPage;
	protected ToolPage cleanupPage;
	protected StreetHeightFixerAttributes heightAttr = new StreetHeightFixerAttributes();
	protected CurveStraightGraphAttributes curvesAttr = new CurveStraightGraphAttributes();
	protected GraphCleanupAttributes cleanupAttrs;
	private final P params;

	/** A page of one of the host's graph tools, which are not rebuilt: it shows the tool's name. */
	protected static class ToolPage extends WizardPage {
		ToolPage(String name) {
			super(name, name, null);
		}

		@Override
		public void createControl(Composite parent) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(getName());
			setControl(label);
		}

		/** Keeps the tool's settings as they are. */
		public void performFinish() {
		}
	}

	protected CELayerImportWizardWithCleanup(String extensions, GraphCleanupAttributes cleanupAttrs, Class<P> paramsClass, String title) {
		this.extensions = extensions;
		this.cleanupAttrs = cleanupAttrs;
		setWindowTitle(title);
		try {
			params = paramsClass.getDeclaredConstructor().newInstance();
			importer = findImporter(extensions);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return a new instance of the importer that a plugin.xml on the class path registers for the extensions. */
	private static CEAbstractLayerImporterWithCleanup findImporter(String extensions) throws Exception {
		Enumeration<URL> xmls = CELayerImportWizardWithCleanup.class.getClassLoader().getResources("plugin.xml");
		while (xmls.hasMoreElements()) {
			try (InputStream in = xmls.nextElement().openStream()) {
				NodeList importers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("importer");
				for (int i = 0; i < importers.getLength(); i++) {
					Element e = (Element) importers.item(i);
					if (Arrays.asList(e.getAttribute("extensions").split(",")).contains(extensions))
						return (CEAbstractLayerImporterWithCleanup) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
				}
			}
		}
		throw new IllegalStateException("No importer registered for " + extensions);
	}

	protected abstract CELayerImportWizardPage<P> newImportPage() throws Exception, CEModel.UserDoesntWantACoordinateSystemException;

	protected boolean showHeightPage() {
		return false;
	}

	protected boolean showCurvePage() {
		return false;
	}

	protected boolean showCleanupPage() {
		return false;
	}

	public P getParams() {
		return params;
	}

	@Override
	public void addPages() {
		try {
			importPage = newImportPage();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		addPage(importPage);
		addPage(heightPage = new ToolPage("Generate Bridges"));
		addPage(curvesPage = new ToolPage("Simplify Graph"));
		addPage(cleanupPage = new ToolPage("Graph Cleanup"));
	}

	/** The tool pages follow the import page only where the import page's options ask for them. */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		List<IWizardPage> shown = new ArrayList<>(List.of(importPage));
		if (showHeightPage())
			shown.add(heightPage);
		if (showCurvePage())
			shown.add(curvesPage);
		if (showCleanupPage())
			shown.add(cleanupPage);
		int i = shown.indexOf(page);
		return i >= 0 && i + 1 < shown.size() ? shown.get(i + 1) : null;
	}

	/** Has the import page put its choices into the params and, where it did, imports them into the current model. */
	@Override
	public boolean performFinish() {
		if (!importPage.performFinish())
			return false;
		CEModel model = CEModelProvider.getDefault().getCurrentModel();
		try {
			getContainer().run(false, false, monitor -> {
				try {
					importer.importLayers(model, params, monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				}
			});
			return true;
		} catch (InvocationTargetException | InterruptedException e) {
			LOG.severeNoDialog(e);
			return false;
		}
	}
}
