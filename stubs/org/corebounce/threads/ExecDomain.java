// Stand-in for the host framework's execution domains: here every domain runs the runnable at once.
package org.corebounce.threads;

public enum ExecDomain {
	SWT;

	public void schedule(Runnable runnable, Exec mode) {
		runnable.run();
	}
}
