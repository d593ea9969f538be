package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.line_detail.LineDetailActivity;
import com.symetia.passenger.line_detail.entity.StationEntity;
import com.symetia.passenger.search.view.SearchActivity;
import com.symetia.passenger.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LineDetailTest extends AppTestBase {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshProcessState() {
        Constant.INSTANCE.setCityId(-1);
        Constant.INSTANCE.setLocation(null);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (i == screens.size() - 1) screen.pause().stop();
            screen.destroy();
        }
    }

    /** Starts the screen as the platform does: the one below pauses, then stops once it is covered. */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<?> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) below.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null) below.saveInstanceState(new Bundle()).stop();
        screens.add(controller);
        return controller.get();
    }

    /** Main screen, search "1路", tap the line result: the line detail screen as the app opens it. */
    private LineDetailActivity openLineFromSearch() {
        MainActivity main = open(MainActivity.class, null);
        EditText entry = main.findViewById(R.id.et_search_view);
        waitUntil("search enabled in 青石市", entry::isEnabled);
        entry.performClick();
        SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search_view)).setText("1路");
        ListView lines = search.findViewById(R.id.lv_search_result_line);
        waitUntil("line results", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        lines.performItemClick(null, 0, 0);
        return open(LineDetailActivity.class, shadowOf(search).getNextStartedActivity());
    }

    private static List<String> stationNames(LineDetailActivity line) {
        List<String> names = new ArrayList<>();
        for (StationEntity station : line.mAdapter.getData()) {
            names.add(station.getStationName());
        }
        return names;
    }

    @Test
    public void opensLineWithStationsBusesAndNearestStation() {
        placeDevice(120.3349, 31.5601, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        TextView time1 = line.findViewById(R.id.text_bus_time1);
        waitUntil("next buses", () -> time1.getText().toString().equals("1"));
        System.out.println(stationNames(line));
        System.out.println(texts(line.getWindow().getDecorView()));
    }

    @Test
    public void getOnAlarmAlertsWhenTheBusIsNear() {
        placeDevice(120.3349, 31.5601, "青石市", "东湖区");
        LineDetailActivity line = openLineFromSearch();
        TextView time1 = line.findViewById(R.id.text_bus_time1);
        waitUntil("next buses", () -> time1.getText().toString().equals("1"));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        line.findViewById(R.id.image_on).performClick();
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(Constant.INSTANCE.getGetOnAlarmStationId() + " " + Constant.INSTANCE.getGetOnAlarmStationName());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil("alert", () -> line.getSupportFragmentManager().findFragmentByTag("alert") != null);
        System.out.println(texts(((androidx.fragment.app.DialogFragment) line.getSupportFragmentManager().findFragmentByTag("alert")).getDialog().getWindow().getDecorView()));
    }
}
