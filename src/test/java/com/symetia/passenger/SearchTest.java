/*
 * Drives the app's search screens under Robolectric and checks what each step shows. The main test
 * goes from the main screen's search bar into SearchActivity, types queries, and checks the place
 * rows and line rows. It then checks the intent that a tapped row starts, the kept history, and
 * the clear confirmation. The other tests cover four things: SearchLocationActivity hiding old
 * places when a query finds nothing, its clear dialog surviving recreation, SearchViewModel
 * clearing only places, and SearchView reading its hint from a resource. Results arrive
 * asynchronously, so every step polls with the base class's waitUntil before it asserts.
 */
package com.symetia.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symetia.passenger.history.entity.SearchHistory;
import com.symetia.passenger.history.view.MainActivity;
import com.symetia.passenger.line_detail.LineDetailActivity;
import com.symetia.passenger.plan.PlanListActivity;
import com.symetia.passenger.search.dao.SearchDao;
import com.symetia.passenger.search.view.SearchActivity;
import com.symetia.passenger.search.view.SearchLocationActivity;
import com.symetia.passenger.search.viewmodel.SearchViewModel;
import com.symetia.passenger.utils.Constant;
import com.symetia.passenger.view.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestBase {

    /** What the list's adapter shows, one row a string of its non-empty texts. */
    private static List<String> rows(ListView list) {
        // Each row is built with a null convertView, so the adapter inflates a fresh view. Its
        // texts are joined with single spaces after empty ones are dropped, so a title with a
        // blank subtitle becomes just the title.
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yet gives an empty
        // result instead of throwing, which lets waitUntil poll it early.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = texts(list.getAdapter().getView(i, null, list));
            texts.removeIf(String::isEmpty);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    /**
     * Passes a freshly built row view, with the position used as both position and id. The adapter
     * must be set and the position in range.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void searchOpensLinesAndPlacesAndKeepsPlaces() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView city = main.findViewById(R.id.tv_main_cityname);
        // Setup has run create, start and resume, but the city name comes later, so the test waits
        // for it before touching the search bar.
        waitUntil("青石市", () -> city.getText().toString().equals("青石市"));
        EditText bar = main.findViewById(R.id.et_search_view);
        assertTrue(bar.isEnabled());
        bar.performClick();
        // The click only records the intent. SearchActivity is then built from that same intent,
        // so it gets the extras the main screen put in.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.et_search_view);
        ListView lines = search.findViewById(R.id.lv_search_result_line);
        ListView places = search.findViewById(R.id.lv_search_result_address);
        ListView history = search.findViewById(R.id.lv_search_history);

        input.setText("东湖");
        // Four rows means three places plus the trailing more row. split(" ")[0] keeps the first
        // text of a row, which is the place name.
        waitUntil("three places and a more row", () -> rows(places).size() == 4);
        assertEquals("东湖广场购物中心", rows(places).get(0).split(" ")[0]);
        assertEquals("查看更多地点", rows(places).get(3));
        // A query that matches only places keeps the line section hidden.
        assertEquals(View.GONE, search.findViewById(R.id.line_constraintLayout).getVisibility());

        input.setText("路");
        waitUntil("the lines", () -> search.findViewById(R.id.line_constraintLayout).getVisibility() == View.VISIBLE);
        // Exactly three lines match, so no "more" row follows them.
        assertEquals(List.of("1路", "2路", "K3路"), rows(lines));
        tap(lines, 1);
        Intent line = shadowOf(search).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), line.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check. Here the second line, 2路, must
        // carry id 102 and direction 1.
        assertEquals(102, line.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_ID(), 0));
        assertEquals("2路", line.getStringExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_NAME()));
        assertEquals(1, line.getIntExtra(Constant.INSTANCE.getPARAM_LINE_DETAIL_DIRECTION(), 0));

        input.setText("东湖剧院");
        // Both conditions sit in one wait, so the place list left over from the previous query,
        // while lines are still shown, cannot end it.
        waitUntil("one place", () -> search.findViewById(R.id.line_constraintLayout).getVisibility() == View.GONE
                && rows(places).size() == 1);
        tap(places, 0);
        Intent plan = shadowOf(search).getNextStartedActivity();
        assertEquals(PlanListActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("东湖剧院", plan.getStringExtra(Constant.INSTANCE.getPARAM_PLAN_LIST_ADDRESS()));
        // The coordinates are compared with a 1e-9 tolerance, and a missing extra reads as 0 and
        // fails.
        assertEquals(120.3240, plan.getDoubleExtra(Constant.INSTANCE.getPARAM_PLAN_LIST_LONGITUDE(), 0), 1e-9);
        assertEquals(31.5610, plan.getDoubleExtra(Constant.INSTANCE.getPARAM_PLAN_LIST_LATITUDE(), 0), 1e-9);

        // Empty input shows the kept place and, last, the clear row.
        input.setText("");
        waitUntil("the history", () -> rows(history).size() == 2);
        // startsWith is used because the row joins further non-empty texts after the place name.
        assertTrue(rows(history).get(0), rows(history).get(0).startsWith("东湖剧院"));
        tap(history, 1);
        // The dialog is a DialogFragment tagged with the activity's simple name, and it is added
        // later, so the test waits for the tag to resolve.
        waitUntil("the confirmation", () -> search.getSupportFragmentManager().findFragmentByTag("SearchActivity") != null);
        Dialog confirm = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("SearchActivity")).getDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定清空搜索记录吗？"));
        confirm.findViewById(R.id.tv_dialog_ok).performClick();
        waitUntil("the empty history", () -> search.findViewById(R.id.search_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.getVisibility());
    }

    // ---- Location search

    @Test
    public void aPlaceSearchWithoutResultsHidesTheEarlierPlaces() {
        // No main screen runs in this test, so the city id is set directly before the activity
        // starts.
        Constant.INSTANCE.setCityId(1);
        SearchLocationActivity where = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText input = where.findViewById(R.id.et_search_view);
        ListView places = where.findViewById(R.id.lv_search_result_address);
        input.setText("东湖");
        // The test waits for a non-empty place list first, so the next query has earlier results
        // to hide.
        waitUntil("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        input.setText("无此地");
        waitUntil("the no-result view", () -> where.findViewById(R.id.search_result_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, places.getVisibility());
    }

    @Test
    public void theClearConfirmationOutlivesATurn() {
        SearchDao.Companion.getInstance().insert(new SearchHistory(1, 1, "东湖剧院", "", -1, 1, 31.5610, 120.3240));
        ActivityController<SearchLocationActivity> where = Robolectric.buildActivity(SearchLocationActivity.class).setup();
        ListView history = where.get().findViewById(R.id.lv_search_history);
        waitUntil("the place and the clear row", () -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // Row 1 is the clear row after the one stored place. Idling the main looper runs the
        // pending fragment transaction so the dialog exists before recreation.
        history.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a configuration change does. The
        // fragment manager restores the dialog fragment under the same tag, and its dialog must be
        // showing again.
        SearchLocationActivity turned = where.recreate().get();
        DialogFragment confirm = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("SearchLocationActivity");
        assertTrue(confirm.getDialog().isShowing());
    }

    @Test
    public void clearingPlacesPostsTheLinesLeft() {
        SearchDao dao = SearchDao.Companion.getInstance();
        dao.insert(new SearchHistory(1, 0, "1路", "", 101, 1, -1, -1));
        dao.insert(new SearchHistory(1, 1, "东湖剧院", "", -1, 1, 31.5610, 120.3240));
        SearchViewModel model = new SearchViewModel();
        model.clearAllAddressHistory();
        waitUntil("the history left", () -> model.getMSearchHistoryLiveData().getValue() != null);
        List<SearchHistory> left = model.getMSearchHistoryLiveData().getValue();
        assertEquals(1, left.size());
        assertEquals("1路", left.get(0).getName());
    }

    @Test
    public void aSearchBarTakesItsHintFromAStringResource() {
        // The attribute set holds a reference to a string resource. The SearchView constructor
        // must resolve it and set that text as the hint of its inner EditText.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hintTextId, "@string/main_history_title").build();
        EditText bar = new SearchView(app, attrs).findViewById(R.id.et_search_view);
        assertEquals("最近查看的线路", bar.getHint().toString());
    }
}
