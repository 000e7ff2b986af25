// Stand-in for the settings of the host's generate-bridges tool, which is not rebuilt.
package com.talmetra.cestreet.algos;

import java.io.Serializable;

public class StreetHeightFixerAttributes implements Serializable {
	private static final long serialVersionUID = 1L;
}
