/*
 * Promise that downloads a URL to a file under the app's external files directory and resolves
 * with that path. HttpRequestHelper.downFile drives it by calling back into onResponseProgress and
 * onError. Progress handling runs on the main thread, fills one shared ProcessBean and passes it
 * to an optional listener. A final done callback resolves the promise, and onEnd raises a flag so
 * later progress posts are ignored.
 */
package com.synovo.httpclient;

import com.synovo.framework.base.TPromise;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.bean.ProcessBean;
import com.synovo.httpclient.helper.HttpRequestHelper;
import com.synovo.httpclient.helper.RqAndRsp.ProgressResponseListener;

import java.io.File;

public class TDownFilePromise extends TPromise implements ProgressResponseListener {


    //percent  接口
    private PercentResponseListener percentResponseListener;


    protected String url;
    protected String filename;
    private String savePath;

    /**
     * Toast text shown on failure, replaceable through setErrorMsg.
     */
    private String errorMsg;


    /**
     * Cleared in execute and set by onEnd. Posted progress checks it, so updates that arrive after
     * the promise ends do nothing.
     */
    private boolean end;


    /**
     * The same bean is updated and passed on every callback, so a listener that keeps it sees
     * later values.
     */
    private ProcessBean processBean;

    protected TDownFilePromise(String url, String filename) {
        this.url = url;
        this.filename = filename;
        this.errorMsg="下载文件失败";
        this.processBean = new ProcessBean();

    }

    public static TDownFilePromise get(String url, String filename) {

        return new TDownFilePromise(url, filename);
    }

    public TDownFilePromise setResponseListener(PercentResponseListener percentResponseListener) {
        this.percentResponseListener = percentResponseListener;
        return this;
    }

    public TDownFilePromise setErrorMsg(String msg){
        this.errorMsg = msg;
        return this;
    }

    @Override
    protected void execute() {

        this.end = false;
        // filename is appended with no separator, so it must start with one: "/a.apk" gives
        // ".../files/a.apk".
        savePath = AttrGet.getContext().getExternalFilesDir(null).getPath() + filename;

        SuperLog.e("位置" + this.savePath);

        File file = new File(savePath);
        SuperLog.e(file.toString());
        // Passes this as the progress and error listener.
        HttpRequestHelper.downFile(url, file, this, true);
    }

    @Override
    protected void onEnd() {
        this.end = true;
    }

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        AttrGet.postMain(()->{
            if(end) return;
            if(!done){

                // For example 512 of 2048 bytes gives (int)(512 * 100.0 / 2048) = 25.
                processBean.setProcessPercent((int) (bytesRead * 100.0 / contentLength));
                processBean.setDone(false);
                processBean.setPath(savePath);

                // percentResponseListener is optional, so it is called only when set.
                if (this.percentResponseListener != null)
                    this.percentResponseListener.onResponsePercent(processBean);
            }else {
                // The done case always reports 100 and then resolves with the saved path.
                processBean.setProcessPercent(100);
                processBean.setDone(true);
                processBean.setPath(savePath);

                if (this.percentResponseListener != null)
                    this.percentResponseListener.onResponsePercent(processBean);
                this.resolve(savePath);
            }

        });

    }

    @Override
    public void onError(Exception e) {

        // Shows errorMsg, prints the stack trace and rejects on the main thread, as resolve runs.
        AttrGet.showToast(errorMsg);
        e.printStackTrace();
        AttrGet.postMain(() -> this.reject(e));

    }

    public interface PercentResponseListener {
        void onResponsePercent(ProcessBean processBean);
    }


    public static abstract class OnFileDownResolve extends TPromise.OnResolve<String>{
        @Override
        public abstract Object onResolve(String path);
    }

}
