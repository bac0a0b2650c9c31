/*
 * Finds the data catalogue on external storage, keeps it loaded, and provides the word database
 * for the chosen catalogue entry. open tries each data folder until DataInfoXML loads, and
 * downloadDataInfo replaces the catalogue file and reopens it. getCurrentDBWordEngine lazily opens
 * and caches one DBWordEngine, which the category, word and practice methods all query. close
 * releases that engine and drops the catalogue, so later calls open them again on demand. Static
 * helpers find image and sound files across their storage folders and unpack the first entry of a
 * zip archive.
 */
package com.belvenex.toeicdaily.lib;

import android.content.Context;

import com.melrilin.lib.applib.ExternalStorage;
import com.melrilin.lib.applib.HttpDownloader;
import com.melrilin.lib.applib.ImageUtils;
import com.melrilin.lib.applib.LogUtils;
import com.belvenex.toeicdaily.R;
import com.belvenex.toeicdaily.base.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataManager {
	protected static final String DATA_INFO_FILENAME = "english_vocabulary_daily.xml";
	protected static final String DATA_SUB_FOLDER = "data";
	private Context context;
	private String xmlInfoPath;
	private DataInfoXML dataInfoXML;
	private DBWordEngine currentDbWordEngine;
	
	public DataManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Stops at the first folder whose catalogue loads with at least one entry. xmlInfoPath is set
	 * before the check, so if every folder fails it names the last one tried; with no folders it
	 * keeps its earlier value and false is returned.
	 */
	public boolean open(){
		boolean ret = false;
		List<String> dataPaths = ExternalStorage.getDataFolders(context, DATA_SUB_FOLDER);
		for (String dataPath : dataPaths) {
			ret = openXMLInfoFile(dataPath + "/" + DATA_INFO_FILENAME);
			xmlInfoPath = dataPath;
			if (ret) break;
		}
		return ret;
	}
	
	public void close(){
		if (currentDbWordEngine != null) {
			currentDbWordEngine.close();
			currentDbWordEngine = null;
		}
		xmlInfoPath = null;
		dataInfoXML = null;
	}
	
	/**
	 * Download data info
	 */
	public boolean downloadDataInfo(Context context) {
		String dataLink = context.getString(R.string.app_data_info_link);
		
		HttpDownloader httpDownloader = new HttpDownloader();
		httpDownloader.autoDeleteWhenError(true);
		
		// With no data folders nothing is prepended, and the path becomes
		// /english_vocabulary_daily.xml at the root.
		String strSavedPath = "";
		List<String> dataPaths = ExternalStorage.getDataFolders(context, DATA_SUB_FOLDER);
		if (dataPaths.size() > 0) {
			strSavedPath += ExternalStorage.getStorageLocation(dataPaths);
		}
		strSavedPath += '/' + DATA_INFO_FILENAME;
		
		// Downloading to a .tmp sibling keeps the existing catalogue until the downloader returns
		// 0; only then is the old file deleted and the new one renamed into place.
		String strSavedPathTmp = strSavedPath + ".tmp";
		if (0 == httpDownloader.downloadDataToFile(dataLink, strSavedPathTmp, null)) {
			File fSrc = new File(strSavedPath);
			fSrc.delete();
			File fTmp = new File(strSavedPathTmp);
			fTmp.renameTo(fSrc);
		}
		// The catalogue is reopened whatever the download result, so true may come from the old
		// file.
		return open();
	}
	
	/**
	 * One DataInfoXML is reused across folders, and each load replaces its entry list.
	 */
	private boolean openXMLInfoFile(String filename) {
		if (dataInfoXML == null) {
			dataInfoXML = new DataInfoXML();
		}
		return dataInfoXML.load(filename);
	}
	
	public String getDataName(){
		return (dataInfoXML != null ? dataInfoXML.getDataName() : null);
	}
	
	public String getDataDescription(){
		return (dataInfoXML != null ? dataInfoXML.getDataDescription() : null);
	}
	
	/**
	 * Opens only when no DataInfoXML exists yet. After a failed load the object exists but its
	 * list is null, so null is returned without a retry.
	 */
	public ArrayList<DataInfo> getDatas(){
		if (dataInfoXML == null) {
			open();
		}
		return (dataInfoXML != null ? dataInfoXML.getDatas() : null);
	}
	
	/**
	 * Unlike getDatas, this does not trigger open, so before open it returns an empty list.
	 */
	public ArrayList<Integer> getDataIds(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (dataInfoXML != null) {
			ArrayList<DataInfo> datas = getDatas();
			if (datas != null) {
				for (DataInfo data : datas) {
					ids.add(data.getId());
				}
			}
		}
		return ids;
	}
	
	/**
	 * Negative ids give null straight away; otherwise a linear scan returns the first entry with
	 * that id, or null.
	 */
	public DataInfo getData(int dataId){
		DataInfo ret = null;
		if (dataId >= 0) {
			if (dataInfoXML != null) {
				ArrayList<DataInfo> appDatas = getDatas();
				if (appDatas != null) {
					for (DataInfo dataInfo : appDatas) {
						if (dataInfo.getId() == dataId) {
							ret = dataInfo;
							break;
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Because load sorts by priority, this is the entry with the lowest priority value.
	 */
	public DataInfo getFirstData(){
		DataInfo ret = null;
		if (dataInfoXML != null) {
			ArrayList<DataInfo> datas = getDatas();
			if (datas != null) {
				for (DataInfo dataInfo : datas) {
					ret = dataInfo;
					break;
				}
			}
		}
		return ret;
	}
	
	public String getXmlInfoPath(){
		return xmlInfoPath;
	}
	
	/**
	 * The engine stays cached until close or openDBWordEngine replaces it. The configured data id
	 * is tried first, with the first catalogue entry as fallback; if both fail, null is passed to
	 * openDBWordEngine. A rejected engine leaves the cache null, so the next call tries again.
	 */
	public DBWordEngine getCurrentDBWordEngine() {
		if (currentDbWordEngine == null) {
			if (dataInfoXML == null) {
				open();
			}
			DataInfo dataInfo = getData(ConfigManager.getDataId(context));
			if (dataInfo == null) {
				ArrayList<DataInfo> datas = getDatas();
				if (datas != null && datas.size() > 0) {
					dataInfo = datas.get(0);
				}
			}
			currentDbWordEngine = openDBWordEngine(dataInfo);
		}
		return currentDbWordEngine;
	}
	
	/**
	 * Any open engine is closed first, even when the new one proves invalid; in that case null is
	 * both cached and returned.
	 */
	public DBWordEngine openDBWordEngine(DataInfo dataInfo) {
		//get current db, close it
		if (currentDbWordEngine != null) {
			currentDbWordEngine.close();
			currentDbWordEngine = null;
		}
		//open new db
		currentDbWordEngine = new DBWordEngine(context, dataInfo);
		if (!currentDbWordEngine.isValidData()) {
			currentDbWordEngine.close();
			currentDbWordEngine = null;
		}
		return currentDbWordEngine;
	}
	
	//****** Specific methods
	public ArrayList<CatItem> getRootCategories(){
		// Null asks the engine for top-level categories. This and the following methods use the
		// engine without a null check, so valid data must be openable first.
		return getCurrentDBWordEngine().loadCategories(null);
	}
	
	public ArrayList<CatItem> getCategories(CatItem rootCat){
		return (rootCat == null ? null : getCurrentDBWordEngine().loadCategories(rootCat));
	}
	
	public ArrayList<WordInfo> getWords(CatItem cat){
		return (cat == null ? null : getCurrentDBWordEngine().loadWordInfos(cat));
	}
	
	public ArrayList<PracticePartInfo> getPraticePartInfos(CatItem cat, int partType){
		return (cat == null ? null : getCurrentDBWordEngine().loadPracticeParts(cat, partType));
	}

	public WordInfo getWord(int kwID) {
		return getCurrentDBWordEngine().loadWordInfo(kwID);
	}

	public CatItem getCategoryOfKeyword(int keywordID) {
		return getCurrentDBWordEngine().getCategoryOfKeyword(keywordID);
	}
	
	public String getImageLink(){
		return getCurrentDBWordEngine().getImageLink();
	}
	
	public String getSoundLink(){
		return getCurrentDBWordEngine().getSoundLink();
	}

	public ArrayList<Integer> getPracticeTypes(int catId) {
		return getCurrentDBWordEngine().getPracticeTypes(catId);
	}

	//***Static methods******************
	/**
	 * Get image data in base64 format
	 */
	public static String getImageData(Context context, String imageBaseLink, String imageName) {
		// Scans the image folders in order and returns the first decodable image as a data URI
		// labelled PNG. Missing files are skipped, and the result is null if no file works.
		String ret = null;
		List<String> dataDirs = getImageDataLocations(context);
		for (String dataPath : dataDirs) {
			File imagePath = new File(dataPath + File.separator + imageName);
			if (!imagePath.exists()) {
				continue;
			}
			
			ret = ImageUtils.imageFileToBase64(imagePath.getAbsolutePath(), 100);
			// A file that cannot be decoded gives null, and the next location is tried.
			if (ret != null) {
				ret = "data:image/png;base64," + ret;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Check existence of file image
	 */
	public static boolean hasImageData(Context context, String imageName) {
		boolean ret = false;
		List<String> dataDirs = getImageDataLocations(context);
		for (String dataPath : dataDirs) {
			File imagePath = new File(dataPath + File.separator + imageName);
			if (imagePath.exists()) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Get sound file path
	 */
	public static String getSoundPath(Context context, String soundBaseLink, String soundName) {
		// Returns the absolute path of the first existing file among the sound folders, or null;
		// the file is not opened.
		String ret = null;
		List<String> dataDirs = DataManager.getSoundDataLocations(context);
		for (String dataPath : dataDirs) {
			File soundPath = new File(dataPath + File.separator + soundName);
			if (soundPath.exists()) {
				ret = soundPath.getAbsolutePath();
				break;
			}
		}
		return ret;
	}
	
	public static List<String> getImageDataLocations(Context context){
		return ExternalStorage.getDataFolders(context, "images");
	}
	
	public static List<String> getSoundDataLocations(Context context){
		return ExternalStorage.getDataFolders(context, "sounds");
	}
	
	/**
	 * Copies only the first archive entry, whatever its name, to dstFile in 1 KB chunks. On the
	 * early return the finally block still closes the opened file stream, and close errors are
	 * ignored. False covers a missing archive, an unwritable target and read errors.
	 */
	public static boolean extractZipFile(String zipFile, String dstFile){
		boolean ret = false;
		InputStream zipFileStream = null;
		ZipInputStream zis = null;
		FileOutputStream out = null;
		try {
			zipFileStream = new FileInputStream(zipFile);
			zis = getFileFromZip(zipFileStream);
			if (zis == null) {
				//Archive is missing db file
				LogUtils.logInfo("Archive is missing a SQLite database file");
				return ret;
			}
			out = new FileOutputStream(dstFile);
			//Start to extract file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the current entry, so the copy never runs into a
			// second entry.
			while ((length = zis.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
			LogUtils.logInfo("Extract database completed");
			ret = true;
		} catch (FileNotFoundException ex) {
			LogUtils.logError("Missing " + zipFile + " file or target folder not writable", ex);
		} catch (IOException ex) {
			LogUtils.logError("Unable to extract " + zipFile + " to data directory", ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception ex) {}
			}
			if (zipFileStream != null) {
				try {
					zipFileStream.close();
				} catch (Exception ex) {}
			}
		}
		return ret;
	}
	
	/**
	 * Utility method to handle pulling db file from archive
	 * 
	 * @param zipFileStream
	 *            the input file stream of the zip archive
	 * @return the ZipInputStream positioned on the first entry of the archive,
	 *         or null if the archive has no entry
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static ZipInputStream getFileFromZip(InputStream zipFileStream)
			throws FileNotFoundException, IOException {

		ZipInputStream zis = new ZipInputStream(zipFileStream);
		// getNextEntry positions the stream at the first entry's data. For an empty archive it
		// yields null and the wrapper is dropped, so only the caller's raw file stream is closed.
		ZipEntry ze = zis.getNextEntry();
		if (ze != null) {
			LogUtils.logInfo("Extracting file: '" + ze.getName() + "'...");
		} else {
			zis = null;
		}
		return zis;
	}
}
