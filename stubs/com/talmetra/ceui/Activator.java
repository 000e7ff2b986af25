// Stand-in for the host's UI plug-in: only its logger is used.
package com.talmetra.ceui;

import org.corebounce.rcp.Log;

public class Activator {
	private static final Activator DEFAULT = new Activator();
	public final Log log = Log.get(this);

	public static Activator getDefault() {
		return DEFAULT;
	}
}
