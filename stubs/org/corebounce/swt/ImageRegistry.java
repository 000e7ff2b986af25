// Stand-in for the host framework's image registry: there are no plug-in images here.
package org.corebounce.swt;

import org.eclipse.swt.graphics.Image;

public class ImageRegistry {
	/** @return null: no images are shipped. */
	public static Image getPluginImage(String pluginId, String path) {
		return null;
	}
}
