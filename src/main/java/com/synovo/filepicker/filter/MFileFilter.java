package com.synovo.filepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts every directory, and files whose extension is one of the types (case ignored; "pdf"
 * and ".pdf" both work). No types accepts every file.
 */
public class MFileFilter implements FileFilter {

    private final String[] mTypes;

    public MFileFilter(String[] types) {
        this.mTypes = types;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory() || mTypes == null || mTypes.length == 0) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String type : mTypes) {
            if (type != null && extension.equals(type.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
