/*
 * Shared values for the file picker: its starting directory on external storage, the key for
 * returned paths, and the request and result codes.
 */
package com.synovo.filepicker.utils;

import android.os.Environment;

/**
 * 一些常用的数据常量
 */
public class Constant {


    /**
     * Read once, when the class is first loaded, from the primary external storage directory.
     */
    public static final String FILE_PICKER_START_URL = Environment.getExternalStorageDirectory().getAbsolutePath();


    /**
     * 返回的键
     */
    public static String RESULT_INFO = "paths";

    public static final int FILE_PICKER_REQUEST = 61115;

    /**
     * 返回的code
     */
    public static final int FILE_PICKER_RESULT = 61116;
}
