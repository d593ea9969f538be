/*
 * Robolectric tests of the main screen: each one launches MainActivity, drives it through its
 * views, listeners and view model, then checks shown texts, visibility, bound services, saved
 * settings and started intents. launchMain is the usual entry point, and it only returns once the
 * city name view shows the expected city. Most later steps need that finished location. State
 * shared across screens lives in Constant.INSTANCE, SharedPreferencesUtil and HistoryDao, so tests
 * set or read it there. placeDevice moves the simulated device before a relocation is triggered by
 * a pull, a click or a new launch.
 */
package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.symetia.passenger.history.adapter.LineHistoryAdapter;
import com.symetia.passenger.history.dao.HistoryDao;
import com.symetia.passenger.history.entity.IpEntity;
import com.symetia.passenger.history.entity.LineMsg;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.history.viewmodel.HistoryViewModel;
import com.symetia.passenger.line_detail.LineDetailActivity;
import com.symetia.passenger.line_detail.entity.BusArrivalResult;
import com.symetia.passenger.line_detail.entity.BusEntity;
import com.symetia.passenger.network.HttpApi;
import com.symetia.passenger.utils.Constant;
import com.symetia.passenger.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import busserver.BusServer;
import com.sun.net.httpserver.HttpServer;

public class MainScreenTest extends AppTestBase {

    /** Launches the main screen and waits until it shows the located city. */
    private ActivityController<MainActivity> launchMain(String city) {
        // setup() runs the activity through create, start, resume and visible in one call. The
        // city name arrives later, so the method waits for it instead of reading the view right
        // away.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = controller.get().findViewById(R.id.tv_main_cityname);
        waitUntil("the city name " + city, () -> name.getText().toString().equals(city));
        return controller;
    }

    /** The texts the history list's adapter shows in row i. */
    private static List<String> row(ListView list, int i) {
        // Inflates a fresh row without a convertView, so the texts reflect the adapter's current
        // data rather than a recycled row. Callers poll it to see refreshed arrivals.
        return texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void startShowsTheMainScreen() {
        ActivityController<MainActivity> main = launchMain("青石市");
        MainActivity activity = main.get();
        EditText search = activity.findViewById(R.id.et_search_view);
        assertEquals("搜索线路、地点", search.getHint().toString());
        assertTrue(search.isEnabled());
        // A new database has no history, so the empty view shows instead of the list.
        waitUntil("the empty history", () -> activity.findViewById(R.id.nodata_view_history_lines).getVisibility() == View.VISIBLE);
        // The list is GONE, not just empty, while the placeholder is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_main_line_history).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("暂无线路记录，点击刷新"));
        // Exactly one service connection is bound while the screen lives. The check after destroy
        // expects none, which shows that the screen unbinds during teardown.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Reflection reaches the private field that holds the bound local service.
        assertNotNull(ReflectionHelpers.getField(activity, "mCeibaiiLocalService"));
        main.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void refreshAndEmptyViewLocateAgain() {
        MainActivity activity = launchMain("青石市").get();
        TextView city = activity.findViewById(R.id.tv_main_cityname);
        EditText search = activity.findViewById(R.id.et_search_view);

        // The device is moved before the pull, so the refresh must produce a new fix. The
        // assertion below expects city id 2 for this city.
        placeDevice(118.1000, 24.4800, "白沙市", "南港区");
        // The swipe layout keeps its listener in the private field mListener. Calling onRefresh
        // directly runs the same path a pull gesture would.
        SwipeRefreshLayout.OnRefreshListener refresh =
                ReflectionHelpers.getField(activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        refresh.onRefresh();
        waitUntil("白沙市 after the pull", () -> city.getText().toString().equals("白沙市"));
        assertEquals(2, Constant.INSTANCE.getCityId());
        assertTrue(search.isEnabled());

        // A place outside the supported cities: the screen shows the district name, disables
        // search and resets the city id to -1.
        placeDevice(116.0, 30.0, "外地市", "外地区");
        // Clicking the empty history view also asks for a new location.
        activity.findViewById(R.id.nodata_view_history_lines).performClick();
        waitUntil("the not-supported toast", () -> "暂不支持外地区".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("外地区", city.getText().toString());
        assertFalse(search.isEnabled());
        assertEquals(-1, Constant.INSTANCE.getCityId());
    }

    @Test
    public void aFailedFixShowsThePlaceholderAndKeepsTheLastPosition() {
        MainActivity activity = launchMain("青石市").get();
        // assertSame below compares identity, so even an equal replacement location would fail the
        // test.
        Object last = Constant.INSTANCE.getLocation();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Clearing both the GPS and the passive last-known fixes leaves the next locate attempt
        // with nothing to return.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        activity.findViewById(R.id.nodata_view_history_lines).performClick();
        TextView city = activity.findViewById(R.id.tv_main_cityname);
        waitUntil("the placeholder", () -> city.getText().toString().equals("定位中…"));
        assertSame(last, Constant.INSTANCE.getLocation());
    }

    /** A server that answers every request with Code 500 and no result. */
    @Test
    public void aFailingServerClosesTheLoadingAndKeepsTheAddress() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // the address is saved.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"Code\":500,\"Result\":null}".getBytes(StandardCharsets.UTF_8);
            // The HTTP status is 200 and the failure is only in the payload's Code of 500, so the
            // app has to fail on the body, not the status line.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            // Saved before the activity is built so that the screen's first requests go to the
            // failing server.
            SharedPreferencesUtil.Companion.getInstance(app).saveServer("127.0.0.1:" + failing.getAddress().getPort());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            HistoryViewModel model = ReflectionHelpers.getField(activity, "mHistoryViewModel");
            // The city list LiveData gets a value even for the failed answer. Waiting for it, then
            // for the "dialog" fragment to go away, shows the loading dialog is dismissed on
            // error.
            waitUntil("the failed city list", () -> model.getMCityListLiveData().getValue() != null);
            waitUntil("the loading closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);

            // The base URL is captured before the address is asked for again; the failed answer
            // must leave it unchanged.
            String address = HttpApi.Companion.getBaseUrl();
            List<IpEntity> answers = new ArrayList<>();
            // observeForever needs no lifecycle owner, so every IpEntity the model posts lands in
            // answers.
            model.getMServerLiveData().observeForever(answers::add);
            model.searchIpAndPort();
            waitUntil("the address answer", () -> !answers.isEmpty());
            assertEquals(address, HttpApi.Companion.getBaseUrl());
        } finally {
            // stop(0) shuts the server down at once, without waiting for open exchanges.
            failing.stop(0);
        }
    }

    @Test
    public void historyRowsShowLiveArrivalsAndOpenTheirLine() {
        // Next to 新华书店, the sixth station of 1路, where bus 1013 is one station away.
        placeDevice(120.3350, 31.5600, "青石市", "东湖区");
        ActivityController<MainActivity> main = launchMain("青石市");
        // Main is paused as if covered by the detail screen, and it is resumed afterwards so it
        // reloads the history.
        main.pause();
        Intent open = new Intent(app, LineDetailActivity.class)
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_ID(), 101)
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_NAME(), "1路")
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_DIRECTION(), 1);
        ActivityController<LineDetailActivity> detail = Robolectric.buildActivity(LineDetailActivity.class, open).setup();
        // Opening the detail screen is what writes the line to history. The wait polls HistoryDao
        // until that single record exists.
        waitUntil("the line saved to history", () -> HistoryDao.Companion.getInstance().queryAllRecord().size() == 1);
        detail.pause().stop().destroy();
        main.resume();

        ListView list = main.get().findViewById(R.id.lv_main_line_history);
        waitUntil("the history row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> row = row(list, 0);
        assertEquals("1路", row.get(0));
        // row.toString() is the failure message, so a mismatch prints every text of the row.
        assertTrue(row.toString(), row.containsAll(List.of("东湖公园", "新华书店", "1", "即将进站\n/265米")));

        // The click goes through the list's item listener with a freshly inflated row for position
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_ID(), 0));
        assertEquals("1路", started.getStringExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_NAME()));
        assertEquals(1, started.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_DIRECTION(), 0));
        // The extra marks the detail screen as opened from history.
        assertTrue(started.getBooleanExtra(Constant.INSTANCE.getPARAM_IS_HISTORY_TO_LINEDETAIL(), false));

        // The same line seen at its first station, which no bus has reached: 1路 runs all day.
        HistoryDao.Companion.getInstance().updateHistoryRecord(new LineMsg(101, "1路", "青石火车站", 1, 1, 1));
        // Pausing and resuming reloads the history, which picks up the updated record.
        main.pause().resume();
        waitUntil("the waiting row", () -> row(list, 0).contains("等待发车"));
        assertTrue(row(list, 0).containsAll(List.of("青石火车站", "--")));
    }

    @Test
    public void aRecycledHistoryRowOfALineWithoutBusesShowsNone() {
        // Row 0 has a bus with zero stations remaining; row 1 has no buses at all. Rendering row 1
        // into row 0's view checks that recycling replaces the arrived text.
        BusArrivalResult arrived = new BusArrivalResult();
        BusEntity bus = new BusEntity();
        bus.setStationsRemaining(0);
        arrived.setBusList(List.of(bus));
        BusArrivalResult none = new BusArrivalResult();
        // End time of 24 * 60 = 1440; with no bus list the row is expected to show -- and the
        // waiting text.
        none.setEndOutGoingTime(24 * 60);
        LineHistoryAdapter adapter = new LineHistoryAdapter(app, new ArrayList<>(List.of(arrived, none)));
        // A null parent is enough here because the row is only read for its texts.
        View row = adapter.getView(0, null, null);
        assertTrue(texts(row).contains("已到站"));
        assertTrue(texts(adapter.getView(1, row, null)).containsAll(List.of("--", "等待发车")));
    }

    @Test
    public void serverDialogSavesTheAddressUsedByLaterRequests() throws Exception {
        // The base class's server is kept aside and a second one is started on a free port. The
        // finally block stops the first, so afterwards only the saved address can answer.
        BusServer first = server;
        server = BusServer.start(0);
        try {
            ActivityController<MainActivity> main = launchMain("青石市");
            MainActivity activity = main.get();
            // Repeated taps on the top view open the server dialog.
            for (int i = 0; i < 10; i++) {
                activity.findViewById(R.id.main_top_view).performClick();
            }
            waitUntil("the server dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ServerDialogFragment") != null);
            // Turned while the dialog is open: the new screen shows it again.
            MainActivity turned = main.recreate().get();
            Dialog dialog = ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("ServerDialogFragment")).getDialog();
            ((EditText) dialog.findViewById(R.id.et_dialog_server_ip)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.et_dialog_server_port)).setText(String.valueOf(server.getPort()));
            // Confirming saves the address and ends the process. ShadowProcess records the kill
            // instead of ending the test JVM.
            dialog.findViewById(R.id.tv_dialog_ok).performClick();
            waitUntil("the process to be ended", () -> ShadowProcess.wasKilled(Process.myPid()));
            assertEquals("127.0.0.1:" + server.getPort(), SharedPreferencesUtil.Companion.getInstance(app).getServer());
        } finally {
            first.stop();
        }
        // With the first server gone, the app started again finds its city only through the saved one.
        launchMain("青石市");
    }
}
