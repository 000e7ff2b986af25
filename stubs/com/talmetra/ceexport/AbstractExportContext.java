// Stand-in for the host's export context: the settings of one export, which the host's export dialog shows.
package com.talmetra.ceexport;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.corebounce.caf.FieldInfo;
import org.corebounce.rcp.Log;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.IWizardPage;

public abstract class AbstractExportContext implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	protected static final Log LOG = new Log("com.talmetra.ceexport");

	private transient Map<String, FieldInfo> fieldInfos = new HashMap<>();
	protected String path;

	protected AbstractExportContext() {
	}

	protected AbstractExportContext(String path) {
		this.path = path;
	}

	/** @return the description of the named field, created on first use. */
	public FieldInfo getFieldInfo(String name) {
		return fieldInfos.computeIfAbsent(name, n -> new FieldInfo());
	}

	/** Called by the host before it shows the export dialog's fields. */
	public void createFields() {
	}

	/** @return the key under which the host keeps these settings. */
	public String getKey() {
		return getClass().getName();
	}

	@Override
	public AbstractExportContext clone() {
		try {
			AbstractExportContext copy = (AbstractExportContext) super.clone();
			copy.fieldInfos = new HashMap<>(fieldInfos);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public abstract boolean validate(IWizardPage page);

	public abstract ExportResult doExport(IRunnableContext context, ExportSelection selection) throws Throwable;

	/** @return whether a script's export call with the plug-in id and label means this context. */
	public abstract boolean matchesScript(String id, String label);
}
