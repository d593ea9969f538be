/*
 * Tests the passenger app's rules in four areas: bus ordering, distance and time formatting, alarm
 * matching, and history storage. A final Robolectric test checks that the search screen, after a
 * search against an unknown city, shows its no-result view and neither result section. Alarm and
 * line state lives in the shared Constant singleton, which the tests mutate directly. A reset
 * after each test puts the current city, line, direction and both alarm station ids back to -1 so
 * state does not leak between tests.
 */
package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.passenger.history.dao.HistoryDao;
import com.symetia.passenger.history.entity.LineMsg;
import com.symetia.passenger.history.entity.SearchHistory;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.line_detail.entity.BusEntity;
import com.symetia.passenger.search.dao.SearchDao;
import com.symetia.passenger.search.view.SearchActivity;
import com.symetia.passenger.utils.BusComparator;
import com.symetia.passenger.utils.Constant;
import com.symetia.passenger.utils.DateUtils;
import com.symetia.passenger.utils.UnitUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTestBase {

    /**
     * Alias for the singleton that every alarm and search test reads and writes.
     */
    private static final Constant C = Constant.INSTANCE;

    /**
     * Alarm city, line and direction ids are not reset here; only the station ids are. Setting a
     * station id to -1 is how the tests clear an alarm.
     */
    @After
    public void clearCityAndAlarms() {
        C.setCityId(-1);
        C.setCurrentLineId(-1);
        C.setCurrentLineDirection(-1);
        C.setGetOnAlarmStationId(-1);
        C.setGetOffAlarmStationId(-1);
    }

    /**
     * Fills only the license plus the three remaining-trip fields the ordering test varies.
     */
    private static BusEntity bus(String license, int sites, int minutes, double metres) {
        BusEntity bus = new BusEntity();
        bus.setCarLicense(license);
        bus.setStationsRemaining(sites);
        bus.setTimeMinuteRemaining(minutes);
        bus.setDistanceRemaining(metres);
        return bus;
    }

    @Test
    public void busesOrderByStationsThenMinutesThenDistance() {
        // "far" has the fewest minutes but the most stations, so it sorts last. Among the
        // 2-station buses, "slow" loses on 9 minutes. "first" and "longer" tie at 4 minutes, and
        // 500 metres beats 900.
        List<BusEntity> buses = new ArrayList<>(Arrays.asList(bus("far", 3, 1, 100), bus("slow", 2, 9, 100),
                bus("longer", 2, 4, 900), bus("first", 2, 4, 500)));
        buses.sort(new BusComparator());
        List<String> order = new ArrayList<>();
        buses.forEach(b -> order.add(b.getCarLicense()));
        assertEquals(List.of("first", "longer", "slow", "far"), order);
    }

    @Test
    public void distancesAndTimesReadAsTheScreensShowThem() {
        UnitUtils units = UnitUtils.INSTANCE;
        // 999 stays in metres, 1000 becomes kilometres with no decimal, and 2570 rounds to one
        // decimal as 2.6.
        assertEquals("999米", units.meter2km(999));
        assertEquals("1公里", units.meter2km(1000));
        assertEquals("2.6公里", units.meter2km(2570));
        // Seconds round up to whole minutes.
        assertEquals("1分钟", units.second2HourMinute(59));
        // 3725 seconds is 62.08 minutes; rounding up gives 63, shown as 1 hour 3 minutes.
        assertEquals("1小时3分钟", units.second2HourMinute(3725));
        assertEquals("45分钟", units.minute2HourMinute(45));
        // Whole hours still show an explicit zero-minute part.
        assertEquals("2小时0分钟", units.minute2HourMinute(120));
        // Timetable minutes of the day as clock times.
        assertEquals("06:00", DateUtils.INSTANCE.second2Time(360));
        assertEquals("23:59", DateUtils.INSTANCE.second2Time(1439));
    }

    @Test
    public void alarmsCountOnlyOnTheirOwnCityLineAndDirectionAndStampWhenSet() {
        // The get-on alarm is given the same city, line and direction as the current ones, so only
        // the station id decides availability.
        C.setCityId(1);
        C.setCurrentLineId(101);
        C.setCurrentLineDirection(1);
        C.setGetOnAlarmCityId(1);
        C.setGetOnAlarmLineId(101);
        C.setGetOnAlarmLineDirection(1);
        // The time is captured before the station is set, so the stamp must fall between this
        // value and the check that follows.
        long before = System.currentTimeMillis();
        C.setGetOnAlarmStationId(6);
        long stamped = C.getGetOnAlarmSettingTime();
        assertTrue(stamped >= before && stamped <= System.currentTimeMillis());
        assertTrue(C.isGetOnAlarmStationAvailable());

        // Changing the direction alone, then the city alone, each makes the alarm stop counting.
        C.setCurrentLineDirection(2);
        assertFalse(C.isGetOnAlarmStationAvailable());
        C.setCurrentLineDirection(1);
        C.setCityId(2);
        assertFalse(C.isGetOnAlarmStationAvailable());
        C.setCityId(1);

        // Clearing keeps the stamp of the alarm that was set.
        C.setGetOnAlarmStationId(-1);
        assertEquals(stamped, C.getGetOnAlarmSettingTime());
        // With the station at -1 the alarm no longer counts, even though city, line and direction
        // still match.
        assertFalse(C.isGetOnAlarmStationAvailable());

        // A get-off alarm on another line does not count on this one.
        C.setGetOffAlarmCityId(1);
        C.setGetOffAlarmLineId(102);
        C.setGetOffAlarmLineDirection(1);
        C.setGetOffAlarmStationId(4);
        // Setting a get-off station stamps its own setting time as well.
        assertTrue(C.getGetOffAlarmSettingTime() >= before);
        assertFalse(C.isGetOffAlarmStationAvailable());
        C.setGetOffAlarmLineId(101);
        assertTrue(C.isGetOffAlarmStationAvailable());
    }

    @Test
    public void lineHistoryKeepsTwentyAndMovesASeenLineToTheEnd() {
        HistoryDao history = HistoryDao.Companion.getInstance();
        for (int line = 1; line <= 21; line++) {
            history.updateHistoryRecord(new LineMsg(line, line + "路", "站" + line, 1, 1, 1));
        }
        List<LineMsg> all = history.queryAllRecord();
        assertEquals(20, all.size());
        assertEquals(2, all.get(0).getLineNum());

        history.updateHistoryRecord(new LineMsg(5, "5路", "新站", 3, 1, 1));
        all = history.queryAllRecord();
        assertEquals(20, all.size());
        assertEquals(2, all.get(0).getLineNum());
        LineMsg last = all.get(19);
        assertEquals(5, last.getLineNum());
        assertEquals("新站", last.getWaitStation());
        assertEquals(1, all.stream().filter(m -> m.getLineNum() == 5).count());
    }

    @Test
    public void lineHistoryKeepsTheSameNumberInAnotherCity() {
        HistoryDao history = HistoryDao.Companion.getInstance();
        history.updateHistoryRecord(new LineMsg(1, "1路", "青石火车站", 1, 1, 1));
        history.updateHistoryRecord(new LineMsg(1, "1路", "白沙站", 1, 2, 1));
        history.updateHistoryRecord(new LineMsg(1, "1路", "新华书店", 6, 1, 1));
        List<String> stations = new ArrayList<>();
        history.queryAllRecord().forEach(m -> stations.add(m.getCityId() + " " + m.getWaitStation()));
        assertEquals(List.of("2 白沙站", "1 新华书店"), stations);
    }

    @Test
    public void clearingPlaceHistoryKeepsLines() {
        SearchDao search = SearchDao.Companion.getInstance();
        // The two entries differ in the second constructor argument, 0 for the line and 1 for the
        // place.
        search.insert(new SearchHistory(1, 0, "1路", "", 101, 1, -1, -1));
        search.insert(new SearchHistory(1, 1, "东湖剧院", "东湖区解放东路120号", -1, 1, 31.5610, 120.3240));
        search.deleteAllAddressHistory();
        List<SearchHistory> left = search.loadAll();
        assertEquals(1, left.size());
        assertEquals("1路", left.get(0).getName());
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsNoResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView city = main.findViewById(R.id.tv_main_cityname);
        // The city name must load before the search bar is used.
        waitUntil("青石市", () -> city.getText().toString().equals("青石市"));
        EditText bar = main.findViewById(R.id.et_search_view);
        bar.performClick();
        // The click only records an intent, so the search screen is built from that intent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.et_search_view);
        input.setText("东湖");
        ListView places = search.findViewById(R.id.lv_search_result_address);
        // Places must appear first, so that the later checks prove they were cleared.
        waitUntil("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);

        // The server answers Code 500 for an unknown city id: earlier results must not stay.
        C.setCityId(99);
        // Editing the text with city 99 set fires a new search.
        input.setText("东");
        View none = search.findViewById(R.id.search_result_no_data);
        waitUntil("the no-result view", () -> none.getVisibility() == View.VISIBLE);
        assertTrue(texts(none).contains("未找到“东”相关结果"));
        // Both result sections must be hidden, not just left showing old data.
        assertEquals(View.GONE, search.findViewById(R.id.address_constrainLayout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.line_constraintLayout).getVisibility());
    }
}
