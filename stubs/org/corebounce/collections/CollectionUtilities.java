// Stand-in for the host framework's collection helpers.
package org.corebounce.collections;

import java.util.Collection;

public class CollectionUtilities {
	public static <T> void addAll(Collection<? super T> target, Collection<? extends T> source) {
		target.addAll(source);
	}
}
