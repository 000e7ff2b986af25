// Stand-in for the settings of the host's simplify-graph tool, which is not rebuilt.
package com.talmetra.cestreet.algos;

import java.io.Serializable;

public class CurveStraightGraphAttributes implements Serializable {
	private static final long serialVersionUID = 1L;
}
