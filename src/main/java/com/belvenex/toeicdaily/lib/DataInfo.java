package com.belvenex.toeicdaily.lib;

import android.content.Context;

import com.melrilin.lib.applib.ExternalStorage;
import com.belvenex.toeicdaily.base.ConfigManager;

import java.io.File;
import java.util.List;

/**
 * One entry of the data catalog. A data set is stored on the device as the SQLite database file
 * "d" + id inside one of the "data" storage folders, e.g. ".../data/d1".
 */
public class DataInfo {
	protected static final String DATA_FILE_PREFIX = "d";
	private int id;
	private int priority;
	private String name;
	private String description;
	private int version;
	private String link;
	private String path;

	/**
	 * Sets the path to the database file of this data set found in the data folders, in their
	 * order, or to null when no folder holds it.
	 */
	public void updateDataPath(Context context) {
		path = null;
		List<String> dataPaths = ExternalStorage.getDataFolders(context, DataManager.DATA_SUB_FOLDER);
		for (String dataPath : dataPaths) {
			File dataFile = new File(dataPath + File.separator + getDataFilename());
			if (dataFile.isFile()) {
				path = dataFile.getAbsolutePath();
				break;
			}
		}
	}

	/**
	 * Sets the path to where a new download of this data set is stored: the database file name
	 * inside the storage location of the data folders.
	 */
	public void updateNewDataPath(Context context) {
		List<String> dataPaths = ExternalStorage.getDataFolders(context, DataManager.DATA_SUB_FOLDER);
		path = ExternalStorage.getStorageLocation(dataPaths) + File.separator + getDataFilename();
	}

	/**
	 * True when the catalog's version is newer than the version recorded for this data set.
	 */
	public boolean isNewVersion(Context context) {
		return version > ConfigManager.getDataVersion(context, id);
	}

	private String getDataFilename() {
		return DATA_FILE_PREFIX + id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPath() {
		return path;
	}
}
