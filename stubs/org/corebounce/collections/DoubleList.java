// Stand-in for the host framework's growable double list.
package org.corebounce.collections;

import java.util.Arrays;

public class DoubleList {
	private double[] data = new double[8];
	private int size;

	public void add(double value) {
		if (size == data.length)
			data = Arrays.copyOf(data, size * 2);
		data[size++] = value;
	}

	public double get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index);
		return data[index];
	}

	public int size() {
		return size;
	}
}
