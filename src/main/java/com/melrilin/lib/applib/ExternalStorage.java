package com.melrilin.lib.applib;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage folders of the application: the external files folder when it is available, then the
 * internal files folder.
 */
public class ExternalStorage {

	/**
	 * Returns the candidate folders, each with subFolder appended, in the order they are searched.
	 * The folders are not created here.
	 */
	public static List<String> getDataFolders(Context context, String subFolder) {
		List<String> folders = new ArrayList<String>();
		File externalDir = context.getExternalFilesDir(null);
		if (externalDir != null) {
			folders.add(externalDir.getAbsolutePath() + File.separator + subFolder);
		}
		File internalDir = context.getFilesDir();
		if (internalDir != null) {
			folders.add(internalDir.getAbsolutePath() + File.separator + subFolder);
		}
		return folders;
	}

	/**
	 * Returns the first folder of the list that exists or can be created and is writable. When
	 * none is, the first folder is returned (writing there then fails); null for an empty list.
	 */
	public static String getStorageLocation(List<String> folders) {
		String ret = null;
		if (folders != null) {
			for (String folder : folders) {
				File dir = new File(folder);
				if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
					ret = folder;
					break;
				}
			}
			if (ret == null && folders.size() > 0) {
				LogUtils.logError("No writable storage folder");
				ret = folders.get(0);
			}
		}
		return ret;
	}
}
