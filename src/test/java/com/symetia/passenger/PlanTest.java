/*
 * Robolectric tests that go from the main screen's search into the plan list, the start and end
 * location picker, and the plan detail pager, all backed by the server the base class starts.
 * openPlansTo follows the app's real chain, MainActivity to SearchActivity to PlanListActivity, by
 * taking each started intent and opening it. openForResult and back keep the requests list in step
 * with the base class's screens stack, so a finished picker hands its result to the screen below
 * it. The row and text helpers turn rows and panels into lists of strings for whole-row
 * assertions. Tests usually place the device first, because the plan list starts from the device's
 * location.
 */
package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.symetia.passenger.history.entity.SearchHistory;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.network.HttpApi;
import com.symetia.passenger.plan.PlanListActivity;
import com.symetia.passenger.plan.entity.Plan;
import com.symetia.passenger.plan.entity.PlanBusLine;
import com.symetia.passenger.plan.entity.PlanStep;
import com.symetia.passenger.route_detail.view.PlanDetailActivity;
import com.symetia.passenger.search.dao.SearchDao;
import com.symetia.passenger.search.view.SearchActivity;
import com.symetia.passenger.search.view.SearchLocationActivity;
import com.symetia.passenger.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plan list, location search and plan detail, from the main screen's search. */
public class PlanTest extends AppTestBase {

    /** 青石火车站北广场: to 东湖公园南门 there are two plans, 1路 and 2路. */
    private static final double STATION_SQUARE_LNG = 120.3002, STATION_SQUARE_LAT = 31.5612;

    /**
     * Intents of the screens opened for a result, pushed by openForResult and popped by back. It
     * stays in the same order as the screens stack, so every openForResult must be matched by one
     * back.
     */
    private final List<Intent> requests = new ArrayList<>();

    /** What a fresh process holds: no city, no fix. */
    @Before
    public void freshProcessState() {
        // Constant is a process-wide singleton, so values left by an earlier test would carry
        // over. Elsewhere in these tests, -1 and null mean no city and no fix.
        Constant.INSTANCE.setCityId(-1);
        Constant.INSTANCE.setLocation(null);
    }

    /** Opens the screen the one in front asked a result of. */
    private <T extends Activity> T openForResult(Class<T> type, Activity from, int requestCode) {
        // getNextStartedActivityForResult takes the queued request. The tests pass 100 when the
        // start is being picked and 200 when the end is.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        requests.add(started.intent);
        return open(type, started.intent);
    }

    /** The screen in front finished: the one below gets its result and comes back, as on a device. */
    private void back() {
        // Both stacks are popped together. The finishing check makes sure the picker called finish
        // before its result code and intent are read.
        ActivityController<?> top = screens.remove(screens.size() - 1);
        Intent request = requests.remove(requests.size() - 1);
        ActivityController<?> below = screens.get(screens.size() - 1);
        assertTrue(top.get().isFinishing());
        // The order follows a device: top pauses, the one below restarts, gets onActivityResult,
        // resumes, and only then does top stop and get destroyed.
        top.pause();
        below.restart();
        shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
        below.resume();
        top.stop().destroy();
    }

    /** Main screen, search the address, tap it: the plan list as the app opens it. */
    private PlanListActivity openPlansTo(String address) {
        MainActivity main = open(MainActivity.class, null);
        EditText entry = main.findViewById(R.id.et_search_view);
        // Waited on because the entry is disabled until a supported city has been located.
        waitUntil("search enabled in 青石市", entry::isEnabled);
        entry.performClick();
        // Robolectric does not launch started activities itself, so the search screen's intent is
        // taken from main and opened by hand.
        SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search_view)).setText(address);
        ListView addresses = search.findViewById(R.id.lv_search_result_address);
        waitUntil("address results", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
        // Position 0 selects the first address result, which opens the plan list.
        addresses.performItemClick(null, 0, 0);
        return open(PlanListActivity.class, shadowOf(search).getNextStartedActivity());
    }

    /**
     * Reads the text of a view that must be a TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView list(PlanListActivity plans) {
        return plans.findViewById(R.id.listview);
    }

    private static List<Plan> shownPlans(PlanListActivity plans) {
        // Returns the adapter's list by reference. Tests compare it with != to notice that a new
        // answer has replaced it, even when the plans look the same.
        return plans.getAdapter().getData();
    }

    /** Per row: time, walking, "distance · price · boarding station", line chips, nearest bus. */
    private static List<String> row(PlanListActivity plans, int position) {
        // Inflates a new row each call, so the texts follow the adapter's current data rather than
        // a recycled view.
        View row = list(plans).getAdapter().getView(position, null, list(plans));
        List<String> chips = texts(row.findViewById(R.id.layout_flexbox));
        // Chips are joined with ">", so a plan with a change reads "1路>K3路".
        return Arrays.asList(text(row, R.id.text_time_total), text(row, R.id.text_walk_distance),
                text(row, R.id.text_distance_total), String.join(">", chips), text(row, R.id.text_nearest_bus_status));
    }

    /** The line chips of each row. */
    private static List<String> chips(PlanListActivity plans) {
        List<String> chips = new ArrayList<>();
        // Index 3 of a row is its joined chips.
        for (int i = 0; i < list(plans).getAdapter().getCount(); i++) chips.add(row(plans, i).get(3));
        return chips;
    }

    private static void waitForPlans(PlanListActivity plans, int count) {
        waitUntil(count + " plans", () -> list(plans).getAdapter().getCount() == count);
    }

    private static boolean emptyViewSays(PlanListActivity plans, String message) {
        // True only while the empty layout is visible and contains the message; hidden text does
        // not count.
        View empty = plans.findViewById(R.id.layout_empty);
        return empty.getVisibility() == View.VISIBLE && texts(empty).contains(message);
    }

    // ---- Plan list

    @Test
    public void planListShowsThePlansFromMyLocation() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        assertEquals("我的位置", text(plans, R.id.text_position1));
        assertEquals("东湖公园南门", text(plans, R.id.text_position2));
        // The first plan's line has no approaching bus, so its minutes show as --; the second
        // shows 1.
        assertEquals(Arrays.asList("15分钟", "207米", "4.2公里 · ￥2.0 · 青石火车站", "1路", "--分钟后到站"), row(plans, 0));
        assertEquals(Arrays.asList("42分钟", "2.7公里", "4公里 · ￥1.5 · 解放路口", "2路", "1分钟后到站"), row(plans, 1));
        assertEquals(View.GONE, plans.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void filtersAskAgainWithTheirPlanType() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        // Each pair holds a radio button and the plan type the view model must hold after it is
        // clicked: walking 2, transfers 1, time 0.
        int[][] filters = {{R.id.radioButton_walk, 2}, {R.id.radioButton_trans, 1}, {R.id.radioButton_time, 0}};
        for (int[] filter : filters) {
            List<Plan> before = shownPlans(plans);
            plans.findViewById(filter[0]).performClick();
            assertEquals(filter[1], plans.getViewModel().getFilterType());
            // A different list reference means the answer to the new request has been applied.
            waitUntil("plans again", () -> shownPlans(plans) != before);
            assertEquals(2, shownPlans(plans).size());
        }
    }

    @Test
    public void swappingTheEndsPlansTheWayBack() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        plans.findViewById(R.id.image_change_direction).performClick();
        assertEquals("东湖公园南门", text(plans, R.id.text_position1));
        assertEquals("我的位置", text(plans, R.id.text_position2));
        // After the swap the boarding station lies at the other end, so the third text of row 0
        // must end with 东湖公园.
        waitUntil("plans from 东湖公园", () -> row(plans, 0).get(2).endsWith("东湖公园"));
        assertEquals(Arrays.asList("15分钟", "207米", "4.2公里 · ￥2.0 · 东湖公园", "1路", "--分钟后到站"), row(plans, 0));
        assertTrue(row(plans, 1).get(2).endsWith("文化宫"));
    }

    @Test
    public void fewestTransfersPutsTheDirectRideBeforeAQuickerChange() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖花园小区");
        waitForPlans(plans, 3);
        // By default the quicker plan with a change comes first. The transfers filter moves it
        // behind the two direct rides.
        assertEquals(Arrays.asList("1路>K3路", "1路", "2路"), chips(plans));
        List<Plan> before = shownPlans(plans);
        plans.findViewById(R.id.radioButton_trans).performClick();
        waitUntil("plans again", () -> shownPlans(plans) != before);
        assertEquals(Arrays.asList("1路", "2路", "1路>K3路"), chips(plans));
    }

    @Test
    public void endsTooCloseShowTheWalkingInstructions() {
        // A point close enough to 东湖剧院 that the screen suggests walking instead of listing plans.
        placeDevice(120.3213, 31.5606, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖剧院");
        waitUntil("instructions", () -> emptyViewSays(plans, "距离较近，建议步行"));
        assertEquals(0, list(plans).getAdapter().getCount());
    }

    @Test
    public void noPlanShowsTheEmptyViewThatAsksAgain() {
        // A point from which the server finds no plan.
        placeDevice(120.20, 31.40, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitUntil("no plan", () -> emptyViewSays(plans, "暂无方案，点击重试"));
        List<Plan> before = shownPlans(plans);
        // Clicking the empty view asks again; the same answer leaves the empty view showing, and
        // the new list reference proves a second request was made.
        plans.findViewById(R.id.layout_empty).performClick();
        waitUntil("asked again", () -> shownPlans(plans) != before);
        assertTrue(emptyViewSays(plans, "暂无方案，点击重试"));
    }

    @Test
    public void plansStayWhenTheNearestBusLookupFails() {
        // Reflection reaches the HttpServer held in BusServer's private field "server", so an
        // extra context can be added to it.
        HttpServer http = ReflectionHelpers.getField(server, "server");
        // The arrivals request loses its connection; the plans themselves are answered.
        http.createContext("/GetLineStations", HttpExchange::close);
        try {
            placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
            PlanListActivity plans = openPlansTo("东湖公园南门");
            waitForPlans(plans, 2);
            // Both rows fall back to -- instead of losing the plans.
            assertEquals(Arrays.asList("--分钟后到站", "--分钟后到站"), Arrays.asList(row(plans, 0).get(4), row(plans, 1).get(4)));
        } finally {
            // Removing the context lets requests for this path reach the server's other handlers
            // again.
            http.removeContext("/GetLineStations");
        }
    }

    // ---- Location search

    @Test
    public void startPickedByAddressSearchComesBackAndIsRemembered() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        plans.findViewById(R.id.text_position1).performClick();
        // Request code 100 opens the picker for the start.
        SearchLocationActivity where = openForResult(SearchLocationActivity.class, plans, 100);
        EditText entry = where.findViewById(R.id.et_search_view);
        assertEquals("输入起点", entry.getHint().toString());
        entry.setText("人民剧场");
        ListView found = where.findViewById(R.id.lv_search_result_address);
        waitUntil("address results", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent result = shadowOf(where).getResultIntent();
        // The picker returns RESULT_OK with the name and coordinates in the extras "name",
        // "longitude" and "latitude".
        assertEquals(Arrays.asList(Activity.RESULT_OK, "人民剧场", 120.3138, 31.5596), Arrays.asList(shadowOf(where).getResultCode(),
                result.getStringExtra("name"), result.getDoubleExtra("longitude", 0), result.getDoubleExtra("latitude", 0)));
        back();
        assertEquals("人民剧场", text(plans, R.id.text_position1));
        // Plans are asked for again from the new start, and the first one now boards at 解放路口.
        waitUntil("plans from 人民剧场", () -> row(plans, 0).get(2).endsWith("解放路口"));
        List<SearchHistory> kept = SearchDao.Companion.getInstance().loadAll();
        // The newest entry is last in loadAll's order. It records type 1 and the picked
        // coordinates.
        SearchHistory last = kept.get(kept.size() - 1);
        assertEquals(Arrays.asList(1, "人民剧场", 120.3138, 31.5596),
                Arrays.asList(last.getSearchType(), last.getName(), last.getLng(), last.getLat()));
    }

    @Test
    public void endPickedFromHistoryAndAddressHistoryCleared() {
        // Seeds one line entry and one address entry. The picker's history must show only the
        // address one.
        SearchDao.Companion.getInstance().insert(new SearchHistory(1, 0, "1路", "", 101, 1, -1.0, -1.0));
        SearchDao.Companion.getInstance().insert(new SearchHistory(1, 1, "人民剧场", "", -1, 1, 31.5596, 120.3138));
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        plans.findViewById(R.id.text_position2).performClick();
        SearchLocationActivity where = openForResult(SearchLocationActivity.class, plans, 200);
        ListView history = where.findViewById(R.id.lv_search_history);
        // Addresses only, newest first: the one searched to open the plans, the seeded one, then
        // the clear row.
        waitUntil("address history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
        // Position 0 is the address just searched to open the plans, so the seeded address is at
        // 1.
        assertEquals("人民剧场", ((SearchHistory) history.getAdapter().getItem(1)).getName());
        history.performItemClick(null, 1, 1);
        back();
        assertEquals("人民剧场", text(plans, R.id.text_position2));
        // The view model's end longitude must match the stored value exactly.
        assertEquals(120.3138, plans.getViewModel().getEndlongitude(), 0);
        waitUntil("plans to 人民剧场", () -> list(plans).getAdapter().getCount() == 1
                && row(plans, 0).get(2).endsWith("青石火车站"));

        plans.findViewById(R.id.text_position2).performClick();
        where = openForResult(SearchLocationActivity.class, plans, 200);
        ListView again = where.findViewById(R.id.lv_search_history);
        waitUntil("address history", () -> again.getAdapter() != null && again.getAdapter().getCount() > 1);
        // The last row of the history list is the clear row, which asks for confirmation.
        again.performItemClick(null, again.getAdapter().getCount() - 1, 0);
        // Idling the main looper commits the confirmation dialog fragment so it can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) where.getSupportFragmentManager().findFragmentByTag("SearchLocationActivity");
        confirm.getDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // where is reassigned above, so the lambda needs this effectively final copy.
        SearchLocationActivity shown = where;
        waitUntil("history cleared", () -> shown.findViewById(R.id.search_no_data).getVisibility() == View.VISIBLE);
        List<SearchHistory> left = SearchDao.Companion.getInstance().loadAll();
        // Clearing removes only address history; the line entry is kept.
        assertEquals(1, left.size());
        assertEquals("1路", left.get(0).getName());
    }

    @Test
    public void myLocationReturnsTheSentinelAndThePlanListLocatesAgain() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        // Swapping first puts "my location" at the end, and the end is then picked again.
        plans.findViewById(R.id.image_change_direction).performClick();
        plans.findViewById(R.id.text_position2).performClick();
        SearchLocationActivity where = openForResult(SearchLocationActivity.class, plans, 200);
        where.findViewById(R.id.text_my_location).performClick();
        Intent result = shadowOf(where).getResultIntent();
        // Choosing my location returns the name with -1.0 for both coordinates instead of a
        // position.
        assertEquals(Arrays.asList("我的位置", -1.0, -1.0), Arrays.asList(result.getStringExtra("name"),
                result.getDoubleExtra("longitude", 0), result.getDoubleExtra("latitude", 0)));
        // The device moves before the result is delivered, so the end coordinates can only match
        // this fix if the plan list locates again.
        placeDevice(120.3349, 31.5601, "青石市", "东湖区");
        back();
        // The first fix was at longitude 120.3002, so a value above 120.33 can only come from the
        // new one.
        waitUntil("end at the device", () -> plans.getViewModel().getEndlongitude() > 120.33);
        assertEquals("我的位置", text(plans, R.id.text_position2));
        assertEquals(120.3349, plans.getViewModel().getEndlongitude(), 1e-4);
        assertEquals(31.5601, plans.getViewModel().getEndLatitude(), 1e-4);
    }

    // ---- Plan detail

    private PlanDetailActivity openDetail(PlanListActivity plans, int position) {
        // The position is also passed as the row id.
        list(plans).performItemClick(null, position, position);
        return open(PlanDetailActivity.class, shadowOf(plans).getNextStartedActivity());
    }

    /** The views of the page whose ride takes the line: start, its steps, end. */
    private static ViewGroup steps(PlanDetailActivity detail, String line) {
        // Scans every page and returns the step container that holds a ride on the line, so
        // callers need not know the page order.
        ViewPager pager = detail.findViewById(R.id.vp_route_detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup steps = pager.getChildAt(i).findViewById(R.id.constrain_detail_addview);
            for (int j = 0; j < steps.getChildCount(); j++) {
                TextView front = steps.getChildAt(j).findViewById(R.id.tv_route_detail_front_line);
                // Step views without a ride have no front-line TextView, so findViewById returns
                // null for them.
                if (front != null && front.getText().toString().equals(line)) return steps;
            }
        }
        throw new AssertionError("no page riding " + line);
    }

    private static RadioButton dot(PlanDetailActivity detail, int page) {
        // The indicator dot for a page, taken as the radio group's child at that index.
        return (RadioButton) ((RadioGroup) detail.findViewById(R.id.rg_route_detail_tip)).getChildAt(page);
    }

    /** A ride step as read: boarding station, line, direction, stops between, alighting station. */
    private static List<String> rideTexts(View ride) {
        return Arrays.asList(text(ride, R.id.tv_route_detail_begin_station), text(ride, R.id.tv_route_detail_front_line),
                text(ride, R.id.tv_route_detail_godistance), text(ride, R.id.tv_route_detail_station_nos),
                text(ride, R.id.tv_route_detail_end_station));
    }

    /** A quick horizontal swipe across the panel. */
    private static void fling(View panel, float fromX, float toX) {
        // Down, move and up events 10 ms apart along one row give a fast horizontal swipe that the
        // panel treats as a fling.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        // Idling runs the queued page change before the caller checks the pager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void planDetailPagesThePlansWithLiveArrivalsAndItsPanelSlides() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        PlanDetailActivity detail = openDetail(plans, 1);
        ViewPager pager = detail.findViewById(R.id.vp_route_detail);
        assertEquals(2, pager.getAdapter().getCount());
        // Opening plan 1 sets the pager's current item to 1.
        assertEquals(1, pager.getCurrentItem());
        View top = detail.findViewById(R.id.top_constraintlayout);
        assertEquals(Arrays.asList("2路", "42分钟", "4公里", "步行 2.7公里", "￥1.5"), texts(top));
        assertTrue(dot(detail, 1).isChecked());
        ViewGroup bus1 = steps(detail, "1路");
        // Children of a step container: 0 is the start, 1 a walk, 2 the ride, 3 a walk and 4 the
        // end.
        assertEquals(Arrays.asList("起点", "我的位置"), texts(bus1.getChildAt(0)));
        assertEquals(Arrays.asList("步行134米（约2分钟）", "导航"), texts(bus1.getChildAt(1)));
        assertEquals(Arrays.asList("青石火车站", "1路", "开往东湖公园", "5站", "东湖公园"), rideTexts(bus1.getChildAt(2)));
        assertEquals(Arrays.asList("步行73米（约2分钟）", "导航"), texts(bus1.getChildAt(3)));
        assertEquals(Arrays.asList("终点", "东湖公园南门"), texts(bus1.getChildAt(4)));
        View ride2 = steps(detail, "2路").getChildAt(2);
        assertEquals(Arrays.asList("解放路口", "2路", "开往南湖小区", "1站", "文化宫"), rideTexts(ride2));
        // The centre line text is set only when arrivals come back, so it marks that the lookup
        // has finished.
        waitUntil("2路 arrivals", () -> text(ride2, R.id.tv_route_detail_center_line).equals("2路"));
        // trim() because the arrival text carries a trailing space, as the line choice rows below
        // show ("0米/0站/0分钟 ").
        assertEquals("200米/1站/1分钟", text(ride2, R.id.tv_route_detail_station_desc).trim());

        // Swiping from x 200 to 600 moves back to page 0; swiping the other way returns to page 1.
        fling(top, 200, 600);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("1路", "15分钟", "4.2公里", "步行 207米", "￥2.0"), texts(top));
        assertTrue(dot(detail, 0).isChecked());
        View ride1 = bus1.getChildAt(2);
        waitUntil("1路 arrivals", () -> text(ride1, R.id.tv_route_detail_center_line).equals("1路"));
        // 1路 has no bus on its way, so the arrival text is --.
        assertEquals("--", text(ride1, R.id.tv_route_detail_station_desc).trim());
        fling(top, 600, 200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2路", texts(top).get(0));
    }

    @Test
    public void tripThatNeedsAChangeShowsBothRides() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("北湖公园");
        waitForPlans(plans, 1);
        assertEquals(Arrays.asList("23分钟", "439米", "5.8公里 · ￥5.0 · 青石火车站", "1路>K3路", "--分钟后到站"), row(plans, 0));
        ViewGroup steps = steps(openDetail(plans, 0), "1路");
        // The two rides sit next to each other at children 2 and 3, with the change at 新华书店 and no
        // walk between them; the final walk follows at 4.
        assertEquals(Arrays.asList("青石火车站", "1路", "开往东湖公园", "4站", "新华书店"), rideTexts(steps.getChildAt(2)));
        assertEquals(Arrays.asList("新华书店", "K3路", "开往北湖码头", "2站", "北湖码头"), rideTexts(steps.getChildAt(3)));
        assertEquals(Arrays.asList("步行305米（约5分钟）", "导航"), texts(steps.getChildAt(4)));
    }

    @Test
    public void walkStepHandsOverToAMapApp() {
        placeDevice(STATION_SQUARE_LNG, STATION_SQUARE_LAT, "青石市", "东湖区");
        PlanListActivity plans = openPlansTo("东湖公园南门");
        waitForPlans(plans, 2);
        PlanDetailActivity detail = openDetail(plans, 0);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // The installed package makes the first map option available, so choosing it hands the
        // route over instead of asking for an install.
        shadowOf(app.getPackageManager()).installPackage(amap);
        steps(detail, "1路").getChildAt(1).findViewById(R.id.tv_route_detail_navigate).performClick();
        PopupWindow walk = shadowOf(app).getLatestPopupWindow();
        assertTrue(walk.isShowing());
        walk.getContentView().findViewById(R.id.tv_walk_nav_gaode).performClick();
        // Picking an option dismisses the popup.
        assertFalse(walk.isShowing());
        // The walk from the device to 青石火车站, handed over in Amap's GCJ-02.
        Intent handover = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", handover.getPackage());
        Uri route = handover.getData();
        assertEquals("amapuri", route.getScheme());
        // Tolerance of 2e-4 allows for the coordinate conversion applied before the handover.
        assertEquals(31.5593, Double.parseDouble(route.getQueryParameter("slat")), 2e-4);
        assertEquals(120.3048, Double.parseDouble(route.getQueryParameter("slon")), 2e-4);
        assertEquals(31.5581, Double.parseDouble(route.getQueryParameter("dlat")), 2e-4);
        assertEquals(120.3046, Double.parseDouble(route.getQueryParameter("dlon")), 2e-4);

        steps(detail, "1路").getChildAt(1).findViewById(R.id.tv_route_detail_navigate).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_walk_nav_other).performClick();
        // The other option's app is not installed: a toast is shown and a store link is started.
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());

        // No app for store links either: the toast is all.
        shadowOf(app).checkActivities(true);
        steps(detail, "1路").getChildAt(1).findViewById(R.id.tv_route_detail_navigate).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_walk_nav_other).performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void planDetailWithoutPlansOpensEmpty() {
        // With no plans in the extras, the detail screen builds no page dots.
        PlanDetailActivity detail = open(PlanDetailActivity.class, new Intent(app, PlanDetailActivity.class));
        assertEquals(0, ((RadioGroup) detail.findViewById(R.id.rg_route_detail_tip)).getChildCount());
    }

    private static PlanStep step(int type, PlanBusLine... lines) {
        // Builds a step of the given vehicle type whose candidate lines are the arguments, with a
        // fixed distance of 100 metres.
        PlanStep step = new PlanStep();
        step.setVehicleType(type);
        step.setBusLinesAvailable(new ArrayList<>(Arrays.asList(lines)));
        step.setDistanceInMeter(100);
        return step;
    }

    /** A ride of one stop in direction 1 of a line of the server's data. */
    private static PlanBusLine line(int code, String name, String end, int on, String onName, String offName) {
        PlanBusLine line = new PlanBusLine();
        line.setLineId(code);
        line.setLineName(name);
        line.setLastStationName(end);
        line.setGetOnStationId(on);
        line.setGetOnStationName(onName);
        // The alighting station id is on + 1, so every ride built here covers exactly one stop.
        line.setGetOffStationId(on + 1);
        line.setGetOffStationName(offName);
        return line;
    }

    /**
     * Plan 0: walk, a step of another type (no view), two rides on 1路 or 2路, walk. Plan 1 starts
     * riding K3路 at once, so its ride sits at another view position.
     */
    private PlanDetailActivity openDetailOfBuiltPlans() {
        Plan first = new Plan(), second = new Plan();
        first.setSteps(new ArrayList<>(Arrays.asList(step(5), step(4),
                step(3, line(101, "1路", "东湖公园", 3, "解放路口", "东湖广场"), line(102, "2路", "南湖小区", 4, "解放路口", "东湖广场")),
                step(3, line(102, "2路", "南湖小区", 5, "东湖广场", "文化宫"), line(101, "1路", "东湖公园", 4, "东湖广场", "文化宫")),
                step(5))));
        second.setSteps(new ArrayList<>(Arrays.asList(step(3, line(103, "K3路", "南站", 1, "北湖码头", "体育中心")), step(5))));
        // The server the app's start takes from its setting.
        HttpApi.Companion.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        // Extras carry the two plans together with the start and end names shown on the detail
        // screen.
        Intent intent = new Intent(app, PlanDetailActivity.class)
                .putExtra(Constant.INSTANCE.getPARAM_PLAN_DETAIL(), new ArrayList<>(Arrays.asList(first, second)))
                .putExtra(Constant.INSTANCE.getPARAM_PLAN_START(), "我的位置")
                .putExtra(Constant.INSTANCE.getPARAM_PLAN_END(), "文化宫电影院");
        return open(PlanDetailActivity.class, intent);
    }

    @Test
    public void arrivalsReachTheRidesBehindAStepWithoutView() {
        ViewGroup steps = steps(openDetailOfBuiltPlans(), "1路");
        // Steps 0 to 4 of plan 0 map to views as start 0, walk 1, no view for step 1, ride 2 and
        // ride 3. The rides are children 2 and 3 even though they are steps 2 and 3 behind a step
        // with no view.
        View rideA = steps.getChildAt(2), rideB = steps.getChildAt(3);
        waitUntil("arrivals", () -> text(rideA, R.id.tv_route_detail_center_line).equals("1路"));
        assertEquals("0米/0站/0分钟", text(rideA, R.id.tv_route_detail_station_desc).trim());
        assertEquals(Arrays.asList("2路", "开往南湖小区"), Arrays.asList(text(rideB, R.id.tv_route_detail_center_line),
                text(rideB, R.id.tv_route_detail_godistance)));
    }

    /** Picks the line at the position in the ride's line choice. */
    private void choose(View ride, int position) {
        // Remembering the current popup lets the wait tell a newly shown line choice apart from an
        // old one.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        ride.findViewById(R.id.tv_route_detail_other_lines).performClick();
        waitUntil("line choice", () -> shadowOf(app).getLatestPopupWindow() != before && shadowOf(app).getLatestPopupWindow().isShowing());
        ListView lines = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_line_select);
        lines.performItemClick(null, position, position);
    }

    @Test
    public void chosenLinesAreTrackedPerRideAndKeptPerPlan() {
        PlanDetailActivity detail = openDetailOfBuiltPlans();
        ViewGroup steps = steps(detail, "1路");
        View rideA = steps.getChildAt(2), rideB = steps.getChildAt(3);
        TextView centerA = rideA.findViewById(R.id.tv_route_detail_center_line);
        waitUntil("arrivals", () -> centerA.getText().toString().equals("1路"));
        // Picks 2路 for the first ride; the "other lines" label then names 1路.
        choose(rideA, 1);
        assertEquals("或1路", text(rideA, R.id.tv_route_detail_other_lines));
        waitUntil("2路 arrivals", () -> centerA.getText().toString().equals("2路"));
        // Cleared so that the next arrivals show.
        centerA.setText("");
        // Changing the second ride to 1路 must leave the first ride on 2路, so each ride tracks its
        // own choice.
        choose(rideB, 1);
        waitUntil("arrivals", () -> centerA.length() > 0);
        assertEquals(Arrays.asList("2路", "1路"), Arrays.asList(centerA.getText().toString(), text(rideB, R.id.tv_route_detail_center_line)));

        ViewPager pager = detail.findViewById(R.id.vp_route_detail);
        View rideC = steps(detail, "K3路").getChildAt(1);
        // Showing plan 1 and then going back to plan 0 checks that the choice survives a page
        // change.
        pager.setCurrentItem(1);
        waitUntil("K3路 arrivals", () -> text(rideC, R.id.tv_route_detail_center_line).equals("K3路"));
        pager.setCurrentItem(0);
        // Cleared again so the wait below sees new arrivals rather than the text left from before.
        centerA.setText("");
        waitUntil("2路 arrivals", () -> centerA.getText().toString().equals("2路"));
        assertEquals(Arrays.asList("开往南湖小区", "开往东湖公园"), Arrays.asList(text(rideA, R.id.tv_route_detail_godistance),
                text(rideB, R.id.tv_route_detail_godistance)));
    }

    @Test
    public void rideWithSeveralLinesSwitchesToTheChosenLine() {
        PlanListActivity plans = openPlansTo("文化宫电影院");
        waitForPlans(plans, 1);
        PlanDetailActivity detail = openDetail(plans, 0);
        View ride = steps(detail, "1路").getChildAt(2);
        assertEquals(Arrays.asList("解放路口", "1路", "开往东湖公园", "1站", "文化宫"), rideTexts(ride));
        assertEquals("或2路", text(ride, R.id.tv_route_detail_other_lines));
        waitUntil("1路 arrivals", () -> text(ride, R.id.tv_route_detail_center_line).equals("1路"));
        assertEquals("0米/0站/0分钟", text(ride, R.id.tv_route_detail_station_desc).trim());
        // Tapping the stop count opens the list of stops between boarding and alighting.
        ride.findViewById(R.id.tv_route_detail_station_nos).performClick();
        ListView between = ride.findViewById(R.id.lv_item_route_station);
        waitUntil("stops between", () -> between.getAdapter() != null);
        assertEquals(View.VISIBLE, between.getVisibility());
        assertEquals(1, between.getAdapter().getCount());
        assertEquals(Arrays.asList("东湖广场"), texts(between.getAdapter().getView(0, null, between)));

        ride.findViewById(R.id.tv_route_detail_other_lines).performClick();
        waitUntil("line choice", () -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow choice = shadowOf(app).getLatestPopupWindow();
        ListView lines = choice.getContentView().findViewById(R.id.lv_line_select);
        // Each line choice row shows the line, its direction, its stop count, the boarding
        // station, first and last departure times and the arrival text.
        assertEquals(Arrays.asList("1路", "开往东湖公园", "2站", "解放路口", "首班", "00:00", "末班", "23:59", "0米/0站/0分钟 "),
                texts(lines.getAdapter().getView(0, null, lines)));
        assertEquals(Arrays.asList("2路", "开往南湖小区", "2站", "解放路口", "首班", "06:00", "末班", "22:00", "200米/1站/1分钟 "),
                texts(lines.getAdapter().getView(1, null, lines)));
        // Choosing 2路 closes the popup, swaps the front line and makes 1路 the alternative.
        lines.performItemClick(null, 1, 1);
        assertFalse(choice.isShowing());
        assertEquals("2路", text(ride, R.id.tv_route_detail_front_line));
        assertEquals("或1路", text(ride, R.id.tv_route_detail_other_lines));
        waitUntil("2路 arrivals", () -> text(ride, R.id.tv_route_detail_center_line).equals("2路"));
        assertEquals(Arrays.asList("解放路口", "2路", "开往南湖小区", "1站", "文化宫"), rideTexts(ride));
        assertEquals("200米/1站/1分钟", text(ride, R.id.tv_route_detail_station_desc).trim());
    }
}
