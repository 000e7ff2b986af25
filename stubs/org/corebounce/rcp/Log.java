// Stand-in for the host framework's plug-in logger: messages go to standard error.
package org.corebounce.rcp;

public class Log {
	private final String name;

	public Log(String name) {
		this.name = name;
	}

	public static Log get(Object plugin) {
		return new Log(plugin.getClass().getPackageName());
	}

	public void warning(Throwable t) {
		log("WARNING", String.valueOf(t), t);
	}

	public void warning(String message, Throwable t) {
		log("WARNING", message, t);
	}

	public void severe(String message) {
		log("SEVERE", message, null);
	}

	public void severe(String message, Throwable t) {
		log("SEVERE", message, t);
	}

	/** The host would also show a dialog for severe messages; this one never does. */
	public void severeNoDialog(Throwable t) {
		log("SEVERE", String.valueOf(t), t);
	}

	private void log(String level, String message, Throwable t) {
		System.err.println(level + " [" + name + "] " + message);
		if (t != null)
			t.printStackTrace();
	}
}
