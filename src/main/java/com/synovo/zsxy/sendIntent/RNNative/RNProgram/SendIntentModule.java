/*
 * Gives JS three ways to leave the current screen: open MainActivity, open an activity named by a
 * fully qualified class string, or open another installed app by package name and report the
 * outcome through a promise. Opening an app first checks that the package exists through
 * PackageManager. It then looks up that package's launcher activity and a context for it, and
 * starts the activity only when both are found. If the first two actions fail, they show a toast
 * instead of reporting back to JS.
 */
package com.synovo.zsxy.sendIntent.RNNative.RNProgram;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.synovo.framework.helper.RNRejectType;
import com.symetia.passenger.history.view.MainActivity;

import java.util.List;

public class SendIntentModule extends ReactContextBaseJavaModule {
    /**
     * Used for toasts and PackageManager access; unlike getCurrentActivity, it stays set for the
     * module's whole life.
     */
    private ReactApplicationContext reactContext;

    public SendIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JS finds the module under this exact string, e.g. NativeModules.SendIntentModule.
        return "SendIntentModule";
    }

    @ReactMethod
    public void openBusApp(){//跳转到乘客一体机主页面
        try{
            // With no activity in front, the call does nothing and shows no toast.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Intent intent = new Intent(currentActivity, MainActivity.class);
                currentActivity.startActivity(intent);
            }
        }catch (Exception e){
            Toast.makeText(reactContext, "打不开", Toast.LENGTH_LONG).show();
        }
    }

    @ReactMethod
    public void startActivityFromJS(String className) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                // Class.forName needs the full binary name, e.g. com.example.Foo; an unknown name
                // throws ClassNotFoundException, which ends in the toast below.
                Class<?> targetClass = Class.forName(className);
                Intent intent = new Intent(currentActivity, targetClass);
                currentActivity.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(reactContext, "打不开", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Not-installed and failed-to-launch reject with the same ErrorDo code and differ only in
     * message text; name is used only to build those messages.
     */
    @ReactMethod
    public void openApp(String packName, String name, Promise promise){
        boolean flag = false;
        flag = checkPackInfo(packName);
        if(flag){
            boolean falg = openPackage(reactContext,packName);
            if(falg){
                promise.resolve("打开"+name+"成功！");
            }else{
                promise.reject(String.valueOf(RNRejectType.ErrorDo), "打开"+name+"失败！");
            }
        }else{
            promise.reject(String.valueOf(RNRejectType.ErrorDo), "没有安装"+name);
        }
    }

    /**
     * getPackageInfo with no flags serves as an existence test: a missing package throws
     * NameNotFoundException, packageInfo stays null, and false is returned.
     */
    private boolean checkPackInfo(String packName) {
        boolean flag = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = reactContext.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            flag = true;
        }
        return flag;
    }

    /**
     * Queries every ACTION_MAIN/CATEGORY_LAUNCHER activity across installed apps and takes the
     * first whose package matches, so an app with several launcher entries opens the one listed
     * first; returns null when the package has none.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName){
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the intent be started from a context that is not an activity, as
        // openPackage does.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String mainAct = null;
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent,PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        mainIntent.setComponent(new ComponentName(packageName, mainAct));
        return mainIntent;
    }

    /**
     * Returns ctx itself for this app's own package, otherwise a context created for the other
     * package, or null when that package is not installed.
     */
    public static Context getPackageContext(Context ctx, String packageName){
        Context pkgContext = null;
        if (ctx.getPackageName().equals(packageName)) {
            pkgContext = ctx;
        } else {
            try {
                pkgContext = ctx.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * Reports false only when the package context or the launcher intent is missing; otherwise it
     * returns true after startActivity returns.
     */
    public static boolean openPackage(Context ctx, String packageName) {
        Context pkgContext = getPackageContext(ctx,packageName);
        Intent intent = getAppOpenIntentByPackageName(ctx,packageName);
        if ((pkgContext != null) && (intent != null)) {
            // The explicit component in the intent picks the target, so the package context only
            // has to be able to start activities.
            pkgContext.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

}
