// Stand-in for the host framework's runnable that logs what its body throws.
package org.corebounce.ui;

public abstract class GuardedRunnable implements Runnable {
	protected abstract void runGuarded() throws Throwable;

	@Override
	public final void run() {
		try {
			runGuarded();
		} catch (Throwable t) {
			System.err.println("SEVERE " + t);
			t.printStackTrace();
		}
	}
}
