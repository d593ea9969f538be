package com.synovo.framework.base;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;

/**
 * Process-wide default handler for uncaught exceptions, shared as a single instance by all
 * activities.
 */
public class CrashHandle implements Thread.UncaughtExceptionHandler {

    private static CrashHandle crashHandler = new CrashHandle();
    private Thread.UncaughtExceptionHandler oldHandler;
    // 程序的Context对象
    protected Context context;

    public static CrashHandle getInstance() {
        return crashHandler;
    }


    public CrashHandle init(Context context) {
        this.context = context;
        // The previous default is kept so destroy can restore it and a crash can be handed on to
        // it. A repeated init keeps it rather than taking this same instance in its place.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        Thread.setDefaultUncaughtExceptionHandler(this);

        return this;
    }

    public void destroy() {
        context=null;
        // Only while this is still the default, so a later destroy does not put null in its place.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
            oldHandler = null;
        }
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            //处理崩溃
            throwable.printStackTrace();
            // On the main thread the crash is logged, also printed from a new looper thread, and
            // then handed on to the previous handler, or the process is killed when there is none.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //如果是主线程在这里处理
                this.handleException(throwable);
                new Thread(() -> {
                    // A fresh thread needs Looper.prepare before loop; loop then keeps that thread
                    // running.
                    Looper.prepare();
                    StackHelper.printStack(throwable);
                    Looper.loop();
                }).start();
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, throwable);
                } else {
                    Process.killProcess(Process.myPid());
                    System.exit(10);
                }
            } else {
                //子线程的异常只记录日志
                this.handleException(throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a Java-style trace and recurses through each cause, prefixing it with "Caused by: ".
     */
    private void readErrorLog(Throwable ex, StringBuilder content) {
        //读取全部错误的堆栈
        StackTraceElement[] arr = ex.getStackTrace();
        String message = ex.getMessage();
        //打印堆栈信息
        content.append(ex.getClass().getName());
        if (message != null) {
            content.append(":");
            content.append(ex.getMessage());
        }
        content.append("\n");
        for (StackTraceElement stackTraceElement : arr) {
            content.append("at ");
            content.append(stackTraceElement.getClassName());
            content.append(".");
            content.append(stackTraceElement.getMethodName());
            content.append("(");
            content.append(stackTraceElement.getFileName());
            content.append(":");
            content.append(stackTraceElement.getLineNumber());
            content.append(")\n");
        }
        Throwable cause = ex.getCause();
        if (cause != null) {
            content.append("Caused by: ");
            readErrorLog(cause, content);
        }
    }

    private String handleException(Throwable ex) {
        // A null throwable returns an empty string and logs nothing.
        if (ex == null) {
            return "";
        }
        ex.printStackTrace();
        StringBuilder content = new StringBuilder();
        readErrorLog(ex, content);
        SuperLog.e(content.toString());
        return content.toString();
    }
}
