// Stand-in for the host's import page on JFace: a file row above what the importer's page adds.
package com.talmetra.ceui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.corebounce.io.XFile;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class CELayerImportWizardPage<P extends CEImportParams> extends WizardPage {
	protected final P params;
	private Text fileText;

	/** A problem with the input that stops the import. */
	public static class FatalValidationIssue {
		private final String message;
		private final Throwable cause;

		public FatalValidationIssue(String message, Throwable cause) {
			this.message = message;
			this.cause = cause;
		}

		public String getMessage() {
			return message;
		}

		public Throwable getCause() {
			return cause;
		}
	}

	protected CELayerImportWizardPage(String pageName, String title, ImageDescriptor image, P params) {
		super(pageName, title, image);
		this.params = params;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		new Label(container, SWT.NONE).setText("File:");
		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browse = new Button(container, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.shp" });
			String path = dialog.open();
			if (path != null)
				fileText.setText(path);
		});
		fileText.addModifyListener(e -> {
			params.setFile(getFile());
			dialogChanged();
		});
		createControlInternal(container);
		setControl(container);
		setPageComplete(false);
		if (params.getFile() != null)
			fileText.setText(params.getFile().getAbsolutePath());
	}

	protected abstract void createControlInternal(Composite container);

	/** Called on every change of the file; clears the page's messages. */
	protected void dialogChanged() {
		setErrorMessage(null);
		setMessage(null);
	}

	/** Puts the page's choices into the params. @return false where the page has nothing to import. */
	protected abstract boolean putAttr();

	/** @return putAttr(), for the wizard's finish. */
	public boolean performFinish() {
		return putAttr();
	}

	/** @return the file the text names, never null. */
	public XFile getFile() {
		return new XFile(fileText.getText());
	}

	protected void setMessageAsync(String message) {
		Display.getDefault().asyncExec(() -> {
			if (!getControl().isDisposed())
				setMessage(message);
		});
	}

	protected void setErrorMessageAsync(String message) {
		Display.getDefault().asyncExec(() -> {
			if (!getControl().isDisposed())
				setErrorMessage(message);
		});
	}

	protected void runBlocking(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		getContainer().run(fork, cancelable, runnable);
	}

	protected void reportInputValidationError(FatalValidationIssue issue) {
		System.err.println("SEVERE " + issue.getMessage() + " " + issue.getCause());
		setErrorMessage(issue.getMessage());
	}
}
