/*
 * Runs the app's React Native screen without JS and calls its native modules directly, printing
 * outcomes instead of asserting them. A JDK HttpServer on a free local port serves 20,000 zero
 * bytes for /app.apk and echoes every other request. AppScreen is built, its ReactContext is
 * fetched, and a device-event listener is added before any module runs. The modules are called in
 * order: intents, map guide, login, file picker, app install, Ajax, then local storage. waitUntil
 * blocks on the download's final event and on each Ajax promise, so their output cannot interleave
 * with later calls.
 */
package com.synovo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.synovo.filepicker.RNNative.RNPackage.FilePickerPackage;
import com.synovo.filepicker.RNNative.RNProgram.FilePickerModule;
import com.synovo.filepicker.utils.Constant;
import com.synovo.rncore.RNNative.RNProgram.Ajax;
import com.synovo.rncore.RNNative.RNProgram.AppInstall;
import com.synovo.rncore.RNNative.RNProgram.LocalPersistence;
import com.synovo.rncore.RNReleaseActivity;
import com.synovo.zsxy.baidu.RNNative.RNPackage.BaiDuMapPackage;
import com.synovo.zsxy.baidu.RNNative.RNProgram.BaiDuGuideModule;
import com.synovo.zsxy.sendIntent.RNNative.RNPackage.SendIntentPackage;
import com.synovo.zsxy.sendIntent.RNNative.RNProgram.SendIntentModule;
import com.synovo.zsxy.wxapi.RNNative.RNPackage.WXApiPackage;
import com.synovo.zsxy.wxapi.RNNative.RNProgram.WXApiModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Plays React Native's part, whose JS engine can't run here: the app's React Native screen starts,
 * the instance manager creates every module, and each module is called as JS would call it. Prints
 * what each promise resolves or rejects and each event sent. Run: mvn test -Dtest=ReactNativeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    /** The app's React Native screen; MainReactPackage and APPUpdatePackage come from RNReleaseActivity. */
    public static class AppScreen extends RNReleaseActivity {
        @Override
        protected String getJSBundleFile() {
            // The bundle path is in the app's files directory. No JS engine runs here.
            return getFilesDir() + "/index.android.bundle";
        }

        @Override
        protected String moduleName() {
            return "passenger";
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // These four packages are added to the ones RNReleaseActivity supplies itself.
            return Arrays.asList(new SendIntentPackage(), new BaiDuMapPackage(this), new WXApiPackage(),
                    new FilePickerPackage());
        }

        ReactContext react() {
            // Read after setup() has run, when the instance manager has created the context.
            return mReactInstanceManager.getCurrentReactContext();
        }
    }

    /** A JS promise: prints how the call settled. */
    static class JsPromise implements Promise {
        final String call;
        /**
         * Volatile because a promise may settle on another thread while waitUntil polls this flag
         * from the main thread.
         */
        volatile boolean settled;

        JsPromise(String call) {
            this.call = call;
        }

        /**
         * Arrays are printed as a list of their strings. Any other value prints through its
         * toString.
         */
        @Override public void resolve(Object v) { print(call + " resolved " + (v instanceof ReadableArray ? list((ReadableArray) v) : v)); }
        @Override public void reject(String code, String message) { print(call + " rejected " + code + ": " + message); }
        @Override public void reject(String code, Throwable t) { print(call + " rejected " + code + ": " + t); }
        @Override public void reject(Throwable t) { print(call + " rejected " + t); }

        private void print(String line) {
            System.out.println(line);
            settled = true;
        }
    }

    @Test
    public void playReactNative() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted on the shadow application before any module runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // /app.apk returns 20,000 zero bytes. Every other path echoes the method, URI, X-Token
            // header and body, so the printed lines show what Ajax sent.
            byte[] out = ex.getRequestURI().getPath().equals("/app.apk") ? new byte[20_000]
                    : ("you sent " + ex.getRequestMethod() + " " + ex.getRequestURI() + " X-Token=" + ex.getRequestHeaders().getFirst("X-Token")
                    + " body=" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        AppScreen screen = Robolectric.buildActivity(AppScreen.class).setup().get();
        ReactContext react = screen.react();
        // Each name is looked up, and only the modules the context returns are listed.
        System.out.println("modules: " + Arrays.stream(new String[]{"AppInstall", "Ajax", "LocalPersistence", "SendIntentModule",
                "BaiDuGuide", "WXApiModule", "FilePicker"}).filter(name -> react.getNativeModule(name) != null)
                .collect(Collectors.joining(", ")));
        List<String> events = new ArrayList<>();
        // Each event is stored as its name plus its map, and the last one is what waitUntil below
        // inspects.
        react.addDeviceEventListener((name, data) -> {
            events.add(name + " " + ((ReadableMap) data).toHashMap());
            System.out.println("event " + events.get(events.size() - 1));
        });

        SendIntentModule send = react.getNativeModule(SendIntentModule.class);
        send.openBusApp();
        System.out.println("SendIntentModule.openBusApp started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No app with that package is installed here, and the promise prints whatever outcome the
        // module reports.
        send.openApp("com.example.none", "票务", new JsPromise("SendIntentModule.openApp"));

        react.getNativeModule(BaiDuGuideModule.class).gotoBaiduGuide(
                "[{\"name\":\"图书馆\",\"latitude\":22.5402,\"longitude\":114.0553}]", new JsPromise("BaiDuGuide.gotoBaiduGuide"));
        Intent map = shadowOf(app).getNextStartedActivity();
        System.out.println("BaiDuGuide.gotoBaiduGuide started " + map.getComponent().getClassName()
                + " with locations " + map.getStringExtra("locations"));

        react.getNativeModule(WXApiModule.class).gotoWXLogin(new JsPromise("WXApiModule.gotoWXLogin"));

        react.getNativeModule(FilePickerModule.class).openFilePicker(2, new JsPromise("FilePicker.openFilePicker"));
        // The start-for-result is recorded on the screen's shadow. receiveResult then feeds that
        // request back with the picker's result code and two paths.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("FilePicker.openFilePicker started " + picker.getComponent().getClassName());
        // The picker answers as FilePickerActivity does on confirm: its result code and the chosen paths.
        shadowOf(screen).receiveResult(picker, Constant.FILE_PICKER_RESULT,
                new Intent().putStringArrayListExtra(Constant.RESULT_INFO,
                        new ArrayList<>(Arrays.asList("/sdcard/Download/a.pdf", "/sdcard/Download/b.pdf"))));

        AppInstall install = react.getNativeModule(AppInstall.class);
        install.getVersionName(new JsPromise("AppInstall.getVersionName"));
        System.out.println("AppInstall.onUpApp(" + base + "/app.apk, app.apk)");
        install.onUpApp(base + "/app.apk", "app.apk");
        // Waits for the download's final event before the Ajax calls, so their output follows the
        // download.
        waitUntil(() -> !events.isEmpty() && events.get(events.size() - 1).contains("\"done\":true"));

        Ajax ajax = react.getNativeModule(Ajax.class);
        JavaOnlyMap headers = JavaOnlyMap.from(Collections.singletonMap("X-Token", "t1"));
        JsPromise get = new JsPromise("Ajax.Get");
        // Each Ajax call is awaited on its own promise's flag before the next one starts.
        ajax.Get(base + "/lines", headers, JavaOnlyMap.from(Collections.singletonMap("city", "青石")), get);
        waitUntil(() -> get.settled);
        JsPromise post = new JsPromise("Ajax.Post");
        ajax.Post(base + "/save", headers, JavaOnlyMap.from(Collections.singletonMap("line", "K12")), post);
        waitUntil(() -> post.settled);

        LocalPersistence store = react.getNativeModule(LocalPersistence.class);
        // Push, read, remove, read, clear, then read an empty key. There is no wait between these
        // calls.
        store.pushData("city", "青石", new JsPromise("LocalPersistence.pushData(city, 青石)"));
        store.getData("city", new JsPromise("LocalPersistence.getData(city)"));
        store.remove("city", new JsPromise("LocalPersistence.remove(city)"));
        store.getData("city", new JsPromise("LocalPersistence.getData(city)"));
        store.clear(new JsPromise("LocalPersistence.clear"));
        store.getData("", new JsPromise("LocalPersistence.getData('')"));
        server.stop(0);
        screen.finish();
    }

    /** Runs the main looper until the condition holds: answers come back to it from other threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20-second deadline: the loop then returns whether or not the condition holds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks other threads posted to the main looper, then sleeps 10 ms so they
            // have time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> list(ReadableArray array) {
        List<String> out = new ArrayList<>();
        // Reads every element with getString.
        for (int i = 0; i < array.size(); i++) out.add(array.getString(i));
        return out;
    }
}
