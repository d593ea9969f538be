/*
 * Serializable settings carried in an Intent extra: the start path, the accepted extensions and a
 * maximum selection count. It also holds a size rule made of a direction flag and a size limit.
 * Those two have getters but no setters, so they always keep their initial values.
 */
package com.synovo.filepicker.model;

import java.io.Serializable;

/**
 * What FilePicker hands to FilePickerActivity. With the defaults (isGreater, fileSize 0) no file
 * is left out for its size.
 */
public class ParamEntity implements Serializable {

    /**
     * Fixed, so a serialized instance stays readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String[] fileTypes;
    private boolean isGreater = true;
    private long fileSize = 0;
    private int maxNum;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }

    public boolean isGreater() {
        return isGreater;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }
}
