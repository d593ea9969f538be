/*
 * Collects picker settings through chained with-methods, each of which stores one field and
 * returns the same builder. start() copies those fields into a ParamEntity, puts it under the
 * "param" extra and launches FilePickerActivity for a result. withActivity must be called before
 * start(), because the activity is used both to build the Intent and to launch it.
 */
package com.synovo.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.synovo.filepicker.activity.FilePickerActivity;
import com.synovo.filepicker.model.ParamEntity;

/**
 * Opens FilePickerActivity for a result, passing the settings as the "param" extra.
 */
public class FilePicker {

    private Activity mActivity;
    private int mRequestCode;
    private int mMaxNum;
    private String[] mFileTypes;
    private String mStartPath;

    public FilePicker withActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public FilePicker withRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    /**
     * @param maxNum 最多可选文件数，0 为不限制
     */
    public FilePicker withMaxNum(int maxNum) {
        this.mMaxNum = maxNum;
        return this;
    }

    /**
     * @param fileTypes 可选的文件扩展名，为空时不过滤
     */
    public FilePicker withFileFilter(String[] fileTypes) {
        this.mFileTypes = fileTypes;
        return this;
    }

    public FilePicker withStartPath(String startPath) {
        this.mStartPath = startPath;
        return this;
    }

    public void start() {
        ParamEntity paramEntity = new ParamEntity();
        paramEntity.setPath(mStartPath);
        paramEntity.setFileTypes(mFileTypes);
        paramEntity.setMaxNum(mMaxNum);
        Intent intent = new Intent(mActivity, FilePickerActivity.class);
        intent.putExtra("param", paramEntity);
        // The result comes back to this activity's onActivityResult under mRequestCode, which
        // stays 0 if withRequestCode was never called.
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
