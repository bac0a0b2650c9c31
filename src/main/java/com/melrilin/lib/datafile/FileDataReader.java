/*
 * Reads named entries out of one packed file. The first 8 bytes start with a big-endian int giving
 * the length of the data area, and after that area an XOR-encoded header lists entries as
 * name@offset@length separated by #. The constructor parses that header into a map. readData seeks
 * to an entry's offset in the open RandomAccessFile and XOR-decodes its bytes with the data key.
 * saveData writes that result to a path, and close releases the stream and clears the map and
 * keys, so it must be the last call.
 */
package com.melrilin.lib.datafile;

import com.melrilin.lib.applib.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

public class FileDataReader {
	
	public static final String HEADER_FIELD_SEPERATOR = "@";
	public static final String HEADER_FILE_SEPERATOR = "#";
	
	/**
	 * Offset is an absolute file position passed straight to seek; length is a byte count.
	 */
	protected class FileDataInfo {
		public int offset = 0;
		public int length = 0;
		
	}
	
	
	/**
	 * Có dạng:
	 * 		filename@offset@length#filename2@offset2@length2#...
	 */
	private HashMap<String, FileDataInfo> listFiles = new HashMap<String, FileDataInfo>();
	private File fileData = null;
	private RandomAccessFile fileStream = null;
	private DataEncryption headerEncryption = null;
	private DataEncryption dataEncryption = null;
	
	
	public FileDataReader(String filepath, DataEncryption headerEnc, DataEncryption dataEnc) {
		headerEncryption = headerEnc;
		dataEncryption = dataEnc;
		fileData = new File(filepath);
		try {
			fileStream = new RandomAccessFile(fileData, "r");
			byte[] byteLength = new byte[8];
			// Only the first four of these eight bytes are read as the length: bytes 00 00 01 00
			// give len 256, so the header starts at byte 264.
			fileStream.read(byteLength);
			ByteBuffer bufferLength = ByteBuffer.wrap(byteLength);
			int len = bufferLength.getInt();
			int headerPos = len + 8;
			
			// The header runs from headerPos to the end of the file.
			int headerLength = (int) (fileData.length() - headerPos);
			byte[] buffer = new byte[headerLength];
			fileStream.seek(headerPos);
			fileStream.read(buffer, 0, buffer.length);
			buffer = headerEncryption.xorData(buffer);
			
			
			String header = new String(buffer, Charset.forName("UTF-8"));
			listFiles = new HashMap<String, FileDataReader.FileDataInfo>();
			String[] headerFiles = header.split(HEADER_FILE_SEPERATOR);
			for (int i = 0; i < headerFiles.length; i++) {
				// Each record needs three @-separated fields; a missing field or non-numeric
				// number throws, leaving the records parsed so far in the map, and a repeated name
				// keeps its last record.
				String[] fileInfos = headerFiles[i].split(HEADER_FIELD_SEPERATOR);
				FileDataInfo dataInfo = new FileDataInfo();
				dataInfo.offset = Integer.parseInt(fileInfos[1]);
				dataInfo.length = Integer.parseInt(fileInfos[2]);
				listFiles.put(fileInfos[0], dataInfo);
			}
		}
		catch(Exception e) {
			// Failures, including an unopenable file, are only logged, so the object still exists
			// with an empty or partial map and possibly no stream.
			LogUtils.logError("Unable to load file: " + filepath, e);
		}
	}
	
	
	public void close() {
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (Exception e) {
			}
		}
		
		fileData = null;
		listFiles = null;
		headerEncryption = null;
		dataEncryption = null;
	}
	

	/**
	 * @return the listFiles
	 */
	public HashMap<String, FileDataInfo> getListFiles() {
		return listFiles;
	}


	/**
	 * @param listFiles the listFiles to set
	 */
	public void setListFiles(HashMap<String, FileDataInfo> listFiles) {
		this.listFiles = listFiles;
	}


	/**
	 * @return the fileData
	 */
	public File getFileData() {
		return fileData;
	}
	
	
	public int getFileCount() {
		int ret = 0;
		if (listFiles != null) {
			ret = listFiles.size();
		}
		
		return ret;
	}

	
	public FileDataInfo getFileDataInfo(int position) {
		FileDataInfo ret = null;
		
		if (listFiles == null) return ret;
		if (position < 0 || position >= listFiles.size()) return ret;
		
		
		// Position counts along the HashMap's key iteration order, which follows hashing rather
		// than header order, so it is stable only while the map is unchanged.
		int count = 0;
		Set<String> keys = listFiles.keySet();
		for (String filename : keys) {
			if (count == position) {
				ret = listFiles.get(filename);
				break;
			}
			
			count++;
		}
		
		return ret;
	}
	
	
	/**
	 * Đọc dữ liệu
	 * @param name
	 */
	public byte[] readData(String name) {
		byte[] ret = null;
		
		
		FileDataInfo dataInfo = listFiles.get(name);
		if (dataInfo == null) {
			LogUtils.logError("Unable to data with name: " + name);
			return ret;
		}
		
		// A zero-length entry returns null, just like a missing name.
		if (dataInfo.length == 0) {
			LogUtils.logError("No data with name: " + name);
			return ret;
		}
		
		ret = new byte[dataInfo.length];
		try {
			
			fileStream.seek(dataInfo.offset);
			fileStream.read(ret, 0, dataInfo.length);
			//Giai ma
			ret = dataEncryption.xorData(ret);
		}
		catch(Exception e) {
			// A failed seek, read or decode returns null rather than a partly filled buffer.
			ret = null;
			LogUtils.logError("Error when read data for name: " + name, e);
		}
		
		
		return ret;
	}
	
	
	/**
	 * Đọc dữ liệu
	 * @param position
	 */
	public byte[] readData(int position) {
		byte[] ret = null;
		
		if (listFiles == null) return ret;
		if (position < 0 || position >= listFiles.size()) return ret;
		
		
		// This walks the same key order as getFileDataInfo, so one position selects the same entry
		// in both.
		int count = 0;
		Set<String> keys = listFiles.keySet();
		for (String filename : keys) {
			if (count == position) {
				ret = readData(filename);
				break;
			}
			
			count++;
		}
		
		return ret;
	}
	
	
	/**
	 * Chuyển file trong foyer vào file thật
	 * @param name
	 * @param dstFile
	 */
	public boolean saveData(String name, String dstFile) {
		boolean ret = false;
		byte[] data = readData(name);
		// When readData returns null, nothing is written and the destination is not created or
		// truncated.
		if (data == null) return ret;
		
		
		FileOutputStream output = null;
		
		try {
			// An existing destination file is overwritten.
			output = new FileOutputStream(dstFile);
			output.write(data);
			ret = true;
		} catch (Exception e) {
			LogUtils.logError("Save data error", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e2) {
				}
			}
		}
		
		return ret;
	}
}
