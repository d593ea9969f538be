/*
 * Exercises the framework base classes and helpers, each test on its own. Titled is a BaseActivity
 * whose title bar comes from the static Titled.title, which must be set before open() builds it.
 * open() records every screen in opened, and @After finishes them. Asynchronous results are
 * collected in thread-safe lists and polled with AppTestBase.waitUntil. Job turns TPromise's
 * protected resolve and reject into callable methods and counts its ends, and step adapts a lambda
 * into a chain step. The request test serves requests from a JDK HttpServer on a free local port.
 */
package com.synovo;

import static com.symetia.passenger.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.synovo.framework.R;
import com.synovo.framework.base.BaseActivity;
import com.synovo.framework.base.CrashHandle;
import com.synovo.framework.base.MainThreadBus;
import com.synovo.framework.base.TPromise;
import com.synovo.framework.base.TitleBarBuild;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.RegExp;
import com.synovo.framework.helper.ReplaceException;
import com.synovo.framework.helper.TimerHelper;
import com.synovo.framework.space.FontIconTextView;
import com.synovo.httpclient.TDownFilePromise;
import com.synovo.httpclient.TRequestPromise;
import com.synovo.httpclient.requestenum.RequestType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The framework the React Native side is built on, and the rules its users rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /** A screen of the framework with the title bar its TitleBarBuild asks for. */
    public static class Titled extends BaseActivity {
        /**
         * Static and read by addTitle while the screen is created. Changing it later only affects
         * screens opened afterwards.
         */
        static TitleBarBuild title;

        @Override
        public void onCreateContentView() {
            // An empty content view, so the only views the test finds by id are the title bar's.
            setContentView(new FrameLayout(this));
        }

        @Override
        public TitleBarBuild addTitle() {
            return title;
        }

        @Override
        public void afterBindViewId() {
        }
    }

    private final List<Activity> opened = new ArrayList<>();

    @After
    public void finishActivities() {
        for (Activity activity : opened) activity.finish();
    }

    @Test
    public void titleBarBackAndDoubleBackExit() {
        // With no back button and no right view, both the back button and the right-hand container
        // must be GONE.
        Titled.title = new TitleBarBuild().setTitle("首页").setShowBackBtn(false);
        Titled first = open();
        assertEquals(View.GONE, first.findViewById(R.id.title_backBtn).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.rightly).getVisibility());

        TextView more = new TextView(RuntimeEnvironment.getApplication());
        more.setText("更多");
        Titled.title = new TitleBarBuild().setTitle("线路").setBackgroundColor(Color.RED).setRightView(more);
        Titled second = open();
        assertEquals("线路", ((TextView) second.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) second.findViewById(R.id.title_rl).getBackground()).getColor());
        assertSame(more, ((LinearLayout) second.findViewById(R.id.rightly)).getChildAt(0));
        assertTrue(second.findViewById(R.id.title_backBtn) instanceof FontIconTextView);
        // The bar's height is 45 dp, converted to pixels the same way the framework does it.
        assertEquals(AttrGet.dp2px(45), second.findViewById(R.id.title_rl).getLayoutParams().height);

        second.findViewById(R.id.title_backBtn).performClick();
        assertTrue(second.isFinishing());

        // The first back press only shows the toast and leaves the screen open. The second, sent
        // right after, finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(first.isFinishing());
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        first.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(first.isFinishing());
    }

    private Titled open() {
        Titled activity = Robolectric.buildActivity(Titled.class).setup().get();
        opened.add(activity);
        return activity;
    }

    public static class Listener {
        /**
         * Thread-safe, since a subscriber may in principle be called on any thread.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(String event) {
            // Each event is tagged with whether it ran on the main looper's thread.
            got.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
        }
    }

    @Test
    public void mainThreadBusDeliversOnMainAndRegistersOnce() throws InterruptedException {
        MainThreadBus bus = new MainThreadBus();
        Listener listener = new Listener();
        bus.register(listener);
        // Registering the same listener twice must neither throw nor double-deliver: exactly one
        // entry is expected below.
        bus.register(listener);
        Thread worker = new Thread(() -> bus.post("from worker"));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has arrived. The post was queued to the main looper
        // and runs only when idle() drains it.
        assertTrue(listener.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("from worker on main"), listener.got);
        bus.unregister(listener);
        bus.post("after");
        // After unregister, a post adds nothing, so the count stays at 1.
        assertEquals(1, listener.got.size());
    }

    @Test
    public void crashHandleLogsAndRestoresThePreviousHandler() throws InterruptedException {
        // The platform handler is restored in finally whatever happens. previous would call fail
        // if a worker crash were passed on to it.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = (thread, e) -> fail("the previous handler got " + e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        try {
            CrashHandle handle = CrashHandle.getInstance().init(RuntimeEnvironment.getApplication());
            // init installs the handle itself as the default handler.
            assertSame(handle, Thread.getDefaultUncaughtExceptionHandler());
            // SuperLog shows its copy only in debug builds; the stack trace always goes to stderr.
            System.setErr(new PrintStream(logged, true));
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom", new IOException("disk"));
            });
            worker.start();
            worker.join();
            System.setErr(err);
            assertTrue(logged.toString().contains("java.lang.IllegalStateException: boom"));
            // The captured trace must include the cause chain, not just the top exception.
            assertTrue(logged.toString().contains("Caused by: java.io.IOException: disk"));
            handle.destroy();
            // destroy puts back the handler that was the default before init.
            assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            System.setErr(err);
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    @Test
    public void crashHandleHandsAMainThreadCrashOnToThePreviousHandler() {
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = (thread, e) -> handedOn.add(e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            // Two framework screens: each inits on create and destroys on destroy.
            CrashHandle handle = CrashHandle.getInstance().init(RuntimeEnvironment.getApplication());
            // After two inits and two destroys, the default must again be the handler set before
            // the first init.
            CrashHandle.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException boom = new IllegalStateException("boom");
            // A crash reported for the main thread is passed on, exactly once, to the earlier
            // handler.
            handle.uncaughtException(Looper.getMainLooper().getThread(), boom);
            assertEquals(Collections.singletonList(boom), handedOn);
            handle.destroy();
            handle.destroy();
            assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    @Test
    public void regExpTestsReplacesAndMatches() throws ReplaceException {
        // test finds a match anywhere: \d+ finds 12 inside "K12 路", while "路" alone has no digit.
        assertTrue(RegExp.test("K12 路", "\\d+"));
        assertFalse(RegExp.test("路", "\\d+"));
        // Every match is replaced, and $1 refers to group 1: 12 becomes <12> and 3 becomes <3>.
        assertEquals("K<12> 路 <3>", RegExp.replace("K12 路 3", "(\\d+)", "<$1>"));
        // args[0] is the whole match and args[1] is group 1, so 12 gives 24 and 3 gives 6.
        assertEquals("K24 路 6", RegExp.replace("K12 路 3", "(\\d+)", args -> String.valueOf(2 * Integer.parseInt(args[1]))));
        // (\w)(\d) matches K1, which returns unchanged, and then x3, where args[1] is "x". The
        // ReplaceException thrown there leaves replace.
        assertThrows(ReplaceException.class, () -> RegExp.replace("K12 路 x3", "(\\w)(\\d)", args -> {
            if (args[1].equals("x")) throw new ReplaceException("不能替换 " + args[0]);
            return args[0];
        }));
        // For each match the list holds the whole match and then its groups. Two matches of a(b)
        // give ab, b, ab, b.
        assertEquals(Arrays.asList("ab", "b", "ab", "b"), RegExp.matchList("ab ab", "a(b)"));
    }

    @Test
    public void regExpInsertsTheFunctionsValueAsItIs() throws ReplaceException {
        // The function's value is inserted literally. Read as a replacement pattern, $3 would
        // refer to a group the pattern does not have.
        assertEquals("票价 $3", RegExp.replace("票价 3", "\\d+", args -> "$" + args[0]));
    }

    @Test
    public void timerStopsWhenItsCallbackSaysSo() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        // The callback's return value decides whether to stop: runs 1 and 2 return false, and run
        // 3 returns true.
        TimerHelper.startTimer((timer, millis) -> runs.incrementAndGet() == 3, 1);
        waitUntil("three runs", () -> runs.get() == 3);
        // A pause after the third run must show no fourth run.
        Thread.sleep(100);
        assertEquals(3, runs.get());
    }

    @Test
    public void timerClosedTwiceStopsOnce() {
        List<String> seen = new CopyOnWriteArrayList<>();
        TimerHelper.startTimer((timer, millis) -> {
            try {
                // A second close must not throw. Any exception is recorded by its toString, so a
                // failure shows up in the assertion.
                timer.close();
                timer.close();
                seen.add("closed");
            } catch (Exception e) {
                seen.add(e.toString());
            }
            return true;
        }, 1);
        waitUntil("the close", () -> !seen.isEmpty());
        assertEquals(Collections.singletonList("closed"), seen);
    }

    /** A promise whose work is given to it; it counts its ends. */
    static class Job extends TPromise {
        /**
         * The body run by execute. It decides when, and whether, to call ok or no.
         */
        final Consumer<Job> work;
        /**
         * Counts onEnd calls, which the settle tests require to be exactly one.
         */
        final AtomicInteger ends = new AtomicInteger();

        Job(Consumer<Job> work) {
            this.work = work;
        }

        @Override
        protected void execute() {
            work.accept(this);
        }

        @Override
        protected void onEnd() {
            ends.incrementAndGet();
        }

        void ok(Object value) {
            resolve(value);
        }

        void no(Exception e) {
            reject(e);
        }
    }

    /**
     * The returned Object is either a value for the next then, or a promise that takes over the
     * rest of the chain.
     */
    static <T> TPromise.OnResolve<T> step(Function<T, Object> f) {
        return new TPromise.OnResolve<T>() {
            @Override
            public Object onResolve(T v) {
                return f.apply(v);
            }
        };
    }

    @Test
    public void promisesChainHandOverAndFailToTheirErrorCallback() {
        List<String> seen = new CopyOnWriteArrayList<>();
        // A returned promise, not yet started, takes over the rest of the chain.
        new Job(j -> j.ok(2))
                .then(step((Integer v) -> v * 10))
                .then(step((Integer v) -> new Job(j -> j.ok(v + " 元"))))
                .then(step((String v) -> seen.add("got " + v)))
                .error(e -> seen.add("error " + e.getMessage()))
                .start();
        // Trace: 2, times 10 is 20, then an inner Job resolves "20 元", and the last step records
        // "got 20 元".
        waitUntil("the chain", () -> !seen.isEmpty());
        assertEquals(Collections.singletonList("got 20 元"), seen);

        seen.clear();
        // null reaches the step. The inner Job is created without trouble, but its work throws a
        // NullPointerException on v.length(), and that goes to the chain's error callback.
        new Job(j -> j.ok(null))
                .then(step((String v) -> new Job(j -> j.ok(v.length()))))
                .then(step((Object v) -> seen.add("not reached")))
                .error(e -> seen.add("error " + e.getClass().getSimpleName()))
                .start();
        waitUntil("the failed callback", () -> !seen.isEmpty());
        assertEquals(Collections.singletonList("error NullPointerException"), seen);

        seen.clear();
        // The inner Job rejects, so the later then is skipped and the error callback gets its
        // message.
        new Job(j -> j.ok("token"))
                .then(step((String v) -> new Job(j -> j.no(new IOException("no user for " + v)))))
                .then(step((Object v) -> seen.add("not reached")))
                .error(e -> seen.add("error " + e.getMessage()))
                .start();
        waitUntil("the failed hand-over", () -> !seen.isEmpty());
        assertEquals(Collections.singletonList("error no user for token"), seen);
    }

    @Test
    public void promisesSettleOnceAndEndOnce() {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Only the first settle counts: the second ok and the late no are ignored.
        Job twice = new Job(j -> {
            j.ok("first");
            j.ok("second");
            j.no(new IOException("late"));
        });
        twice.then(step((String v) -> seen.add(v))).error(e -> seen.add("error")).start();
        // ends must reach exactly 1, alongside the delivered value.
        waitUntil("the settle", () -> twice.ends.get() == 1 && !seen.isEmpty());
        assertEquals(Collections.singletonList("first"), seen);

        // Settled before start (as a request without network is): start delivers and does not execute.
        seen.clear();
        Job early = new Job(j -> seen.add("executed"));
        // Rejected before start. The assertion right after start() does not wait, so delivery
        // happens inside start on this thread, and the work never runs.
        early.no(new IOException("无网络连接"));
        early.then(step((Object v) -> seen.add("resolved"))).error(e -> seen.add(e.getMessage())).start();
        assertEquals(Collections.singletonList("无网络连接"), seen);
        assertEquals(1, early.ends.get());
    }

    // The requests' optional parts: TRequestPromise with null params, TDownFilePromise with no listener
    @Test
    public void requestsRunWithoutParamsAndDownloadsWithoutListener() throws IOException {
        // Port 0 picks a free port. The handler answers each request with its own URI as the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] out = ex.getRequestURI().toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            opened.add(activity);
            // AttrGet gets the activity before any request is made. The download is then expected
            // under that activity's external files directory.
            AttrGet.setInit(activity);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> seen = new CopyOnWriteArrayList<>();
            // A null post parameter must not break a GET. The resolved value is the body, here the
            // echoed "/lines".
            TRequestPromise.get(base + "/lines", RequestType.Get).setPostParam(null)
                    .then(step((String v) -> seen.add(v))).error(e -> seen.add("error " + e)).start();
            waitUntil("the request", () -> !seen.isEmpty());
            assertEquals(Collections.singletonList("/lines"), seen);

            seen.clear();
            // No listener is set. The leading slash in "/plain.apk" does not make it absolute: the
            // file lands as plain.apk in the external files directory.
            TDownFilePromise.get(base + "/app.apk", "/plain.apk")
                    .then(step((String v) -> seen.add(v))).error(e -> seen.add("error " + e)).start();
            waitUntil("the download", () -> !seen.isEmpty());
            assertEquals(Collections.singletonList(new File(activity.getExternalFilesDir(null), "plain.apk").getPath()), seen);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fontIconTextViewLoadsTheIconFont() {
        FontIconTextView icon = new FontIconTextView(RuntimeEnvironment.getApplication());
        // Constructing a view fills the static cache, and the view uses that same Typeface
        // instance.
        assertNotNull(FontIconTextView.fontCache);
        assertSame(FontIconTextView.fontCache, icon.getTypeface());
    }

}
