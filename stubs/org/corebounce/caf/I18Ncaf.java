// Stand-in for the host framework's i18n helper.
package org.corebounce.caf;

public class I18Ncaf {
	/** @return the key flagged as untranslated, e.g. "!KEY!". */
	public static String flagText(String key) {
		return "!" + key + "!";
	}
}
