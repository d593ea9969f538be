package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.symetia.passenger.base.EventShowAlert;
import com.symetia.passenger.history.dao.HistoryDao;
import com.symetia.passenger.history.entity.LineMsg;
import com.symetia.passenger.history.entity.SearchHistory;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.line_detail.LineDetailActivity;
import com.symetia.passenger.line_detail.entity.StationEntity;
import com.symetia.passenger.search.dao.SearchDao;
import com.symetia.passenger.search.view.SearchActivity;
import com.symetia.passenger.utils.Constant;
import com.symetia.passenger.utils.Location;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Line detail, get-on alarm and get-off alarm, from the main screen and its search. */
public class LineDetailTest extends AppTestBase {

    /**
     * The stations in list order, so adapter position n is station id n+1; for example 新华书店 is id
     * 6 at position 5.
     */
    private static final List<String> LINE_1 =
            Arrays.asList("青石火车站", "人民医院", "解放路口", "东湖广场", "文化宫", "新华书店", "东湖公园");
    /** Next to 新华书店, station 6 of 1路 direction 1, whose nearest bus is 1 min away. */
    private static final double XINHUA_LNG = 120.3349, XINHUA_LAT = 31.5601;

    /** What a fresh process holds: no city, no fix, no alarm. */
    @Before
    public void freshProcessState() {
        // Constant outlives each test's Application, so the values an earlier test left are reset
        // here; -1 is the unset value that the alarm tests also expect after clearing.
        Constant c = Constant.INSTANCE;
        c.setCityId(-1);
        c.setLocation(null);
        c.setGetOnAlarmStationId(-1);
        c.setGetOnAlarmLineId(-1);
        c.setGetOffAlarmStationId(-1);
        c.setGetOffAlarmLineId(-1);
    }

    /** The user leaves the app: the screen in front stops. */
    private void toBackground() {
        // Same order as the platform uses. inBackground then tells closeScreens not to pause and
        // stop this screen a second time.
        screens.get(screens.size() - 1).pause().saveInstanceState(new Bundle()).stop();
        inBackground = true;
    }

    private MainActivity openMain() {
        MainActivity main = open(MainActivity.class, null);
        EditText entry = main.findViewById(R.id.et_search_view);
        // Searching only makes sense once the screen has enabled its entry for the placed city, so
        // the helper returns only after that.
        waitUntil("search enabled in 青石市", entry::isEnabled);
        return main;
    }

    /** Main screen, search "1路", tap the line: line detail as the app opens it, direction 1. */
    private LineDetailActivity openLineFromSearch() {
        MainActivity main = openMain();
        // Robolectric only records the started intent, so the intent is taken from the shadow and
        // opened with open(), which pauses and stops the screen below as a device would.
        main.findViewById(R.id.et_search_view).performClick();
        SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search_view)).setText("1路");
        ListView lines = search.findViewById(R.id.lv_search_result_line);
        // Typing starts the query; for "1路" exactly one line is expected, and a count check alone
        // would pass on a partial or stale list.
        waitUntil("line results", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        // A null view is enough to fire the list's item listener for position 0.
        lines.performItemClick(null, 0, 0);
        LineDetailActivity line = open(LineDetailActivity.class, shadowOf(search).getNextStartedActivity());
        // Both the stations and the selected nearest station must be in before any test reads rows
        // or the selection.
        waitUntil("stations", () -> line.mAdapter.getCount() > 0 && selected(line) >= 0);
        return line;
    }

    private static List<String> stationNames(LineDetailActivity line) {
        List<String> names = new ArrayList<>();
        for (StationEntity station : line.mAdapter.getData()) names.add(station.getStationName());
        return names;
    }

    private static int selected(LineDetailActivity line) {
        // Returns the first selected position, or -1 while nothing is selected, which the waits
        // above use as "not loaded yet".
        for (int i = 0; i < line.mAdapter.getCount(); i++) {
            if (line.mAdapter.getData().get(i).isSelected()) return i;
        }
        return -1;
    }

    /** The row the list shows for a station. */
    private static View row(LineDetailActivity line, int position) {
        ListView list = line.findViewById(R.id.listview);
        // Builds a fresh row from the adapter instead of looking up a laid-out child, so any
        // position can be checked whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> nextBuses(LineDetailActivity line) {
        // Three next buses, each given as its time and then its status text, six strings in all.
        return Arrays.asList(text(line, R.id.text_bus_time1), text(line, R.id.text_bus_status1),
                text(line, R.id.text_bus_time2), text(line, R.id.text_bus_status2),
                text(line, R.id.text_bus_time3), text(line, R.id.text_bus_status3));
    }

    /** The line's row in the home history (none while it is being rewritten). */
    private static LineMsg seenLine() {
        // The newest row: a refresh still running when the screen before closed may add its own.
        List<LineMsg> seen = HistoryDao.Companion.getInstance().queryAllRecord();
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    /** Each load of the line rewrites its home history row, which so gets a new id. */
    private static long lineMsgId() {
        LineMsg seen = seenLine();
        // While the row is being rewritten this returns -1, so a wait on "id > loaded" keeps
        // polling through that gap instead of passing early.
        return seen == null ? -1 : seen.getId();
    }

    private static int imageRes(Activity activity, int id) {
        // The shadow reports which resource the drawable came from, so the test compares drawable
        // resource ids rather than images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** One poll of the alarm service (every 20 s on the main looper). */
    private static void alarmServiceTick() {
        // Moves the main looper's clock 20 s ahead and runs everything that became due, the
        // service's poll included.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    /** A poll that locates (the get-off alarm), until its fix is in. */
    private static void alarmServiceTickWithFix() {
        Location before = Constant.INSTANCE.getLocation();
        alarmServiceTick();
        // != compares references, so it holds as soon as the service stores a new Location object,
        // even one at the same coordinates.
        waitUntil("the service's fix", () -> Constant.INSTANCE.getLocation() != before);
    }

    private static Dialog alert(Activity activity) {
        DialogFragment fragment = (DialogFragment) ((LineDetailActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("alert");
        // Null means the alert is not shown or was already dismissed; the cast means this only
        // works on a line detail screen.
        return fragment == null ? null : fragment.getDialog();
    }

    // ---- Line detail

    @Test
    public void lineFromSearchShowsStationsBusesAndNearestStationAndIsRemembered() {
        // Placed beside 新华书店, so that station becomes the nearest one and is selected when the
        // line opens.
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();

        assertEquals(LINE_1, stationNames(line));
        // Title, both terminal stations, first and last departure times, and the fare.
        assertEquals(Arrays.asList("1路", "青石火车站", "东湖公园", "00:00", "23:59", "￥2"),
                Arrays.asList(text(line, R.id.text_title), text(line, R.id.text_station1), text(line, R.id.text_station2),
                        text(line, R.id.text_time1), text(line, R.id.text_time2), text(line, R.id.text_price)));
        assertEquals("新华书店", LINE_1.get(selected(line)));
        TextView selectedName = row(line, 5).findViewById(R.id.text_station_name);
        // The selected station's name is drawn in the blue text colour.
        assertEquals(ContextCompat.getColor(line, R.color.text_blue), selectedName.getCurrentTextColor());
        // Buses: one left 青石火车站, one stands at 解放路口, one is arriving at 新华书店.
        assertTrue(shown(row(line, 0), R.id.image_bus2));
        assertFalse(shown(row(line, 0), R.id.image_bus1));
        assertTrue(shown(row(line, 2), R.id.image_bus1));
        assertTrue(shown(row(line, 5), R.id.image_bus1));
        // 东湖广场 at position 3 shows neither bus mark.
        assertFalse(shown(row(line, 3), R.id.image_bus1) || shown(row(line, 3), R.id.image_bus2));
        // The next-bus panel fills in later than the station list, so the test waits for the first
        // time before reading all six fields.
        waitUntil("next buses", () -> text(line, R.id.text_bus_time1).equals("1"));
        // Times are minutes; each status joins a stop count and a distance with a newline, for
        // example "3 站" and "2公里" for the bus 6 min away.
        assertEquals(Arrays.asList("1", "即将到站\n/265米", "6", "3 站\n/2公里", "10", "5 站\n/3.2公里"), nextBuses(line));

        waitUntil("home history", () -> seenLine() != null);
        LineMsg seen = seenLine();
        assertEquals(Arrays.asList(101, "1路", "新华书店", 6, 1, 1), Arrays.asList(seen.getLineNum(), seen.getLineName(),
                seen.getWaitStation(), seen.getStationNo(), seen.getCityId(), seen.getBizType()));
        List<SearchHistory> searched = SearchDao.Companion.getInstance().loadAll();
        assertEquals(1, searched.size());
        // Opening from the search also records exactly one search entry: type 0, the line's name,
        // code 101 and direction 1.
        assertEquals(Arrays.asList(0, "1路", 101, 1), Arrays.asList(searched.get(0).getSearchType(),
                searched.get(0).getName(), searched.get(0).getLineCode(), searched.get(0).getLineDirection()));
    }

    @Test
    public void tappingAStationShowsTheBusesComingToIt() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        ((ListView) line.findViewById(R.id.listview)).performItemClick(null, 2, 2);
        waitUntil("buses to 解放路口", () -> text(line, R.id.text_bus_time1).equals("0"));
        assertEquals(2, selected(line));
        // One bus stands at 解放路口, one is 2 stations and 4 min away, and no third comes, shown as
        // "--".
        assertEquals(Arrays.asList("0", "已到站\n/0米", "4", "2 站\n/1.2公里", "--", "--"), nextBuses(line));
    }

    @Test
    public void switchingDirectionAndRefreshingReloadTheLine() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        // The header, the list and the reselected nearest station update separately, so the wait
        // covers all three.
        line.findViewById(R.id.btn_exchange).performClick();
        waitUntil("direction 2", () -> text(line, R.id.text_station1).equals("东湖公园")
                && stationNames(line).get(0).equals("东湖公园") && selected(line) >= 0);
        List<String> reversed = new ArrayList<>(LINE_1);
        Collections.reverse(reversed);
        assertEquals(reversed, stationNames(line));
        assertEquals("青石火车站", text(line, R.id.text_station2));
        // The device is still nearest 新华书店, which is now at position 1 of the reversed list.
        assertEquals("新华书店", reversed.get(selected(line)));
        waitUntil("no bus before 新华书店", () -> text(line, R.id.text_bus_time1).equals("--"));
        assertTrue(shown(row(line, 2), R.id.image_bus1));

        // A reload rewrites the history row under a new id, so a larger id marks that the refresh
        // has finished.
        long loaded = lineMsgId();
        line.findViewById(R.id.image_refresh).performClick();
        waitUntil("the line loaded again", () -> lineMsgId() > loaded);
        assertEquals(reversed, stationNames(line));
        // Refreshing keeps direction 2 and the selection at 新华书店.
        assertEquals(1, selected(line));
    }

    @Test
    public void refreshesItselfEveryThirtySeconds() {
        // No placeDevice call here, so the device stays at the HOME point that AppTestBase sets.
        LineDetailActivity line = openLineFromSearch();
        waitUntil("bus at 解放路口", () -> text(line, R.id.text_bus_time1).equals("0"));
        long loaded = lineMsgId();
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // At 29 s nothing has reloaded; the remaining 1 s reaches 30 s, and the reload that starts
        // then finishes off the main thread, hence the wait.
        assertEquals(loaded, lineMsgId());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil("the 30 s refresh", () -> lineMsgId() > loaded);
        assertEquals(LINE_1, stationNames(line));
    }

    /** Moves a bus of the bus server's data (position in stations of its direction from 1). */
    private static void moveBus(int vehicleId, double position) {
        // Reaches the server's data through field names, which must match BusServer's fields.
        // Changes last for the rest of the class, because the server is static.
        Object data = ReflectionHelpers.getField(server, "data");
        for (Object city : ReflectionHelpers.<List<?>>getField(data, "cities")) {
            for (Object busLine : ReflectionHelpers.<List<?>>getField(city, "lines")) {
                for (Object bus : ReflectionHelpers.<List<?>>getField(busLine, "buses")) {
                    // The Integer is unboxed for the comparison; every bus with this id is moved.
                    if (ReflectionHelpers.<Integer>getField(bus, "vehicleId") == vehicleId) {
                        ReflectionHelpers.setField(bus, "position", position);
                    }
                }
            }
        }
    }

    @Test
    public void refreshRunsAgainOnceTheGetOffPickerCloses() {
        LineDetailActivity line = openLineFromSearch();
        waitUntil("bus at 解放路口", () -> text(line, R.id.text_bus_time1).equals("0"));
        line.findViewById(R.id.image_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The bus is moved while the picker is open. At 3.5 it has passed station 3 (解放路口), so
            // the next bus becomes the one 4 min away.
            moveBus(1012, 3.5);
            ((DialogFragment) line.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
            // Closing the picker reloads at once; without that reload the screen would still show
            // "0".
            waitUntil("the reload on close", () -> text(line, R.id.text_bus_time1).equals("4"));
            moveBus(1012, 3.0);
            // After the move back, 29 s still shows "4". This proves that the next refresh counts
            // 30 s from the reload on close, not from the reload before the picker.
            ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("4", text(line, R.id.text_bus_time1));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            waitUntil("the 30 s refresh", () -> text(line, R.id.text_bus_time1).equals("0"));
        } finally {
            // Restores the position for the other tests, which share the same static server.
            moveBus(1012, 3.0);
        }
    }

    @Test
    public void lineOpenedFromHomeHistoryIsNotAddedToSearchHistory() {
        // Seeds the home history with direction 2, waiting at 东湖广场 as station 4, before the main
        // screen loads it.
        HistoryDao.Companion.getInstance().updateHistoryRecord(new LineMsg(101, "1路", "东湖广场", 4, 1, 2));
        MainActivity main = openMain();
        ListView history = main.findViewById(R.id.lv_main_line_history);
        waitUntil("home history row", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        history.performItemClick(null, 0, 0);
        LineDetailActivity line = open(LineDetailActivity.class, shadowOf(main).getNextStartedActivity());
        waitUntil("direction 2 from history", () -> text(line, R.id.text_station1).equals("东湖公园"));
        // Opening recomputes the nearest station for the HOME point: 解放路口, station 5 in direction
        // 2, and the row is rewritten with it.
        waitUntil("nearest station saved", () -> seenLine() != null && seenLine().getStationNo() == 5);
        assertEquals("解放路口", seenLine().getWaitStation());
        // A line opened from the home history adds nothing to the search history, unlike one
        // opened from search.
        assertTrue(SearchDao.Companion.getInstance().loadAll().isEmpty());
    }

    // ---- Get-on alarm

    @Test
    public void getOnAlarmIsSetOnTheSelectedStationAndClearedByASecondTap() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        // Sets the get-on alarm on the selected station, 新华书店.
        line.findViewById(R.id.image_on).performClick();
        assertEquals("上车提醒设置成功", ShadowToast.getTextOfLatestToast());
        Constant c = Constant.INSTANCE;
        assertEquals(Arrays.asList(6, "新华书店", 101, "1路", 1, 1), Arrays.asList(c.getGetOnAlarmStationId(),
                c.getGetOnAlarmStationName(), c.getGetOnAlarmLineId(), c.getGetOnAlarmLineName(),
                c.getGetOnAlarmLineDirection(), c.getGetOnAlarmCityId()));
        assertEquals(R.drawable.btn_get_on_active_big, imageRes(line, R.id.image_on));
        assertTrue(shown(row(line, 5), R.id.image_station_on));

        // A second tap on the same station clears the alarm back to -1 and resets the icon and the
        // row mark.
        line.findViewById(R.id.image_on).performClick();
        assertEquals(-1, c.getGetOnAlarmStationId());
        assertEquals(R.drawable.btn_get_on_normal_big, imageRes(line, R.id.image_on));
        assertFalse(shown(row(line, 5), R.id.image_station_on));
    }

    @Test
    public void getOnAlarmShowsTheAlertWhenTheBusIsNear() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        line.findViewById(R.id.image_on).performClick();
        // The bus 1 min from 新华书店 counts as near, so one poll raises the alert on the open screen.
        alarmServiceTick();
        waitUntil("the alert", () -> alert(line) != null);
        assertEquals(Arrays.asList("到站提醒", "1路 即将到达 新华书店，请准备上车", "确定"),
                texts(alert(line).getWindow().getDecorView()));
        // Firing uses the alarm up, so it cannot fire again on the next poll.
        waitUntil("alarm spent", () -> Constant.INSTANCE.getGetOnAlarmStationId() == -1);
        alert(line).findViewById(R.id.text_ok).performClick();
        waitUntil("alert closed", () -> alert(line) == null);
        assertEquals(R.drawable.btn_get_on_normal_big, imageRes(line, R.id.image_on));
    }

    @Test
    public void getOnAlarmPostsANotificationWhileTheAppIsInTheBackground() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        line.findViewById(R.id.image_on).performClick();
        // With the screen stopped, the same poll posts a notification instead of an alert.
        toBackground();
        alarmServiceTick();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("bus", notification.getChannelId());
        assertEquals("到站提醒", shadowOf(notification).getContentTitle().toString());
        assertEquals("1路 即将到达 新华书店，请准备上车", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the main screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(alert(line));
    }

    @Test
    public void getOnAlarmExpiresAfterTwoHours() {
        placeDevice(XINHUA_LNG, XINHUA_LAT, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        line.findViewById(R.id.image_on).performClick();
        // Backdated just past 2 h. The bus is still 1 min away, so only the expiry keeps the poll
        // quiet; the second poll proves nothing fires after the clear.
        Constant.INSTANCE.setGetOnAlarmSettingTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2) - 1000);
        alarmServiceTick();
        waitUntil("alarm cleared", () -> Constant.INSTANCE.getGetOnAlarmStationId() == -1);
        alarmServiceTick();
        assertNull(alert(line));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** The alert the screen shows, or null. */
    private static DialogFragment alertOf(ActivityController<?> screen) {
        return (DialogFragment) ((MainActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("alert");
    }

    /** The ring volume is up and the player knows the alarm sound, so the alert's sound plays. */
    @Test
    public void alertSoundStopsWhenTheAlertIsClosedByBackOrBuiltAgainOnRotation() {
        // Every media source gets a 60 s duration, so the shadow player can prepare the alarm
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        openMain();
        ActivityController<?> screen = screens.get(0);
        // The alert event is posted straight on the default bus, and its handler runs on the next
        // idle.
        EventBus.getDefault().post(new EventShowAlert("1路 即将到达 新华书店，请准备上车"));
        shadowOf(Looper.getMainLooper()).idle();
        Ringtone first = ReflectionHelpers.getField(alertOf(screen), "ringtone");
        assertTrue(first.isPlaying());
        // A recreate rebuilds the screen: the old fragment's ringtone must stop, and the rebuilt
        // fragment plays its own.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isPlaying());
        DialogFragment rebuilt = alertOf(screen);
        Ringtone again = ReflectionHelpers.getField(rebuilt, "ringtone");
        assertTrue(again.isPlaying());
        // Back dismisses the dialog, which removes the fragment and stops its sound.
        rebuilt.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alertOf(screen));
        assertFalse(again.isPlaying());
    }

    // ---- Get-off alarm

    /** Device at 青石火车站, 解放路口 tapped as the boarding station, get-off dialog open. */
    private ListView openGetOffChoice(LineDetailActivity line) {
        ((ListView) line.findViewById(R.id.listview)).performItemClick(null, 2, 2);
        waitUntil("解放路口 chosen", () -> selected(line) == 2);
        line.findViewById(R.id.image_off).performClick();
        // The picker fragment is committed asynchronously, so the looper is idled before the
        // fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) line.getSupportFragmentManager().findFragmentByTag("dialog");
        return choice.getDialog().findViewById(R.id.listview);
    }

    /**
     * Picks the get-off station. The picker's close reloads the line; the test waits, as a user
     * would, until that reload is on the screen (its home history row is rewritten after its line
     * info is posted), so no later jump of the clock starts the next one while it is in flight.
     */
    private static void pickGetOff(ListView choices, int position) {
        long loaded = lineMsgId();
        choices.performItemClick(null, position, position);
        waitUntil("the reload on close", () -> lineMsgId() > loaded);
        // Runs what the reload posted after rewriting the row, so the screen is complete before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getOffAlarmIsChosenAfterTheBoardingStationAndAlertsNearIt() {
        // Longitude 120.3001 puts the device near 青石火车站, far from 东湖公园.
        placeDevice(120.3001, 31.5601, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        ListView choices = openGetOffChoice(line);
        List<String> names = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            TextView name = choices.getAdapter().getView(i, null, choices).findViewById(R.id.text_station_name);
            names.add(name.getText().toString());
            colours.add(name.getCurrentTextColor());
        }
        assertEquals(LINE_1, names);
        int gray = ContextCompat.getColor(line, R.color.gray), black = ContextCompat.getColor(line, R.color.default_text_black);
        // Positions 0 and 1, before the boarding station 解放路口, are gray; from it onward they are
        // black.
        assertEquals(Arrays.asList(gray, gray, black, black, black, black, black), colours);
        // Tapping gray 人民医院 sets nothing and leaves the picker open.
        choices.performItemClick(null, 1, 1);
        assertEquals(-1, Constant.INSTANCE.getGetOffAlarmStationId());
        // Position 6 is 东湖公园, station 7.
        pickGetOff(choices, 6);
        assertEquals("下车提醒设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(line.getSupportFragmentManager().findFragmentByTag("dialog"));
        Constant c = Constant.INSTANCE;
        // The station's coordinates are stored with the alarm for the later distance check.
        assertEquals(Arrays.asList(7, "东湖公园", 101, 1, 120.342, 31.56), Arrays.asList(c.getGetOffAlarmStationId(),
                c.getGetOffAlarmStationName(), c.getGetOffAlarmLineId(), c.getGetOffAlarmLineDirection(),
                c.getGetOffAlarmStationLongitude(), c.getGetOffAlarmStationLatitude()));
        assertTrue(shown(row(line, 6), R.id.image_station_off));

        // Far from 东湖公园, so this poll raises no alert.
        alarmServiceTickWithFix();
        assertNull(alert(line));
        // 120.3415 is 0.0005 of longitude from the station's 120.342, near enough for the next
        // poll to alert.
        placeDevice(120.3415, 31.5601, "青石市", "东湖区");
        alarmServiceTickWithFix();
        waitUntil("the get-off alert", () -> alert(line) != null);
        assertEquals("1路 即将到达 东湖公园，请准备下车", texts(alert(line).getWindow().getDecorView()).get(1));
        // The get-off alarm is spent once it fires.
        assertEquals(-1, c.getGetOffAlarmStationId());
    }

    /** Station ids count from 1 in each direction, so both directions have a station 3 and 7. */
    @Test
    public void alarmsOfOneDirectionAreNeitherClearedNorShownByTheOther() {
        placeDevice(120.3001, 31.5601, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        pickGetOff(openGetOffChoice(line), 6);
        // Sets a get-on alarm at 解放路口, station 3 of direction 1, the station selected by
        // openGetOffChoice.
        line.findViewById(R.id.image_on).performClick();
        line.findViewById(R.id.btn_exchange).performClick();
        waitUntil("direction 2", () -> stationNames(line).get(0).equals("东湖公园") && selected(line) >= 0);
        ((ListView) line.findViewById(R.id.listview)).performItemClick(null, 2, 2);
        waitUntil("文化宫 chosen", () -> selected(line) == 2);
        // Station id 3 again, but in direction 2: the tap replaces the direction 1 alarm instead
        // of clearing it, as a second tap on the same station would.
        line.findViewById(R.id.image_on).performClick();
        line.findViewById(R.id.image_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((DialogFragment) line.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.listview);
        Constant c = Constant.INSTANCE;
        // The get-off alarm is station 7 of direction 1, so the picker's position 6 in direction 2
        // (青石火车站, also id 7) shows no select mark.
        assertEquals(Arrays.asList(3, "文化宫", 2, false), Arrays.asList(c.getGetOnAlarmStationId(), c.getGetOnAlarmStationName(),
                c.getGetOnAlarmLineDirection(), shown(choices.getAdapter().getView(6, null, choices), R.id.image_select)));
    }

    @Test
    public void getOffAlarmExpiresAfterTwelveMinutes() {
        placeDevice(120.3001, 31.5601, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        pickGetOff(openGetOffChoice(line), 6);
        // Backdated just past 12 min, then placed where the alert would otherwise fire, so only
        // the expiry keeps the poll quiet.
        Constant.INSTANCE.setGetOffAlarmSettingTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(12) - 1000);
        placeDevice(120.3415, 31.5601, "青石市", "东湖区");
        alarmServiceTick();
        waitUntil("alarm cleared", () -> Constant.INSTANCE.getGetOffAlarmStationId() == -1);
        alarmServiceTick();
        // After the second poll, the looper runs anything it posted, so a late alert would be
        // visible to the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert(line));
    }
}
