// Stand-in for the host framework's script state: false unless the host sets it while it runs a wizard from a script.
package org.corebounce.script;

public class ScriptControl {
	private static volatile boolean swtScriptExecution;

	public static boolean isSWTScriptExecution() {
		return swtScriptExecution;
	}

	public static void setSWTScriptExecution(boolean value) {
		swtScriptExecution = value;
	}
}
