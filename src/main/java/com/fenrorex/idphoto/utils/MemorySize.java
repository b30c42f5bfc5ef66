/*
 * Reports the internal data partition's total and available bytes through StatFs, and formats byte
 * counts with a KB or MB suffix and thousands commas. Both queries use the long StatFs getters on
 * API 18 and later and the int getters before that.
 */
package com.fenrorex.idphoto.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MemorySize {
    /** Total size of the internal data partition in bytes */
    public static long getTotalInternalMemorySize(){
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = 0;
        long blockCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
        }else{
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        }
        // Block size times block count gives the byte total.
        return blockSize * blockCount;
    }

    /** Available bytes on the internal data partition */
    public static long getInternalMemorySize(){
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = 0;
        long blockCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getAvailableBlocksLong();
        }else{
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getAvailableBlocks();
        }
        return blockSize * blockCount;
    }

    /** Convert long to string using appropriate unit denominators
     * @param size The file size in bytes
     * @return The human readable size string
     */
    public static String formatSize(long size) {
        String suffix = null;

        // Integer division truncates and units stop at MB, so 3,000,000,000 becomes 2929687 KB,
        // then 2861, and is shown as "2,861MB".
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        // Values under 1024 get no suffix, so 512 prints as "512".
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

}
