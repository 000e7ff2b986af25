/*
 * Checks that AttrKeyConverter shortens attribute keys to column names of a given length, and that
 * restore turns them back into the original keys in place.
 */
package com.talmetra.formats.shapefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talmetra.cemodel.attributes.AttributeStore;

import java.util.List;

import org.junit.jupiter.api.Test;

class AttrKeyConverterTest {
	@Test
	void streetKeysAndArrayEntriesComeBack() {
		List<String> keys = List.of("streetWidth", "streetOffset", "sidewalkWidthLeft", "sidewalkWidthRight", "shapeCreation", "connectionStart",
				"connectionEnd", "creationStep", AttributeStore.arrayEntry("streetWidth", 2), AttributeStore.arrayEntry("lanes", 11));
		String[] cols = AttrKeyConverter.shorten(keys, 10);
		for (String c : cols)
			assertTrue(c.length() <= 10, c);
		// The array entry with index 11 must shorten to a column starting with 011.
		assertTrue(cols[9].startsWith("011"), cols[9]);
		AttrKeyConverter.restore(cols);
		assertArrayEquals(keys.toArray(), cols);
	}

	@Test
	void pathsAreCutAndClashesNumbered() {
		// Paths keep their last segment, with the dot turned into a hyphen. Name and /ce/name
		// shorten to names that differ only in case, so Name becomes Name_2.
		assertArrayEquals(new String[] { "rule-v2", "Name_2", "name", "height" },
				AttrKeyConverter.shorten(List.of("/ce/rule/rule.v2", "Name", "/ce/name", "height"), 10));
	}
}
