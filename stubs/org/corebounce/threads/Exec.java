// Stand-in for the host framework's scheduling modes.
package org.corebounce.threads;

public enum Exec {
	SYNC, ASYNC
}
