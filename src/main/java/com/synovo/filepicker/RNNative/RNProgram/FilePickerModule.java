/*
 * Connects React Native JavaScript to the native file picker. Each call to openFilePicker or
 * openFileFilterPicker stores its promise in a new FileResultCollector, then starts FilePicker on
 * the current activity with request code Constant.FILE_PICKER_REQUEST. The module registers itself
 * as an activity event listener, so onActivityResult later settles that stored collector: it
 * resolves with the chosen paths or rejects. The module holds only one collector, so a second open
 * call made before the first returns replaces the pending promise.
 */
package com.synovo.filepicker.RNNative.RNProgram;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.synovo.filepicker.FilePicker;
import com.synovo.filepicker.utils.Constant;
import com.synovo.framework.helper.SuperLog;

import java.util.List;

public class FilePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Holds the promise of the latest open call; onActivityResult settles it, so it must be
     * assigned before the picker starts.
     */
    private FileResultCollector resultCollector;

    /**
     * react打开文件的Module
     * @param reactContext
     */
    public FilePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // This registration is what routes the picker's result into onActivityResult; without it
        // the promise would never settle.
        reactContext.addActivityEventListener(this);
    }

    /**
     * @return react文件打开模块名
     */
    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return "FilePicker";
    }

    /**
     * @param maxSelectNum 最多可选择的文件数量--0标识不限制
     * @param promise js promise回调对象
     */
    @ReactMethod
    public void openFilePicker(int maxSelectNum, Promise promise) {
        SuperLog.e("openFilePicker选择最多文件个数:" + maxSelectNum);
        //选择文件-- 调用选择原生模块
        this.resultCollector = new FileResultCollector(promise);
        new FilePicker()
                .withActivity(this.getCurrentActivity())
                .withRequestCode(Constant.FILE_PICKER_REQUEST)
                .withMaxNum(maxSelectNum)
                .withStartPath(Constant.FILE_PICKER_START_URL)
                .start();
    }

    /**
     * Works like openFilePicker, but first copies the JavaScript string array into a Java array
     * for withFileFilter. An empty JavaScript array gives a zero-length filter array.
     */
    @ReactMethod
    public void openFileFilterPicker(int maxSelectNum, ReadableArray filterArr, Promise promise) {
        SuperLog.e("openFileFilterPicker选择最多文件个数:" + maxSelectNum);
        //选择文件-- 调用选择原生模块
        this.resultCollector = new FileResultCollector(promise);
        String[] fileFilterArr =new String[filterArr.size()];
        for (int i=0; i<filterArr.size(); i++){
            fileFilterArr[i]=filterArr.getString(i);
        }
        new FilePicker()
                .withActivity(this.getCurrentActivity())
                .withRequestCode(Constant.FILE_PICKER_REQUEST)
                .withMaxNum(maxSelectNum)
                .withFileFilter(fileFilterArr)
                .withStartPath(Constant.FILE_PICKER_START_URL)
                .start();
    }


    @Override
    public void onNewIntent(Intent intent) {
        //todo: 暂不处理
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent imageReturnedIntent) {
        //这是文件获取js回调
        SuperLog.e("回调开始");
        // Constant.FILE_PICKER_RESULT is the code FilePickerActivity.selectFile sets on confirm.
        // Any other result code for the picker, such as leaving through back, rejects the call.
        if (resultCode == Constant.FILE_PICKER_RESULT) {
            SuperLog.e("回调开始RESULT_OK");
            // Results from other activities also arrive here, so the request code is checked
            // before the extra is read.
            if (requestCode == Constant.FILE_PICKER_REQUEST) {
                SuperLog.e("回调开始FILE_PICKER_REQUEST" );

                // The list holds the absolute file paths the picker put under
                // Constant.RESULT_INFO.
                List<String> paths= imageReturnedIntent.getStringArrayListExtra(Constant.RESULT_INFO);
                Toast.makeText(this.getReactApplicationContext(), "选中了"+paths.size()+"个文件"  , Toast.LENGTH_SHORT).show();

                if (imageReturnedIntent.getStringArrayListExtra(Constant.RESULT_INFO) == null) {
                    this.resultCollector.setErrorResult("没有路径");
                    SuperLog.e("没有路径");
                } else {
                    SuperLog.e("回调开始"+ "true" + imageReturnedIntent.getStringExtra("result"));
                    resultCollector.setResult(paths);
                }
            }
        } else if (requestCode == Constant.FILE_PICKER_REQUEST) {
            // Reached when the picker's request returns with any code other than
            // FILE_PICKER_RESULT.
            this.resultCollector.setErrorResult("未选择文件");
        }
    }
}
