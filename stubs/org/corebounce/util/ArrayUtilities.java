// Stand-in for the host framework's array helpers.
package org.corebounce.util;

public class ArrayUtilities {
	/** @return the array 0, 1, ..., n-1. */
	public static int[] countUp(int n) {
		int[] result = new int[n];
		for (int i = 0; i < n; i++)
			result[i] = i;
		return result;
	}

	/** Reverses the entries from (inclusive) to (exclusive) in place. */
	public static void reverseArrayRange(int[] array, int from, int to) {
		for (int i = from, j = to - 1; i < j; i++, j--) {
			int tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}
}
