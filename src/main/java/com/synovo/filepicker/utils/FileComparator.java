/*
 * Orders files so that directories come before plain files, and entries of the same kind sort by
 * name ignoring case; FileUtils uses it to sort directory listings.
 */
package com.synovo.filepicker.utils;

import java.io.File;
import java.util.Comparator;

/**
 * 文件名的比较器：文件夹排在文件前面，同类按名称忽略大小写排序
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File file, File newFile) {
        // 比较时候是同一个文件
        if (file == newFile) {
            return 0;
        }
        if (file.isDirectory() && newFile.isFile()) {
            // A是文件夹，B是文件
            return -1;
        }
        if (file.isFile() && newFile.isDirectory()) {
            // A是文件，B是文件夹
            return 1;
        }
        // A B同为文件夹或同为文件，按名称比较
        return file.getName().compareToIgnoreCase(newFile.getName());
    }

}
