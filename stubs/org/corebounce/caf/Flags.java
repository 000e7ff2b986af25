// Stand-in for the host framework's field flags.
package org.corebounce.caf;

public class Flags {
	public enum Flag {
		FS_FILE_OPEN, FS_FILE_SAVE
	}
}
