/*
 * Static helpers for the file system and storage. They cover recursive deletion with two different
 * return rules, creating, writing and reading files at byte offsets through RandomAccessFile, and
 * reading asset text. They also append debug lines to a fixed log file, report storage sizes
 * through StatFs formatted with the application context, and build or start ACTION_VIEW intents
 * for a file. No state is shared between calls, and many methods swallow exceptions instead of
 * reporting them.
 */
package com.iflytek.lab.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.iflytek.lab.IflyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    private static final String TAG = FileUtils.class.getName();

    /**
     * 删除指定路径的文件或目录
     * 
     * @param dirPath
     *            文件或目录
     * @return 删除成功则返回true，否则返回false
     */
    public static boolean delete(String dirPath) {
        return delete(new File(dirPath));
    }

    /**
     * 删除指定文件或目录
     * 
     * @param dir
     *            文件或目录
     * @return 删除成功则返回true，否则返回false
     */
    public static boolean delete(File dir) {
        // A null argument throws, while a path that does not exist already counts as a successful
        // deletion.
        if (dir == null) {
            throw new IllegalArgumentException("dir can not be null");
        }
        if (!dir.exists()) {
            return true;
        }

        boolean result;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be listed; the method then gives up
            // and returns false without deleting anything.
            if (files == null) {
                return false;
            }
            // Children go first because File.delete fails on a non-empty directory. Their
            // individual results are ignored, so a failure shows up only as this directory's own
            // delete returning false.
            for (File file : files) {
                delete(file);
            }

            result = dir.delete();
            Logging.d(TAG, "[Delete Dir]" + dir.getAbsolutePath());
            if (!result) {
                return false;
            }
        } else {
            result = dir.delete();
            Logging.d(TAG, "[Delete File]" + dir.getAbsolutePath());
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建指定长度的文件
     * 
     * @param path
     *            创建文件的名字
     * @param fileLength
     *            文件长度
     */
    public static void createFile(String path, long fileLength) {
        RandomAccessFile rf = null;
        File file = null;
        try {
            file = new File(path);
            // The old file is removed first so setLength produces a file of exactly fileLength
            // bytes. Every failure is silently ignored.
            if (file.exists()) {
                file.delete();
            }
            rf = new RandomAccessFile(path, "rw");
            rf.setLength(fileLength);
        } catch (Exception e1) {
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 将数据写到指定文件
     * 
     * @param fileName
     *            文件名
     * @param dataByte
     *            写入的数据
     * @param index
     *            写入时的索引
     * @param len
     *            未使用，总是写入全部数据
     */
    public static void writeDataToFile(String fileName, byte[] dataByte, int index, int len) {
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(fileName, "rw");
            // Seeks to index and writes the whole array regardless of len; writing past the
            // current end extends the file.
            rf.seek(index);
            rf.write(dataByte);
            rf.close();
        } catch (Exception e1) {
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 从文件中读取指定字节的数据
     * 
     * @param fileName
     *            文件名
     * @param start
     *            开始索引
     * @param length
     *            读取的长度
     * @return 读取的数据
     */
    public static byte[] readDataFromFile(String fileName, int start, int length) {
        RandomAccessFile rf = null;
        byte[] dataByte = null;
        try {
            rf = new RandomAccessFile(fileName, "r");
            // The buffer always has length bytes, and positions the read did not fill stay zero.
            // Any exception, such as a missing file or a negative length, makes the method return
            // null.
            dataByte = new byte[length];
            rf.seek(start);
            rf.read(dataByte);
        } catch (Exception e1) {
            return null;
        } finally {
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (IOException e) {
            }
        }
        return dataByte;
    }

    /**
     * 删除指定路径的文件
     * 
     * @param path
     *            删除文件的名字
     */
    public static void deleteFile(String path) {
        // The result of delete and any exception are discarded, so callers get no indication of
        // failure.
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 递归删除文件夹下面的所有文件
     */
    public static boolean delDir(File dirFile) {
        // Returns true whenever dirFile existed and was not a regular file, even if some deletions
        // failed; nested directories are removed by recursion before their parent.
        boolean isDirExist = false;
        if (dirFile != null) {
            if (dirFile.exists() && !dirFile.isFile()) {
                for (File file : dirFile.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        delDir(file);
                    }
                }
                dirFile.delete();
                isDirExist = true;
            }
        }
        return isDirExist;
    }

    /**
     * 读取assets目录下面的txt文件
     */
    public static String readAssetsContent(Context c, String fileName) {
        String TAB = "";
        try {
            InputStream is = c.getAssets().open(fileName);
            // available() is taken as the full size of the asset, and the bytes are decoded with
            // the platform default charset.
            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            is.close();
            TAB = new String(buffer);
            Log.d("TAG", TAB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TAB;
    }

    /**
     * 写日志
     */
    public static void writeLogToFile(String log, boolean showTime) {
        FileWriter fw = null;
        try {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
            // Lines are appended to this fixed path. With showTime the time goes after the text,
            // so "start" becomes "start12:30:05.123".
            String outputFile = "/sdcard/magazine_log.txt";
            File file = new File(outputFile);
            fw = new FileWriter(file, true);
            if (showTime) {
                fw.write(log + sdf.format(d) + "\r\n");
            } else {
                fw.write(log + "\r\n");
            }
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Free bytes on primary external storage are the available blocks multiplied by the block
     * size; the product is computed in long.
     */
    public static long getAvailableSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Returns the text after the last dot, so "a/b.tar.gz" gives "gz" and a path with no dot gives
     * null. A dot in a directory name also counts, so "dir.v2/readme" gives "v2/readme".
     */
    public static String getExtension(String filepath) {
        String extension = null;
        int index = filepath.lastIndexOf(".");
        if (index != -1) {
            extension = filepath.substring(index + 1);
        }
        return extension;
    }

    public static Intent getOpenFileIntent(String filePath, String mimeType) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static String getVolumeTotalSize(String path) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if (!pathFile.isDirectory()) {
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }

        @SuppressWarnings("deprecation")
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize;
        // getBlockSizeLong is used only on API levels above JELLY_BEAN_MR2; older devices fall
        // back to the int getter.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long totalBlocks = statFs.getBlockCount();
        // Total bytes are block count times block size, turned into readable text such as "1.2 GB"
        // by Formatter using the application context.
        String totalSize = Formatter.formatFileSize(IflyApplication.getApp(), totalBlocks * blockSize);
        return totalSize;
    }

    public static String getVolumeUesdSize(String path) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if (!pathFile.isDirectory()) {
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }

        @SuppressWarnings("deprecation")
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long availableBlocks = statFs.getAvailableBlocks();
        long totalBlocks = statFs.getBlockCount();
        // Used space is total minus available blocks: with 1000 blocks, 400 available and
        // 4096-byte blocks, that is 600 × 4096 = 2457600 bytes before formatting.
        String availableSize = Formatter.formatFileSize(IflyApplication.getApp(), (totalBlocks - availableBlocks)
                * blockSize);
        return availableSize;
    }

    public static String getVolumeAvailableSize(String path) {
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            throw new IllegalArgumentException("directory " + path + " do not exist");
        }
        if (!pathFile.isDirectory()) {
            throw new IllegalArgumentException("file " + path + " is not a directory");
        }

        @SuppressWarnings("deprecation")
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long availableBlocks = statFs.getAvailableBlocks();
        // Free space counts only the blocks available to the app, formatted the same way as the
        // total.
        String availableSize = Formatter.formatFileSize(IflyApplication.getApp(), blockSize * availableBlocks);
        return availableSize;
    }

    public static void open(Context context, String filePath, String mimeType) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, mimeType);
        // Builds the same intent as getOpenFileIntent and starts it at once; startActivity throws
        // ActivityNotFoundException when no app handles the MIME type.
        context.startActivity(intent);
    }
}
