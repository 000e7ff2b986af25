// Stand-in for the host framework's description of one settings field: its flags and their values.
package org.corebounce.caf;

import java.util.EnumMap;
import java.util.Map;

public class FieldInfo {
	private final Map<Flags.Flag, Object> flags = new EnumMap<>(Flags.Flag.class);

	public void set(Flags.Flag flag, Object value) {
		flags.put(flag, value);
	}

	public Object get(Flags.Flag flag) {
		return flags.get(flag);
	}
}
