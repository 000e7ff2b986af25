// Stand-in for the host's street helpers: its attribute-mapping rules are not rebuilt, so attributes stay as they are.
package com.talmetra.cestreet;

import com.talmetra.cemodel.CEObjectAttributeMap;

import java.util.Collection;

public class StreetUtilities {
	/** Leaves the attributes as they are. */
	public static void mapAttributes(Collection<CEStreetSegment> segments, Collection<CEStreetNode> nodes, CEStreetLayer layer, String functionCode,
			CEObjectAttributeMap attrs) {
	}
}
