/*
 * Exercises the app's React Native native modules and their host activities under Robolectric,
 * calling each module the way JavaScript would and checking how its promise settles, which
 * activities it starts and what reached the network. A loopback HTTP server started once per class
 * echoes every request back as text and records it, so a test can assert both on the answer and on
 * what was sent. Each test starts a fresh host activity, looks up a module through its React
 * context, and drives the screens the module opens by building those activities from the intents
 * they were started with. Settled records the one outcome of each promise, and settle or
 * settleLater turn a call into that text. Every activity built is kept and finished after the
 * test, and the static request log is cleared before each one.
 */
package com.synovo;

import static com.symetia.passenger.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;
import com.symetia.passenger.history.view.MainActivity;
import com.synovo.filepicker.R;
import com.synovo.filepicker.RNNative.RNPackage.FilePickerPackage;
import com.synovo.filepicker.RNNative.RNProgram.FilePickerModule;
import com.synovo.filepicker.activity.FilePickerActivity;
import com.synovo.filepicker.utils.Constant;
import com.synovo.filepicker.utils.FileUtils;
import com.synovo.httpclient.helper.HttpRequestHelper;
import com.synovo.httpclient.bean.PostParam;
import com.synovo.rncore.RNDebugActivity;
import com.synovo.rncore.RNNative.RNProgram.Ajax;
import com.synovo.rncore.RNNative.RNProgram.AppInstall;
import com.synovo.rncore.RNNative.RNProgram.LocalPersistence;
import com.synovo.zsxy.baidu.MapMarkerActivity;
import com.synovo.zsxy.baidu.WNaviGuideActivity;
import com.synovo.zsxy.baidu.RNNative.RNProgram.BaiDuGuideModule;
import com.synovo.zsxy.sendIntent.RNNative.RNProgram.SendIntentModule;
import com.synovo.zsxy.wxapi.WXEntryActivity;
import com.synovo.zsxy.wxapi.RNNative.RNProgram.WXApiModule;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The React Native modules and their host activities, driven as JS would drive them: the host activity builds the
 * packages, the modules are called with JS-style arguments and a Promise that records how it settled.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeModulesTest {

    /** The app's React Native screen of the example, as the host starts it. */
    public static class Host extends ReactNativeExample.AppScreen {
        <T extends NativeModule> T module(Class<T> type) {
            // Looks the module up by class in the host's current React context, so it finds the
            // instance that the host's packages registered.
            return react().getNativeModule(type);
        }
    }

    /** The development screen: RNDebugActivity, started with the server and module in its extras. */
    public static class DebugHost extends RNDebugActivity {
        @Override
        protected List<ReactPackage> getPackages() {
            // Supplies the file picker package, so FilePickerModule exists in this host and can
            // receive activity results through it.
            return Collections.singletonList(new FilePickerPackage());
        }

        ReactContext reactContext() {
            return mReactInstanceManager.getCurrentReactContext();
        }
    }

    /** A JS promise: how it settled, as text ("resolve x" / "reject CODE: message"), or null. */
    static class Settled implements Promise {
        /**
         * Null until the first settle; volatile because settleLater polls it while a module may
         * settle from another thread.
         */
        volatile String text;
        /**
         * Set only by resolve, so a rejected promise leaves it null; tests cast it to the type the
         * module resolved with.
         */
        volatile Object value;

        @Override public void resolve(Object v) { settle("resolve " + v); value = v; }
        @Override public void reject(String code, String message) { settle("reject " + code + ": " + message); }
        @Override public void reject(String code, Throwable t) { settle("reject " + code + ": " + t); }
        @Override public void reject(Throwable t) { settle("reject " + t); }

        private void settle(String s) {
            // A promise settled a second time fails the test at once, and the first outcome stays
            // in text.
            if (text != null) fail("settled twice: " + text + " / " + s);
            text = s;
        }
    }

    /**
     * Shared by every test in the class; it is bound in startServer and its port is read by url().
     */
    static HttpServer server;
    /** What the server received: "METHOD uri | X-Token | Cookie | body". */
    static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * The download body served at /app.apk: 200,000 bytes, each filled with 7 in startServer, so
     * the saved file's length can be compared with APK.length.
     */
    static final byte[] APK = new byte[200_000];

    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        Arrays.fill(APK, (byte) 7);
        // Port 0 lets the system choose a free port on the loopback address, so parallel runs do
        // not clash; url() reads the port that was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A header the request lacks comes back from getFirst as null and is written as the
            // text "null", which is why assertions expect "| null |".
            String got = ex.getRequestMethod() + " " + ex.getRequestURI() + " | "
                    + ex.getRequestHeaders().getFirst("X-Token") + " | "
                    + ex.getRequestHeaders().getFirst("Cookie") + " | " + body;
            received.add(got);
            if (ex.getRequestURI().getPath().equals("/login")) {
                // Gives the HTTP helper a cookie to keep, along with attributes it should not send
                // back.
                ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/; HttpOnly");
            }
            // Every path except /app.apk answers with the recorded line itself, so the caller's
            // response body shows exactly what the server saw.
            byte[] out = ex.getRequestURI().getPath().equals("/app.apk") ? APK : got.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so clients see a fixed-size body; the download's
            // progress events rely on a known total.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The log is static and shared across tests, so it is emptied before each one; otherwise
        // earlier requests would break the isEmpty checks.
        received.clear();
        // Granted before any activity starts, so location and storage code does not stop at a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void finishActivities() {
        // The framework's activity queue lives for the process: leave nothing open in it.
        for (ActivityController<?> c : started) c.get().finish();
    }

    // SendIntentModule
    @Test
    public void sendIntentOpensTheBusAppClassesAndInstalledApps() {
        Host host = startHost();
        SendIntentModule module = host.module(SendIntentModule.class);
        module.openBusApp();
        // openBusApp starts the app's own MainActivity inside this application.
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        module.startActivityFromJS(WNaviGuideActivity.class.getName());
        assertEquals(WNaviGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A class name that does not exist shows a toast and starts nothing, which the null
        // next-started intent below confirms.
        module.startActivityFromJS("com.example.Nothing");
        assertEquals("打不开", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.ticket";
        // Registers a second package together with a launcher activity (MAIN action, LAUNCHER
        // category), which is what openApp needs to resolve and start it.
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName launcher = new ComponentName("com.example.ticket", "com.example.ticket.Start");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        assertEquals("resolve 打开票务成功！", settle(p -> module.openApp("com.example.ticket", "票务", p)));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        // A package that is not installed rejects with ErrorDo, and the message ends with the
        // label passed in as the second argument.
        assertEquals("reject ErrorDo: 没有安装无", settle(p -> module.openApp("com.example.none", "无", p)));
    }

    // BaiDuGuideModule
    @Test
    public void baiduGuideShowsPointsAndWalksToTheChosenOne() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the host starts, so the map opened later can centre on it:
        // 22.5431, 114.0579 is shown with six decimals as 22.543100, 114.057900.
        shadowOf(locations).simulateLocation(fix);
        Host host = startHost();
        BaiDuGuideModule guide = host.module(BaiDuGuideModule.class);
        // An empty locations string is rejected with ErrorRequest before any screen is opened.
        assertEquals("reject ErrorRequest: locations传入参数有问题", settle(p -> guide.gotoBaiduGuide("", p)));

        guide.gotoBaiduGuide("[{\"name\":\"图书馆\",\"latitude\":22.5402,\"longitude\":114.0553},"
                + "{\"name\":\"体育馆\",\"latitude\":22.5470,\"longitude\":114.0612}]", new Settled());
        // The module only starts the map activity; the test builds it from that intent so its
        // views can be inspected.
        MapMarkerActivity map = start(MapMarkerActivity.class, shadowOf(app).getNextStartedActivity());
        View mapView = map.findViewById(com.synovo.zsxy.R.id.baiDuMapView);
        // The map is centred asynchronously, so the test waits; the first visible text is the
        // centre and the next two are the markers, in the order of the JSON list.
        waitUntil("the map centred on the device", () -> texts(mapView).get(0).contains("中心 22.543100, 114.057900"));
        assertEquals(Arrays.asList("图书馆\n22.540200, 114.055300", "体育馆\n22.547000, 114.061200"),
                texts(mapView).subList(1, 3));

        // Clicking a marker opens a confirmation dialog whose text names the chosen point;
        // confirming it starts the walk guide.
        viewWithText(mapView, "体育馆\n22.547000, 114.061200").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("是否导航去体育馆！"));
        viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();
        // The guide activity is started after the confirm click returns, so the test waits for it
        // to appear in the started queue.
        waitUntil("the walk guide", () -> shadowOf(app).peekNextStartedActivity() != null);
        WNaviGuideActivity walk = start(WNaviGuideActivity.class, shadowOf(app).getNextStartedActivity());
        String guideText = texts(walk.getWindow().getDecorView()).get(0);
        // The guide's text carries the device fix as the start and the chosen marker's name and
        // coordinates as the end.
        assertTrue(guideText, guideText.contains("起点 22.543100, 114.057900\n终点 体育馆 22.547000, 114.061200"));
        assertTrue(guideText, guideText.endsWith("导航中"));
    }

    // BaiDuGuideModule: the call resolves once the map is started; an empty list of points shows no markers
    @Test
    public void baiduGuideResolvesAndOpensTheMapForAnEmptyList() {
        Host host = startHost();
        // An empty JSON array is accepted: the call resolves at once and the map still opens
        // without finishing itself.
        assertEquals("resolve 打开地图成功", settle(p -> host.module(BaiDuGuideModule.class).gotoBaiduGuide("[]", p)));
        MapMarkerActivity map = start(MapMarkerActivity.class, shadowOf(app).getNextStartedActivity());
        assertFalse(map.isFinishing());
    }

    // WXApiModule and WXEntryActivity (WeChat login)
    @Test
    public void weChatLoginRejectsWithoutWeChatAndAsksForTheTokenOnlyForItsOwnState() throws IOException {
        Host host = startHost();
        // No WeChat app is installed in the test environment, so gotoWXLogin rejects immediately.
        assertEquals("reject ErrorDo: 用户未安装微信", settle(host.module(WXApiModule.class)::gotoWXLogin));

        // The token server can't be reached here: every connection is routed to a closed local
        // port, so each route the app asks for is seen and each request fails at once.
        List<URI> routes = new CopyOnWriteArrayList<>();
        // The socket behind this port is already closed, so connections routed there fail right
        // away instead of reaching the real server.
        int closedPort = freePort();
        // The default ProxySelector is shared by the whole process, so the original one is kept
        // here and restored in finally.
        ProxySelector platform = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI the client asks to route is recorded, so the test can see whether a
                // token request was attempted at all.
                routes.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // authState is the state the app expects back; a response that carries a different
            // state must be ignored.
            WXEntryActivity.authState = "mine";
            WXEntryActivity other = start(WXEntryActivity.class, authResponse("c0de", "someone-else"));
            assertTrue(other.isFinishing());
            // Even a response with the wrong state finishes the activity and clears authState, so
            // one stale response cannot be matched later.
            assertNull(WXEntryActivity.authState);
            // The main looper is idled before the check, so a request the activity posts to it
            // would have been made and recorded by now.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(routes.isEmpty());

            WXEntryActivity.authState = "mine";
            WXEntryActivity entry = start(WXEntryActivity.class, authResponse("c0de", "mine"));
            assertTrue(entry.isFinishing());
            // The failed token request is logged with an IOException under the "framework" tag,
            // which marks that the request really ran.
            waitUntil("the token request to fail", () -> ShadowLog.getLogsForTag("framework").stream()
                    .anyMatch(l -> l.throwable instanceof IOException));
            // The first route asked for is the token server's root, which shows the request was
            // aimed at the WeChat API host.
            assertEquals("https://api.weixin.qq.com/", routes.get(0).toString());
        } finally {
            ProxySelector.setDefault(platform);
        }
    }

    // WeChat login's older HTTP helper: the asynchronous form post is sent as a POST; params follow a query
    @Test
    public void weChatHelperPostsTheFormAndAddsParamsToAQuery() {
        List<String> seen = new CopyOnWriteArrayList<>();
        // postHtml is asynchronous and reports through the OkHttp callback, so the test collects
        // the result in a list and waits.
        com.synovo.zsxy.wxapi.Request.HttpRequestHelper.postHtml(url("/form"), "a=1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                seen.add("failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                seen.add(response.body().string());
            }
        }, false);
        waitUntil("the answer", () -> !seen.isEmpty());
        // The echoed line shows the method, the path and the form body exactly as sent; neither
        // header was set.
        assertEquals("POST /form | null | null | a=1", seen.get(0));
        // getHtml is synchronous and returns the body; the map's pair is joined to the URL's
        // existing query with "&".
        String get = com.synovo.zsxy.wxapi.Request.HttpRequestHelper.getHtml(url("/lines?city=1"),
                Collections.singletonMap("q", "a"), false);
        assertTrue(get, get.startsWith("GET /lines?city=1&q=a | "));
    }

    /** The intent WeChat sends back after an auth request, as the SDK's handleIntent reads it. */
    private Intent authResponse(String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        // The response fields go into the bundle under the keys the SDK reads back in
        // handleIntent.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // Passed to the checksum as well, so the checksum and the extras agree.
        int sdkVersion = 638058496;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdkVersion);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        // The SDK's own checksum over content, version and sender.
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Aims the intent at WXEntryActivity itself, as the SDK would deliver it.
        return new Intent(app, WXEntryActivity.class).putExtras(extras);
    }

    // FilePickerModule and FilePickerActivity
    @Test
    public void filePickerBrowsesFiltersSelectsAndResolvesThePaths() throws IOException {
        // Builds a fixed tree under the picker's start folder: two folders, txt files, and pdf
        // files in both letter cases.
        File root = new File(Constant.FILE_PICKER_START_URL);
        for (String name : new String[]{"Docs/inner.pdf", "zeta/x.txt", "b.PDF", "a.txt", "c.pdf", "d.pdf"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        Host host = startHost();
        FilePickerModule module = host.module(FilePickerModule.class);
        Settled left = new Settled();
        // The host starts the picker for a result, so the intent is taken from the host's queue
        // and the picker is built from it.
        module.openFilePicker(0, left);
        Intent leftIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        FilePickerActivity leaving = start(FilePickerActivity.class, leftIntent);
        tap(leaving.findViewById(R.id.title_backBtn));
        assertTrue(leaving.isFinishing());
        assertEquals("未选择文件", ShadowToast.getTextOfLatestToast());
        // The cancelled result has to be handed back to the host by hand; only then does the
        // module reject the promise.
        shadowOf(host).receiveResult(leftIntent, Activity.RESULT_CANCELED, null);
        assertEquals("reject ErrorDo: 未选择文件", left.text);

        Settled chosen = new Settled();
        // Allows at most 2 files and filters on "pdf".
        module.openFileFilterPicker(2, JavaOnlyArray.from(Collections.singletonList("pdf")), chosen);
        Intent pickerIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = start(FilePickerActivity.class, pickerIntent);
        RecyclerView list = picker.findViewById(R.id.recylerview);
        TextView path = picker.findViewById(R.id.tv_path);
        // Both folders stay even though zeta holds no pdf, "b.PDF" passes the filter regardless of
        // case, and the txt files are dropped.
        assertEquals(Arrays.asList("Docs", "zeta", "b.PDF", "c.pdf", "d.pdf"), rows(list));

        rowView(list, 0).performClick();
        assertEquals(new File(root, "Docs").getPath(), path.getText().toString());
        assertEquals(Collections.singletonList("inner.pdf"), rows(list));
        tap(picker.findViewById(R.id.tv_back));
        // Back from Docs returns to the start folder; a second back at the top stays there and
        // shows a toast.
        assertEquals(root.getPath(), path.getText().toString());
        tap(picker.findViewById(R.id.tv_back));
        assertEquals(root.getPath(), path.getText().toString());
        assertEquals("已经是最上层目录了", ShadowToast.getTextOfLatestToast());

        View select = picker.findViewById(R.id.btn_select);
        // Rows 2, 3 and 4 are b.PDF, c.pdf and d.pdf; the third pick exceeds the limit of 2, so
        // the select button is disabled and a toast is shown.
        rowView(list, 2).performClick();
        rowView(list, 3).performClick();
        rowView(list, 4).performClick();
        assertFalse(select.isClickable());
        assertEquals("选择的文件超出了可选数量", ShadowToast.getTextOfLatestToast());
        // Tapping d.pdf again unselects it, bringing the count back to 2 and re-enabling select.
        rowView(list, 4).performClick();
        assertTrue(select.isClickable());
        tap(select);
        assertTrue(picker.isFinishing());
        assertEquals(Constant.FILE_PICKER_RESULT, shadowOf(picker).getResultCode());

        // The picker's result code and intent are handed to the host, whose result handling lets
        // the module resolve with the chosen paths in selection order.
        shadowOf(host).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ReadableArray paths = (ReadableArray) chosen.value;
        assertEquals(Arrays.asList(new File(root, "b.PDF").getPath(), new File(root, "c.pdf").getPath()),
                Arrays.asList(paths.getString(0), paths.getString(1)));
        assertEquals(2, paths.size());
    }

    // The file picker's rules (FileUtils, FileComparator): the size filter keeps folders and files at the limit;
    // folders sort first, names ignore case
    @Test
    public void fileListFiltersBySizeAndSortsFoldersFirst() throws IOException {
        File dir = Files.createTempDirectory("list").toFile();
        new File(dir, "b-folder").mkdir();
        Files.write(new File(dir, "A-small").toPath(), new byte[10]);
        Files.write(new File(dir, "c-exact").toPath(), new byte[100]);
        Files.write(new File(dir, "D-big").toPath(), new byte[1000]);
        new File(dir, "E-folder").mkdir();
        // With true and 100, files of at least 100 bytes are kept (c-exact at 100 and D-big at
        // 1000) and the 10-byte A-small is dropped; folders always stay and come first, ordered by
        // name without case, so b-folder precedes E-folder.
        assertEquals(Arrays.asList("b-folder", "E-folder", "c-exact", "D-big"),
                names(FileUtils.getFileList(dir.getPath(), null, true, 100)));
        // With false the comparison flips: files of at most 100 bytes stay, so A-small and c-exact
        // are kept and D-big is dropped.
        assertEquals(Arrays.asList("b-folder", "E-folder", "A-small", "c-exact"),
                names(FileUtils.getFileList(dir.getPath(), null, false, 100)));
    }

    // AppInstall
    @Test
    public void appInstallDownloadsWithProgressInstallsAndNamesItsVersion() throws IOException {
        Host host = startHost();
        AppInstall install = host.module(AppInstall.class);
        List<String> events = new CopyOnWriteArrayList<>();
        // Progress reaches JS as device events; the listener records each event name together with
        // its processBean value.
        host.react().addDeviceEventListener((name, data) ->
                events.add(name + " " + ((JavaOnlyMap) data).toHashMap().get("processBean")));
        // An empty URL or an empty file name does nothing: no event is emitted and the server
        // receives no request.
        install.onUpApp("", "app.apk");
        install.onUpApp(url("/app.apk"), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertTrue(received.isEmpty());

        install.onUpApp(url("/app.apk"), "app.apk");
        // The APK is written to the app's external files folder under the given name.
        File saved = new File(app.getExternalFilesDir(null), "app.apk");
        waitUntil("the download", () -> !events.isEmpty() && events.get(events.size() - 1).contains("\"done\":true"));
        // The final event reports done, the saved path and 100 percent; more than two events in
        // total show that intermediate progress was emitted too.
        assertEquals("APPUpdate {\"done\":true,\"path\":\"" + saved.getPath() + "\",\"processPercent\":100}",
                events.get(events.size() - 1));
        assertTrue(events.size() > 2);
        // The file's length is polled until it matches all 200,000 bytes, so it is complete before
        // it is handed to the installer.
        waitUntil("the file", () -> saved.length() == APK.length);

        assertEquals("resolve 打开安装成功", settle(p -> AppInstall.installAPP(saved.getPath(), p)));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The path is exposed through the app's FileProvider as a content URI, with read
        // permission granted to the installer.
        assertEquals("content://com.symetia.passenger.provider/download/app.apk", installer.getData().toString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A path outside the provider's configured roots cannot be mapped; the resulting
        // IllegalArgumentException becomes an ErrorDo rejection.
        String outside = settle(p -> AppInstall.installAPP("/data/local/tmp/app.apk", p));
        assertTrue(outside, outside.startsWith("reject ErrorDo: java.lang.IllegalArgumentException"));

        assertEquals("resolve 1.0", settle(install::getVersionName));
    }

    // Ajax
    @Test
    public void ajaxSendsParamsAndHeadersAndSettlesOnFailure() throws IOException {
        Host host = startHost();
        Ajax ajax = host.module(Ajax.class);
        JavaOnlyMap headers = JavaOnlyMap.from(Collections.singletonMap("X-Token", "t1"));
        // Headers are sent as request headers and params are form-encoded onto the existing query,
        // so "a b" becomes "a+b".
        String get = settleLater(p -> ajax.Get(url("/lines?city=1"), headers, JavaOnlyMap.from(Collections.singletonMap("q", "a b")), p));
        assertTrue(get, get.startsWith("resolve GET /lines?city=1&q=a+b | t1 | "));
        String post = settleLater(p -> ajax.Post(url("/save"), headers, JavaOnlyMap.from(Collections.singletonMap("name", "站 1")), p));
        // Post sends the params as a form body; the value is UTF-8 percent-encoded, with the space
        // written as "+".
        assertTrue(post, post.startsWith("resolve POST /save | t1 | ") && post.endsWith(" | name=%E7%AB%99+1"));

        // Nothing listens on a freshly closed port, so the request fails with ConnectException and
        // the module rejects with ErrorDo.
        String nowhere = "http://127.0.0.1:" + freePort() + "/x";
        String closed = settleLater(p -> ajax.Get(nowhere, new JavaOnlyMap(), new JavaOnlyMap(), p));
        assertTrue(closed, closed.startsWith("reject ErrorDo: java.net.ConnectException"));
    }

    // Ajax's HTTP helper: cookies a server sets are sent back (name=value only), values are encoded
    @Test
    public void httpHelperKeepsCookiesAndEncodesParameters() throws IOException {
        // With cookies enabled, the Set-Cookie returned by /login is stored and sent on the next
        // request.
        HttpRequestHelper.getHtml(url("/login"), new PostParam(), true);
        String next = HttpRequestHelper.getHtml(url("/next"), new PostParam().addParam("v", "1+1=2 & 中"), true);
        // Reserved characters are percent-encoded ("+" as %2B, "=" as %3D, "&" as %26) and the
        // space becomes "+".
        assertTrue(next, next.startsWith("GET /next?v=1%2B1%3D2+%26+%E4%B8%AD | null | "));
        // Only name=value is sent back; attributes such as Path and HttpOnly are not.
        assertTrue(next, next.contains("sid=42;") && !next.contains("Path"));
        String withoutCookies = HttpRequestHelper.getHtml(url("/next"), new PostParam(), false);
        // With cookies disabled, the Cookie header is absent, so the line ends with null, null and
        // an empty body.
        assertTrue(withoutCookies, withoutCookies.endsWith("| null | null | "));
    }

    // LocalPersistence
    @Test
    public void localPersistenceStoresRemovesAndClears() {
        Host host = startHost();
        LocalPersistence store = host.module(LocalPersistence.class);
        assertEquals("resolve 存储数据成功", settle(p -> store.pushData("city", "青石", p)));
        assertEquals("resolve 存储数据成功", settle(p -> store.pushData("line", "7", p)));
        assertEquals("resolve 青石", settle(p -> store.getData("city", p)));
        assertEquals("resolve 删除数据成功", settle(p -> store.remove("city", p)));
        // A removed key resolves with null rather than rejecting, and the other key is left as it
        // was.
        assertEquals("resolve null", settle(p -> store.getData("city", p)));
        assertEquals("resolve 7", settle(p -> store.getData("line", p)));
        assertEquals("resolve 删除所有数据成功", settle(store::clear));
        assertEquals("resolve null", settle(p -> store.getData("line", p)));
        // An empty key is rejected with ErrorRequest before anything is stored.
        assertEquals("reject ErrorRequest: key传入参数有问题", settle(p -> store.pushData("", "x", p)));
    }

    // Host activities (RNReleaseActivity, RNDebugActivity)
    @Test
    public void hostsStartWithTheirPackagesAndHandResultsToTheModules() {
        Host host = startHost();
        ReactContext context = host.react();
        // These are the names the modules register under for JS, and each must exist in the
        // release host's context.
        for (String name : new String[]{"AppInstall", "Ajax", "LocalPersistence", "SendIntentModule", "BaiDuGuide",
                "WXApiModule", "FilePicker"}) {
            assertNotNull(name, context.getNativeModule(name));
        }
        ReactRootView root = (ReactRootView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // The root view's first text holds the JS module name and the bundle path in the app's
        // files folder.
        assertEquals("passenger\n" + host.getFilesDir() + "/index.android.bundle", texts(root).get(0));

        // The debug host reads the JS module name, the dev server host and port, and the bundle
        // file from its extras.
        Intent extras = new Intent(app, DebugHost.class).putExtra("name", "zsxy").putExtra("host", "10.0.2.2")
                .putExtra("port", "8081").putExtra("file", "index");
        DebugHost debug = start(DebugHost.class, extras);
        // The host and port extras are written to the packager settings, which then report them as
        // the debug server host.
        assertEquals("10.0.2.2:8081", new PackagerConnectionSettings(app).getDebugServerHost());
        ReactRootView debugRoot = (ReactRootView) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("zsxy", debugRoot.getJSModuleName());
        assertNotNull(debug.reactContext().getNativeModule("AppInstall"));

        Settled chosen = new Settled();
        debug.reactContext().getNativeModule(FilePickerModule.class).openFilePicker(0, chosen);
        Intent pickerIntent = shadowOf(debug).getNextStartedActivityForResult().intent;
        // Handing a result to the debug host reaches the file picker module, showing that this
        // host also forwards activity results.
        shadowOf(debug).receiveResult(pickerIntent, Constant.FILE_PICKER_RESULT,
                new Intent().putStringArrayListExtra(Constant.RESULT_INFO, new ArrayList<>(Collections.singletonList("/sdcard/a.txt"))));
        assertEquals("/sdcard/a.txt", ((ReadableArray) chosen.value).getString(0));
    }

    // Host activities: a release build's host opens no developer menu
    @Test
    public void releaseHostOpensNoDeveloperMenu() {
        // Clearing the debuggable flag before the host starts makes it behave like a release
        // build.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Host host = startHost();
        // In a debug build the menu key opens the developer menu dialog; here no dialog may
        // appear.
        host.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private Host startHost() {
        return start(Host.class, new Intent(app, Host.class));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so views are ready on
        // return; the controller is kept so finishActivities can finish the activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** How a module call settled its promise right away (null when it did not). */
    private static String settle(Consumer<Promise> call) {
        Settled promise = new Settled();
        call.accept(promise);
        // Null when the call did not settle synchronously, which tests use to show that nothing
        // happened yet.
        return promise.text;
    }

    /** How a module call settled its promise once its work off the main thread came back. */
    private static String settleLater(Consumer<Promise> call) {
        Settled promise = new Settled();
        call.accept(promise);
        // Polls until the promise settles from the module's background work, so the text it
        // returns is never null.
        waitUntil("the promise to settle", () -> promise.text != null);
        return promise.text;
    }

    private static void tap(View view) {
        view.performClick();
        // Idles the main looper so work posted by the click, such as a list refresh or a finish,
        // is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rowView(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static View rowView(RecyclerView list, int position) {
        // Idles first so a pending adapter update is applied, then measures and lays out at 1080
        // by 4000; without layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        return names;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth first in child order, so index 0 is the first visible TextView; only each view's
        // own visibility is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static View viewWithText(View view, String text) {
        // Ignores visibility and returns the first exact match depth first, or null when no view's
        // text matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static int freePort() throws IOException {
        // The socket closes when the try ends, so the returned port is free with nothing listening
        // on it until something else binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
