// Stand-in for the host framework's growable float list.
package org.corebounce.collections;

import java.util.Arrays;

public class FloatList {
	private float[] data = new float[8];
	private int size;

	public void addAll(float[] values) {
		if (size + values.length > data.length)
			data = Arrays.copyOf(data, Math.max(2 * data.length, size + values.length));
		System.arraycopy(values, 0, data, size, values.length);
		size += values.length;
	}

	public int size() {
		return size;
	}

	/** @return a new float[] of the entries. */
	public Object toSimpleArray() {
		return Arrays.copyOf(data, size);
	}
}
