/*
 * File helpers: MD5 integrity checks through MD5Utils, stream copy, move by rename, delete, and
 * size and existence queries. All take path strings and report failure as false or zero rather
 * than by exception; copyFile alone checks for null paths.
 */
package com.meizu.gamesdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean checkIntegrity(String path, String md5) {
        // An empty expected digest skips the check and counts as a pass.
        if (TextUtils.isEmpty(md5)) return true;
        File file = new File(path);
        // Computes the digest with the flag true first; on mismatch it recomputes with false and
        // compares again, so a match in either form passes. An empty result from either call
        // fails.
        String fileMD5Before = MD5Utils.getFileMD5(file, true);
        if (TextUtils.isEmpty(fileMD5Before)) return false;

        boolean match = fileMD5Before.equals(md5);
        if (!match) {
            String fileMD5After = MD5Utils.getFileMD5(file, false);
            if (TextUtils.isEmpty(fileMD5After)) return false;
            match = fileMD5After.equals(md5);
        }

        return match;
    }

    /**
     * Single-attempt variant: the caller picks the MD5Utils flag, and an empty expected digest
     * still passes.
     */
    public static boolean checkIntegrity(String path, String md5, boolean md5Before) {
        if (TextUtils.isEmpty(md5)) return true;
        File file = new File(path);
        String fileMD5 = MD5Utils.getFileMD5(file, md5Before);
        if (TextUtils.isEmpty(fileMD5)) return false;
        return fileMD5.equals(md5);
    }

    /**
     * 拷贝文件到dstPath
     *
     * @param srcPath src
     * @param dstPath dst
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) return false;
        File src = new File(srcPath);
        if (!src.exists()) return false;
        File dst = new File(dstPath);
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // Copies in 1024-byte chunks until read returns -1; copied becomes true only after the
            // whole source is written.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            copied = true;
        } catch (FileNotFoundException e) {
            // 文件无法打开时不记录日志，直接返回失败
        } catch (IOException e) {
            Log.w("copyFile", e);
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                Log.w("copyFile", e);
            }
        }

        return copied;
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths are left alone, and the delete result is ignored.
        if (file.exists() && file.isFile()) file.delete();
    }

    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        long fileSize = 0;
        // Returns 0 for a missing path or a directory, so 0 does not tell an empty file from no
        // file.
        if (file.exists() && file.isFile()) {
            fileSize = file.length();
        }
        return fileSize;
    }

    public static Boolean isFileExits(String filePath) {
        File file = new File(filePath);
        // True for directories as well as files.
        return file.exists();
    }

    public static boolean moveFile(String oldPath, String newPath) {
        File newFile = new File(newPath);
        File oldFile = new File(oldPath);
        // The target is deleted first; if the rename then fails, the old target is already gone
        // and false is returned.
        if (newFile.exists()) {//若目标文件已经存在
            newFile.delete();//删除已有的目标文件
        }
        return oldFile.renameTo(newFile);
    }
}
