/*
 * Stores a LicenseInfo in a fixed 10 KB file of random bytes and returns it on load only if every
 * check passes. save fills a buffer with random bytes and reads two numbers from fixed offsets in
 * it. It prefixes the license text and the device id each with its number and appends an MD5. It
 * then encrypts and pads each one and writes them as length-prefixed blocks at two other offsets.
 * load reverses this on the file's bytes, checking the device block first and then the license
 * block, and returns null at the first failed check.
 */
package com.melrilin.lib.license;

import android.content.Context;

import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.security.SecurityUtils;
import com.melrilin.lib.security.StringEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Random;

public class LicenceFile {
    
    private static final String FILE_NAME = "license.dat";
    /**
     * load rejects any file with fewer bytes than this, so the sizes used by save and load must
     * match.
     */
    private static final int FILE_SIZE = 10*1024;

    /**
     * Each block is a 4-byte length followed by the encrypted text. The number bytes read by
     * getLicenseInfoNumber and getDeviceInfoNumber must lie outside both blocks, or load would
     * compute a different number than save did.
     */
    private static final int LICENSE_INFO_POS = 1983;
    private static final int LICENSE_INFO_NUMBER_POS = 1890;
    /**
     * encrypt and decrypt use only this table's length; with 17 entries, the first 17 characters
     * are reversed.
     */
    private static final int[] LICENSE_INFO_SWAP = {1, 5, 6, 10, 25, 68, 88, 89, 123, 254, 333, 456, 598, 657, 756, 888, 988};
    
    private static final int DEVICE_INFO_POS = 6983;
    private static final int DEVICE_INFO_NUMBER_POS = 8899;
    private static final int[] DEVICE_INFO_SWAP = {4, 15, 26, 50, 75, 86, 123, 233, 368, 435, 555, 665, 734, 892};
    
    private StringEncryption mEncryption;
    
    /**
     * save and load both go through this one StringEncryption, so a file only loads with the key
     * it was saved with.
     */
    public LicenceFile(String hexaKey) {
        mEncryption = new StringEncryption(hexaKey);
    }
    
    public boolean save(Context context, LicenseInfo licenseInfo) {
        boolean ret = false;
        
        // Bytes not covered by the two blocks stay random. The random bytes at the number offsets
        // give each save its own prefixes.
        byte[] data = new byte[FILE_SIZE];
        Random rand = new Random();
        rand.nextBytes(data);
        
        // The prefix is the number's decimal text, e.g. 12345 followed by the fields joined with
        // the separator.
        String licenseInfoData = getLicenseInfoNumber(data) + licenseInfo.getData();
        String licenseInfoMd5 = SecurityUtils.md5(licenseInfoData);
        // The separator and MD5 go last so that load can split on the last separator, even though
        // the license text contains the same separator.
        licenseInfoData += LicenseInfo.LICENSE_DATA_SEP + licenseInfoMd5;
        
        String licenseInfoEncrypt = encrypt(mEncryption, licenseInfoData, LICENSE_INFO_SWAP);
        
        saveData(data, licenseInfoEncrypt, LICENSE_INFO_POS);
        
        // This is read after the license block was written, so it equals what load reads only if
        // that block stops short of DEVICE_INFO_NUMBER_POS.
        String deviceInfoData = getDeviceInfoNumber(data) + DeviceInfo.getDeviceId(context);
        String deviceInfoMd5 = SecurityUtils.md5(deviceInfoData);
        deviceInfoData += LicenseInfo.LICENSE_DATA_SEP + deviceInfoMd5;
        
        String deviceInfoEncrypt = encrypt(mEncryption, deviceInfoData, DEVICE_INFO_SWAP);
        
        saveData(data, deviceInfoEncrypt, DEVICE_INFO_POS);

        File f = getLicenseFile(context);
        try {
            File fParent = f.getParentFile();
            // mkdir creates only the last directory level.
            if (fParent != null && !fParent.exists())
                fParent.mkdir();
            FileOutputStream outputStream = new FileOutputStream(f);
            outputStream.write(data);
            outputStream.close();
        } catch (Exception e) {
            // Write failures are logged, not thrown.
            LogUtils.logError("", e);
        }
        
        return ret;
    }
    
    /**
     * Returns the decoded license, or null when the file is missing, short or unreadable, or fails
     * a checksum or prefix check. It also returns null when the file names another device or holds
     * another package's license.
     */
    public LicenseInfo load(Context context) {
        File f = getLicenseFile(context);
        if (f == null)
            return null;
        byte[] data = null;
        try {
            if (f.exists()) {
                data = new byte[FILE_SIZE];
                FileInputStream inputStream = new FileInputStream(f);
                // A single read must fill all FILE_SIZE bytes; a shorter read is treated as a bad
                // file.
                int readCnt = inputStream.read(data);
                if (readCnt < FILE_SIZE)
                    data = null;
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
        
        if (data == null)
            return null;
        
        // The device block is checked first, so a file copied to another device fails before the
        // license block is decrypted.
        String deviceInfoEncrypt = loadData(data, DEVICE_INFO_POS);
        if (deviceInfoEncrypt == null)
            return null;
        String deviceInfoData = decrypt(mEncryption, deviceInfoEncrypt, DEVICE_INFO_SWAP);
        String deviceInfoMd5 = "";
        // lastIndexOf is used because the separator also occurs inside the payload.
        int idx = deviceInfoData.lastIndexOf(LicenseInfo.LICENSE_DATA_SEP);
        if (idx >= 0) {
            deviceInfoMd5 = deviceInfoData.substring(idx + LicenseInfo.LICENSE_DATA_SEP.length());
            deviceInfoData = deviceInfoData.substring(0, idx);
        }
        if (! deviceInfoMd5.equals(SecurityUtils.md5(deviceInfoData)))
            return null;
        // This is recomputed from the file's own bytes, so it matches only the number save used
        // for this file.
        String deviceInfoNumber = "" + getDeviceInfoNumber(data);
        if (! deviceInfoData.startsWith(deviceInfoNumber))
            return null;
        String deviceId = deviceInfoData.substring(deviceInfoNumber.length());
        if (! DeviceInfo.isValidDeviceId(context, deviceId))
            return null;
        
        String licenseInfoEncrypt = loadData(data, LICENSE_INFO_POS);
        if (licenseInfoEncrypt == null)
            return null;
        String licenseInfoData = decrypt(mEncryption, licenseInfoEncrypt, LICENSE_INFO_SWAP);
        String licenseInfoMd5 = "";
        idx = licenseInfoData.lastIndexOf(LicenseInfo.LICENSE_DATA_SEP);
        if (idx >= 0) {
            licenseInfoMd5 = licenseInfoData.substring(idx+LicenseInfo.LICENSE_DATA_SEP.length());
            licenseInfoData = licenseInfoData.substring(0, idx);
        }
        if (! licenseInfoMd5.equals(SecurityUtils.md5(licenseInfoData))) {
            LogUtils.logError("LicenseInfo has changed by victim!");
            return null;
        }
        String strLicenseInfoNumber = "" + getLicenseInfoNumber(data);
        if (! licenseInfoData.startsWith(strLicenseInfoNumber)) {
            LogUtils.logError("LicenseInfo maybe hack by victim!");
            return null;
        }
        licenseInfoData = licenseInfoData.substring(strLicenseInfoNumber.length());
        
        LicenseInfo licenseInfo = new LicenseInfo();
        // setData needs all six fields; if it returns false, the license is rejected.
        if (! licenseInfo.setData(licenseInfoData)) {
            LogUtils.logError("LicenseInfo is not invalid format!");
            return null;
        }
        // The package named in the license must equal the running app's package.
        if (! context.getPackageName().equals(licenseInfo.getPackageName())) {
            LogUtils.logError("LicenseInfo is not for this app!");
            return null;
        }
        
        return licenseInfo;
    }

    private static File getLicenseFile(Context context) {
        // The file is kept in the app's database directory under FILE_NAME.
        return context.getDatabasePath(FILE_NAME);
    }
    /**
     * Returns false when there is no file or deletion fails; only a failed delete is logged.
     */
    public static boolean removeLicenseFile(Context context) {
        boolean ret = false;
        File f = getLicenseFile(context);
        if (f != null && f.exists()) {
            ret = f.delete();
            if (! ret)
                LogUtils.logError("Unable to delete file '" + f.getAbsolutePath() + "'");
        }
        return ret;
    }
    
    /**
     * Encrypts, pads with spaces to at least 1024 characters, then swaps characters i and n-1-i
     * for i below n/2, where n is the swap table's length. With 14 entries, for example,
     * characters 0..6 trade places with 13..7.
     */
    private String encrypt(StringEncryption encryption, String data, int[] swapData) {
        StringBuilder str = new StringBuilder(encryption.encrypt(data));
        int length = str.length();
        if (length < 1024) {
            for (int i = length; i < 1024; ++i)
                str.append(" ");
        }
        int midle = swapData.length / 2;
        for (int i = 0; i < midle; ++i) {
            int idx = swapData.length - 1 - i;
            char ch = str.charAt(i);
            str.setCharAt(i, str.charAt(idx));
            str.setCharAt(idx, ch);
        }
        return str.toString();
    }
    
    /**
     * The swap is its own inverse, so this loop must stay identical to encrypt's. It restores the
     * order before trim strips the padding spaces.
     */
    private String decrypt(StringEncryption encryption, String data, int[] swapData) {
        StringBuilder str = new StringBuilder(data);
        int midle = swapData.length / 2;
        for (int i = 0; i < midle; ++i) {
            int idx = swapData.length - 1 - i;
            char ch = str.charAt(i);
            str.setCharAt(i, str.charAt(idx));
            str.setCharAt(idx, ch);
        }
        String descryptData = str.toString().trim();
        return encryption.decrypt(descryptData);
    }

    /**
     * Writes the UTF-8 byte count as 4 bytes, least significant first, then the bytes; 1024 bytes
     * gives 0, 4, 0, 0. position + 4 + length must fit in the buffer, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private void saveData(byte[] data, String strData, int position) {
        byte[] arrBytes = strData.getBytes(Charset.forName("UTF-8"));
        int length = arrBytes.length;
        for (int i = 0; i < 4; ++i) {
            data[position] = (byte) (length % 256);
            length = length / 256;
            ++position;
        }
        length = arrBytes.length;
        for (int i = 0; i < length; ++i) {
            data[position] = (byte) (arrBytes[i]);
            ++position;
        }
    }
    /**
     * Reads the 4-byte length that saveData wrote and then that many bytes. Any exception, such as
     * a length running past the buffer, is logged and returns null.
     */
    private String loadData(byte[] data, int position) {
        try {
            int length = 0;
            int pow = 1;
            for (int i = 0; i < 4; ++i) {
                length += data[position] * pow;
                pow *= 256;
                ++position;
            }
            byte[] arrBytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                arrBytes[i] = data[position];
                ++position;
            }
            return new String(arrBytes, Charset.forName("UTF-8"));
        } catch (Exception ex) {
            LogUtils.logError("Error when loading data", ex);
        }
        return null;
    }

    /**
     * Folds the four bytes at LICENSE_INFO_NUMBER_POS, most significant first, into one number;
     * getDeviceInfoNumber does the same at DEVICE_INFO_NUMBER_POS.
     */
    private long getLicenseInfoNumber(byte[] data) {
        long num = 0;
        for(int i=0; i<4; ++i) {
            num = num * 256 + data[i + LICENSE_INFO_NUMBER_POS];
        }
        return num;
    }

    private long getDeviceInfoNumber(byte[] data) {
        long num = 0;
        for(int i=0; i<4; ++i) {
            num = num * 256 + data[i + DEVICE_INFO_NUMBER_POS];
        }
        return num;
    }

}
