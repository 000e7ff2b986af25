// Stand-in for the host's project folders: data/ and models/ under the working directory.
package com.talmetra.lang.cga;

import com.talmetra.cityengine.version.CEFolder;

import java.io.File;

public class CEProjectFolders {
	/** @return the folder of the kind in the editor's project; here always under the working directory. */
	public static File getFSFolder(CEFolder folder, Object editor, boolean create) {
		File result = new File(System.getProperty("user.dir"), folder.folderName);
		if (create)
			result.mkdirs();
		return result;
	}
}
