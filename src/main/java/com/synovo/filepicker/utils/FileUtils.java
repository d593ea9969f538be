/*
 * File listing helpers: getFileListByDirPath lists a directory through a filter and sorts the
 * result with FileComparator, and getFileList then drops plain files on the wrong side of a byte
 * threshold. The remaining helpers cut a path to its parent, format a byte count for display, and
 * read a file's length, returning -1 for anything that is not an existing regular file.
 */
package com.synovo.filepicker.utils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 主要是文件操作的方法
 */
public class FileUtils {

    /**
     * 根据路径拿到排序后的文件列表
     */
    public static List<File> getFileListByDirPath(String dirPath, FileFilter fileFilter) {
        File directory = new File(dirPath);
        // listFiles returns null when the path is not a directory or cannot be read, and the check
        // below turns that into an empty list.
        File[] files = directory.listFiles(fileFilter);
        List<File> list = new ArrayList<File>();
        if (files == null) {
            return new ArrayList<File>();
        }
        for (int i = 0; i < files.length; i++) {
            list.add(files[i]);
        }
        // 对文件列表进行排序
        Collections.sort(list, new FileComparator());
        return list;
    }


    public static String cutLastSegmentOfPath(String path) {
        // The path must contain "/", because lastIndexOf gives -1 otherwise and substring(0, -1)
        // throws; "/a/b.txt" becomes "/a".
        int position = path.lastIndexOf("/");
        path = path.substring(0, position);
        return path;
    }

    //转换文件大小,返回取整后的数值和单位
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The integer part of log base 1024 picks the unit: 1536 gives about 1.06, so index 1,
        // "KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The "#" pattern rounds to a whole number with half-even rounding, so 1536 / 1024 = 1.5
        // is shown as "2 KB".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(size / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];

    }

    /**
     * get file length
     *
     * @param file file
     * @return if file is a normal file, return it's length,else return -1
     */
    public static long getFileLength(File file) {
        if (!isFile(file)) {
            return -1;
        }
        return file.length();
    }

    public static boolean isFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    /**
     * 获得根据文件夹的文件列表(1.大小限制筛选)
     *
     * @param dirPath        文件夹路径
     * @param fileFilter     过滤器
     * @param isGreaterThan  是否判断大于
     * @param limitFileSizeM 文件大小限制，单位byte
     */
    public static List<File> getFileList(String dirPath, FileFilter fileFilter, final boolean isGreaterThan, final long limitFileSizeM) {
        List<File> fileList = getFileListByDirPath(dirPath, fileFilter);
        Iterator<File> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            // Directories are never removed, whatever the threshold, so they stay in the list for
            // browsing.
            if (file.isFile()) {
                // 文件大小byte
                long fileSizeByte = getFileLength(file);
                // With isGreaterThan true, files of at least limitFileSizeM bytes stay; with limit
                // 1024, a 1000-byte file is removed. With false, files of at most the limit stay.
                if (isGreaterThan) {
                    // 移除小于阀值的文件
                    if (fileSizeByte < limitFileSizeM) {
                        iterator.remove();
                    }
                } else {
                    // 移除大于阀值的文件
                    if (fileSizeByte > limitFileSizeM) {
                        iterator.remove();
                    }
                }
            }

        }
        return fileList;
    }
}
