package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.symetia.passenger.history.dao.HistoryDao;
import com.symetia.passenger.history.entity.LineMsg;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.line_detail.LineDetailActivity;
import com.symetia.passenger.utils.Constant;
import com.symetia.passenger.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import busserver.BusServer;

public class MainScreenTest extends AppTestBase {

    /**
     * The view model factory keeps the first Application it is given; each test here has its own,
     * with its own device position.
     */
    /** Launches the main screen and waits until it shows the located city. */
    private ActivityController<MainActivity> launchMain(String city) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = controller.get().findViewById(R.id.tv_main_cityname);
        waitUntil("the city name " + city, () -> name.getText().toString().equals(city));
        return controller;
    }

    /** The texts the history list's adapter shows in row i. */
    private static List<String> row(ListView list, int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = launchMain("青石市").get();
        EditText search = activity.findViewById(R.id.et_search_view);
        assertEquals("搜索线路、地点", search.getHint().toString());
        assertTrue(search.isEnabled());
        // A new database has no history, so the empty view shows instead of the list.
        waitUntil("the empty history", () -> activity.findViewById(R.id.nodata_view_history_lines).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_main_line_history).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("暂无线路记录，点击刷新"));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(ReflectionHelpers.getField(activity, "mCeibaiiLocalService"));
    }

    @Test
    public void refreshAndEmptyViewLocateAgain() {
        MainActivity activity = launchMain("青石市").get();
        TextView city = activity.findViewById(R.id.tv_main_cityname);
        EditText search = activity.findViewById(R.id.et_search_view);

        placeDevice(118.1000, 24.4800, "白沙市", "南港区");
        SwipeRefreshLayout.OnRefreshListener refresh =
                ReflectionHelpers.getField(activity.findViewById(R.id.swipe_refresh_layout), "mListener");
        refresh.onRefresh();
        waitUntil("白沙市 after the pull", () -> city.getText().toString().equals("白沙市"));
        assertEquals(2, Constant.INSTANCE.getCityId());
        assertTrue(search.isEnabled());

        placeDevice(116.0, 30.0, "外地市", "外地区");
        activity.findViewById(R.id.nodata_view_history_lines).performClick();
        waitUntil("the not-supported toast", () -> "暂不支持外地区".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("外地区", city.getText().toString());
        assertFalse(search.isEnabled());
        assertEquals(-1, Constant.INSTANCE.getCityId());
    }

    @Test
    public void historyRowsShowLiveArrivalsAndOpenTheirLine() {
        // Next to 新华书店, the sixth station of 1路, where bus 1013 is one station away.
        placeDevice(120.3350, 31.5600, "青石市", "东湖区");
        ActivityController<MainActivity> main = launchMain("青石市");
        main.pause();
        Intent open = new Intent(app, LineDetailActivity.class)
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_ID(), 101)
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_NAME(), "1路")
                .putExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_DIRECTION(), 1);
        ActivityController<LineDetailActivity> detail = Robolectric.buildActivity(LineDetailActivity.class, open).setup();
        waitUntil("the line saved to history", () -> HistoryDao.Companion.getInstance().queryAllRecord().size() == 1);
        detail.pause().stop().destroy();
        main.resume();

        ListView list = main.get().findViewById(R.id.lv_main_line_history);
        waitUntil("the history row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> row = row(list, 0);
        assertEquals("1路", row.get(0));
        assertTrue(row.toString(), row.containsAll(List.of("东湖公园", "新华书店", "1", "即将进站\n/265米")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_ID(), 0));
        assertEquals("1路", started.getStringExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_NAME()));
        assertEquals(1, started.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_DIRECTION(), 0));
        assertTrue(started.getBooleanExtra(Constant.INSTANCE.getPARAM_IS_HISTORY_TO_LINEDETAIL(), false));

        // The same line seen at its first station, which no bus has reached: 1路 runs all day.
        HistoryDao.Companion.getInstance().updateHistoryRecord(new LineMsg(101, "1路", "青石火车站", 1, 1, 1));
        main.pause().resume();
        waitUntil("the waiting row", () -> row(list, 0).contains("等待发车"));
        assertTrue(row(list, 0).containsAll(List.of("青石火车站", "--")));
    }

    @Test
    public void serverDialogSavesTheAddressUsedByLaterRequests() throws Exception {
        BusServer first = server;
        server = BusServer.start(0);
        try {
            MainActivity activity = launchMain("青石市").get();
            for (int i = 0; i < 10; i++) {
                activity.findViewById(R.id.main_top_view).performClick();
            }
            waitUntil("the server dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("ServerDialogFragment") != null);
            Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ServerDialogFragment")).getDialog();
            ((EditText) dialog.findViewById(R.id.et_dialog_server_ip)).setText("127.0.0.1");
            ((EditText) dialog.findViewById(R.id.et_dialog_server_port)).setText(String.valueOf(server.getPort()));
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
