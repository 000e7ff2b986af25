// Stand-in for the host's attribute-mapping page: the host's stored mapping code; there is none here.
package com.talmetra.ceattribute.wizards;

public class FunctionWizardPage {
	/** @return the stored mapping code of the file: empty, none is stored here. */
	public static String getFunctionCode(String fileName) {
		return "";
	}
}
