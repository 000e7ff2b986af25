package com.talmetra.formats.shapefile;

import com.talmetra.cemodel.attributes.AttributeStore;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;

import org.corebounce.util.TextUtilities;

/**
 * Converts attribute keys to shortened names with a maximum length 
 * and back.
 */
public class AttrKeyConverter {
	static final String KEY_STREET_WIDTH = "streetWidth";
	private static final String KEY_STREET_WIDTH_S = "strtWdth";
	private static final String KEY_STREET_OFFSET = "streetOffset";
	private static final String KEY_STREET_OFFSET_S = "strtffst";
	private static final String KEY_STREET_WIDTH_S_AR = "strtWdt";
	private static final String KEY_CREATION_STEP = "creationStep";
	private static final String KEY_CREATION_STEP_S = "crtnStp";
	private static final String KEY_SW_LEFT = "sidewalkWidthLeft";
	private static final String KEY_SW_LEFT_S = "sdwlkWdthL";
	private static final String KEY_SW_RIGHT = "sidewalkWidthRight";
	private static final String KEY_SW_RIGHT_S = "sdwlkWdthR";
	private static final String KEY_SHP_CREATION = "shapeCreation";
	private static final String KEY_SHP_CREATION_S = "shpCrtn";
	private static final String KEY_CONN_START = "connectionStart";
	private static final String KEY_CONN_START_S = "cnnctnStrt";
	private static final String KEY_CONN_END = "connectionEnd";
	private static final String KEY_CONN_END_S = "cnnctnnd";
	private static final NumberFormat format = NumberFormat.getIntegerInstance();

	/**
	 * Turns the given strings into valid attribute keys, no longer 
	 * than maxLength. Numbers are added to keep the keys unique.
	 */
	public static String[] shorten(Collection<String> names, int maxLength) {
		// Output order matches the collection's iteration order, so callers can pair keys with
		// names by index.
		String[] keys = names.toArray(new String[names.size()]);
		// Shorten keys where they're too long:
		for (int i = 0; i < keys.length; i++) {
			// Runs before the slash cut and shortening so the 3-digit index prefix is kept at the
			// front.
			keys[i] = expand(keys[i]);
			// If this name contains a forward slash, cut everything before it (may be a path).
			int pos = keys[i].lastIndexOf("/");
			keys[i] = keys[i].substring(pos + 1);
			// Replace periods with dashes.
			keys[i] = keys[i].replace('.', '-');
			// If it's still too long, shorten further:
			if (keys[i].length() > maxLength) {
				// Remove all vocals
				keys[i] = removeVocals(keys[i]);
				// Truncation keeps the leading characters, so an expanded index prefix survives
				// when maxLength is at least 3.
				if (keys[i].length() > maxLength) {
					keys[i] = keys[i].substring(0, maxLength);
				}
			}
		}
		// Map to count how often keys occur:
		HashMap<String, Integer> countMap = new HashMap<String, Integer>();
		// Init the lookup:
		String[] keysLowerCase = new String[keys.length];
		// Duplicates are detected case-insensitively, so "Name" and "name" get numbered as a
		// clash.
		for (int i = 0; i < keys.length; i++) {
			keysLowerCase[i] = keys[i].toLowerCase();
		}
		// Fill the count lookup:
		for (int i = 0; i < keys.length; i++) {
			Integer count = countMap.get(keysLowerCase[i]);
			if (count == null) {
				count = 0;
			}
			countMap.put(keysLowerCase[i], count + 1);
		}
		// Transform only those keys occurring multiple times:
		for (int i = 0; i < keys.length; i++) {
			// Counts down per clash: three equal keys get suffixes _3, _2, _1 in array order.
			int count = countMap.get(keysLowerCase[i]);
			// Check for duplicates:
			if (count > 1) {
				countMap.put(keysLowerCase[i], count - 1);
				// The suffix can push the key past maxLength: 7 characters plus "_" and the
				// number, e.g. 9 characters for a single digit.
				keys[i] = addNumberSuffix(keys[i], count);
			}
		}
		return keys;
	}

	/**
	 * Restores the given strings to their original form.
	 */
	public static void restore(String[] names) {
		for (int i = 0; i < names.length; i++) {
			// Runs first so that the replacements below see the key without its index prefix.
			names[i] = minimize(names[i]);
			// Strings will only be replaced if present, so we don't need to check here.
			names[i] = names[i].replace(KEY_STREET_WIDTH_S, KEY_STREET_WIDTH);
			names[i] = names[i].replace(KEY_STREET_OFFSET_S, KEY_STREET_OFFSET);
			// Must run after the longer short form is restored; "strtWdth" contains "strtWdt", and
			// the earlier replacement prevents a double expansion.
			names[i] = names[i].replace(KEY_STREET_WIDTH_S_AR, KEY_STREET_WIDTH);
			names[i] = names[i].replace(KEY_CREATION_STEP_S, KEY_CREATION_STEP);
			names[i] = names[i].replace(KEY_SW_LEFT_S, KEY_SW_LEFT);
			names[i] = names[i].replace(KEY_SW_RIGHT_S, KEY_SW_RIGHT);
			names[i] = names[i].replace(KEY_SHP_CREATION_S, KEY_SHP_CREATION);
			names[i] = names[i].replace(KEY_CONN_START_S, KEY_CONN_START);
			names[i] = names[i].replace(KEY_CONN_END_S, KEY_CONN_END);
		}
	}


	// PRIVATE ////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Converts an array entry key into a key prefixed with its 3-digit index.
	 */
	private static String expand(String key) {
		int index = AttributeStore.matchesAnyArrayEntry(key);
		if (index == -1) {
			return key;
		}
		else {
			// The format is shared and static, so both digit limits are set on every call;
			// concurrent calls share this state.
			format.setMinimumIntegerDigits(3);
			format.setMaximumIntegerDigits(3);
			String s = format.format(index);
			// Drops the key's first and last characters, leaving the 3-digit index followed by the
			// inner part.
			return s + key.substring(1, key.length() - 1);
		}
	}

	/**
	 * Checks if the given key starts with a 3-digit index and if yes, 
	 * turns it back into an array entry, else returns it unchanged.
	 */
	private static String minimize(String key) {
		// Needs the 3 index digits plus at least one name character.
		if (key.length() < 4 || !key.substring(0, 3).chars().allMatch(Character::isDigit)) {
			return key;
		}
		try {
			Number n = format.parse(key.substring(0, 3));
			return AttributeStore.arrayEntry(key.substring(3), n.intValue());
		} catch (ParseException e) {
			return key;
		}
	}

	/**
	 * Returns a modified "str" that has all the vocals removed.
	 */
	private static String removeVocals(String str) {
		return TextUtilities.remove(str, "aeijyouAEIJYOU");
	}

	/**
	 * Returns the key cut to at most 7 characters, followed by "_" and the number.
	 */
	private static String addNumberSuffix(String key, int number) {
		// Seven characters plus "_" and the count keeps single-digit suffixed keys to 9
		// characters.
		return key.substring(0, Math.min(7, key.length())) + "_" + number;
	}
}
