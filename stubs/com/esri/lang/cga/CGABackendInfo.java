// Stand-in for the host's rule-language type information.
package com.esri.lang.cga;

public class CGABackendInfo {
	public enum Type {
		STR, FLOAT, BOOL
	}
}
