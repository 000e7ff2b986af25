// Stand-in for the host's export result: 0 for success.
package com.talmetra.ceexport;

public class ExportResult {
	private final int code;

	public ExportResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
