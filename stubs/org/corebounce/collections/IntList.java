// Stand-in for the host framework's growable int list.
package org.corebounce.collections;

import java.util.Arrays;

public class IntList {
	private int[] data = new int[8];
	private int size;

	public void add(int value) {
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = value;
	}

	public void addAll(int[] values) {
		for (int v : values)
			add(v);
	}

	public int get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index);
		return data[index];
	}

	public int size() {
		return size;
	}

	/** @return a new int[] of the entries. */
	public Object toSimpleArray() {
		return Arrays.copyOf(data, size);
	}
}
