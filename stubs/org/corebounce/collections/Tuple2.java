// Stand-in for the host framework's mutable pair.
package org.corebounce.collections;

public class Tuple2<L, R> {
	public L left;
	public R right;

	public Tuple2(L left, R right) {
		this.left = left;
		this.right = right;
	}
}
