/*
 * Robolectric tests that drive the goods tab of MainActivity as a logged-in carrier against a stub
 * server whose call log and seeded data the tests read and change. They cover hall paging and
 * refresh, place, type and length filters, calling a shipper, the route tab, editing frequent
 * routes, and the plate picker. Each test first waits for the list to reach an expected row count,
 * because responses arrive asynchronously. The helpers build rows straight from adapters, tap
 * picker cells or list items, and then idle the main looper so that posted work runs before the
 * next assertion.
 */
package com.dalrera.dt;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dalrera.dt.activity.AddRouteActivity;
import com.dalrera.dt.activity.CarAuthenticationActivity;
import com.dalrera.dt.activity.CarrierAuthenticationActivity;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.fragment.GoodsFragment;
import com.dalrera.dt.fragment.GoodsHallFragent;
import com.dalrera.dt.fragment.GoodsRouteFragmen;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest extends AppTestSupport {

    /**
     * Log lines for the cargo-list call start with this prefix. The tests match on it and on the
     * parameters written after it, such as page_start=2.
     */
    private static final String CARGOS = "call yunba.carrier.v1.cargos.list.all.get";

    @Test
    public void goodsTabSwitchesBetweenHallAndRoutes() {
        // Two numbers recur in these tests: 13800000001 acts as a certified carrier with routes,
        // and 13800000002 is sent to certification and has no routes.
        MainActivity main = goodsTab("13800000001");
        View root = main.getWindow().getDecorView();
        // The hall loads asynchronously, so this waits until the first page of ten rows is in the
        // adapter before the fragment tree is inspected.
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        // The pages belong to the goods tab, not to the activity beside it.
        Fragment goods = null;
        // If no GoodsFragment is among the activity's fragments, goods stays null and the next
        // step throws a NullPointerException rather than failing an assertion.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof GoodsHallFragent);
            if (fragment instanceof GoodsFragment) {
                goods = fragment;
            }
        }
        // The child manager holds the pages in pager order, with the hall at index 0 and the
        // routes at index 1.
        List<Fragment> pages = goods.getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        assertTrue(pages.get(0) instanceof GoodsHallFragent && pages.get(1) instanceof GoodsRouteFragmen);

        ViewPager pager = (ViewPager) root.findViewById(R.id.vPager);
        // Tapping the route radio moves the pager to page 1 and brings the route label to full
        // alpha.
        click(root, R.id.goods_route);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1.0f, root.findViewById(R.id.goods_route).getAlpha(), 0);
        // This goes back through the pager rather than the radio buttons. Idling lets the
        // page-change callback run, which checks the hall radio and dims the route label to 0.5.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) root.findViewById(R.id.goods_hall)).isChecked());
        assertEquals(0.5f, root.findViewById(R.id.goods_route).getAlpha(), 0);
    }

    @Test
    public void hallListsCargosPagesAndRefreshes() {
        View root = goodsTab("13800000001").getWindow().getDecorView();
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        View row = rows(root, R.id.goods_hall_list).get(0);
        // The first row's fields come from the first seeded cargo. Only the last five characters
        // of goods_time are compared.
        assertEquals("福建省福州市鼓楼区", text(row, R.id.goods_start));
        assertEquals("福建省厦门市思明区", text(row, R.id.goods_end));
        assertEquals("290公里", text(row, R.id.goods_distance));
        assertEquals("厢式车", text(row, R.id.goods_car_type));
        assertEquals("9.6米", text(row, R.id.goods_car_length));
        assertEquals("日用百货", text(row, R.id.goods_goods_type));
        assertEquals("12吨", text(row, R.id.goods_goods_acreage));
        assertEquals("06-14", text(row, R.id.goods_time).substring(text(row, R.id.goods_time).length() - 5));
        assertEquals("福州顺达商贸", text(row, R.id.goods_owner_name));

        ListView list = (ListView) root.findViewById(R.id.goods_hall_list);
        // Reaching the end makes the list ask for page_start=2 with page_num=10. The stub's second
        // page adds four rows, giving 14, and the last of them belongs to the fourteenth cargo.
        scrollToEnd(list);
        waitFor("second page", () -> rows(root, R.id.goods_hall_list).size() == 14);
        assertEquals("深圳宝安电子", text(rows(root, R.id.goods_hall_list).get(13), R.id.goods_owner_name));
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith(CARGOS) && line.contains("page_num=10, page_start=2")));

        // The pull itself scrolls by a Scroller that never ends on the paused looper; the frame
        // then calls its handler, the list.
        ((RefreshListView) list).onRefreshBegin((RefreshAnimation) list.getParent().getParent());
        // A refresh asks again from page_start=1 and replaces the rows instead of appending, so
        // the count falls back to ten.
        waitFor("first page again", () -> rows(root, R.id.goods_hall_list).size() == 10);
        assertTrue(server.log.get(server.log.size() - 1).contains("page_start=1"));
    }

    @Test
    public void hallFiltersByPlaceAndVehicle() {
        View root = goodsTab("13800000001").getWindow().getDecorView();
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        // The place picker starts at country level, with 全国 in cell 0. Picking a province and then
        // a city drills down, and the picker's title shows the city.
        click(root, R.id.goods_hall_departure_layout);
        View picker = latestPopup().getContentView();
        GridView places = (GridView) picker.findViewById(R.id.city_popupwindow_gv_item);
        assertEquals("全国", cell(places, 0).getText().toString());
        pickPlace(places, "福建");
        pickPlace(places, "福州");
        assertEquals("福州", text(picker, R.id.popuwindow_city));
        // Confirming writes the city to the header and reloads with s_code=350100, which leaves
        // four rows.
        click(picker, R.id.city_popupwindow_tv_sure);
        assertEquals("福州", text(root, R.id.goods_hall_departure));
        waitFor("cargos from Fuzhou", () -> rows(root, R.id.goods_hall_list).size() == 4);
        assertTrue(lastCargoCall().contains("s_code=350100"));

        // The vehicle filter combines with the place filter: type position 3 narrows the four
        // Fuzhou rows to two.
        click(root, R.id.goods_hall_car_type_layout);
        pickItem((GridView) latestPopup().getContentView().findViewById(R.id.cartype_popupwindow_gv_item), 3);
        assertEquals("厢式车", text(root, R.id.goods_hall_car_type));
        waitFor("box trucks from Fuzhou", () -> rows(root, R.id.goods_hall_list).size() == 2);
        assertEquals("闽侯茶业", text(rows(root, R.id.goods_hall_list).get(1), R.id.goods_owner_name));
    }

    @Test
    public void typedLengthFiltersByLength() {
        View root = goodsTab("13800000001").getWindow().getDecorView();
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        // Position 8 of the length grid opens a second popup with a text field, so latestPopup is
        // read again after the pick to reach it.
        click(root, R.id.goods_hall_car_length_layout);
        pickItem((GridView) latestPopup().getContentView().findViewById(R.id.cartype_popupwindow_gv_item), 8);
        View typed = latestPopup().getContentView();
        ((EditText) typed.findViewById(R.id.goodsize_popupwindow_et_con)).setText("9.6");
        click(typed, R.id.goodsize_popupwindow_tv_sure);
        assertEquals("9.6米", text(root, R.id.goods_hall_car_length));
        // The type header keeps its placeholder, and the query sends an empty vehicle_type next to
        // vehicle_length=9.6.
        assertEquals("车型", text(root, R.id.goods_hall_car_type));
        waitFor("9.6 m cargos", () -> rows(root, R.id.goods_hall_list).size() == 6);
        assertTrue(lastCargoCall().contains("vehicle_length=9.6, vehicle_type=}"));
    }

    @Test
    public void certifiedCarrierCallsTheShipperAndFollowsTheCargo() {
        View root = goodsTab("13800000001").getWindow().getDecorView();
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        // Clears the queue of started intents so that getNextStartedActivity returns the one the
        // call button fires.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // For a certified shipper the button dials at once, and a follow call is logged as cargo
        // id by carrier id.
        click(rows(root, R.id.goods_hall_list).get(0), R.id.goods_item_btn);
        assertEquals("tel:13905910001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitFor("follow", () -> server.log.contains("follow 20001 by 10001"));

        // A shipper not certified: a warning first, the call on confirming.
        click(rows(root, R.id.goods_hall_list).get(3), R.id.goods_item_btn);
        View warning = latestPopup().getContentView();
        assertTrue(text(warning, R.id.base_popupwindow_tv_con).startsWith("该货主认证资料还未通过审核"));
        click(warning, R.id.base_popupwindow_tv_sure);
        // Only after confirming the warning is an ACTION_DIAL intent started, carrying the fourth
        // shipper's number.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905950004", dial.getDataString());
        waitFor("follow", () -> server.log.contains("follow 20004 by 10001"));
    }

    @Test
    public void uncertifiedCarrierIsSentToCertification() {
        View root = goodsTab("13800000002").getWindow().getDecorView();
        waitFor("hall rows", () -> rows(root, R.id.goods_hall_list).size() == 10);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Keeps the current popup so that the next assertion proves the tap opened a new one.
        PopupWindow before = latestPopup();
        click(rows(root, R.id.goods_hall_list).get(0), R.id.goods_item_btn);
        assertTrue(latestPopup() != before);
        // The popup's determine button starts CarrierAuthenticationActivity, and no follow call
        // reaches the server.
        click(latestPopup().getContentView(), R.id.judge_determine);
        assertEquals(CarrierAuthenticationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.log.stream().anyMatch(line -> line.startsWith("call yunba.carrier.v1.cargo.follow")));
    }

    @Test
    public void routesTabListsTheCargosOfTheChosenRoute() {
        View root = goodsTab("13800000001").getWindow().getDecorView();
        // The wait needs both the two rows and the 广州 title, so it cannot pass on rows left from
        // the hall.
        click(root, R.id.goods_route);
        waitFor("cargos to Guangzhou", () -> rows(root, R.id.goods_list).size() == 2 && "广州".equals(text(root, R.id.choice_route)));
        assertEquals("闽江建材", text(rows(root, R.id.goods_list).get(0), R.id.goods_owner_name));
        click(root, R.id.choice_route_layout);
        // The popup holds three entries, with Xiamen at position 1. Picking it reloads with
        // t_code=350200 and an empty s_code.
        ListView routes = (ListView) latestPopup().getContentView().findViewById(R.id.popwind_listview);
        assertEquals(3, routes.getAdapter().getCount());
        assertEquals("厦门", text(routes.getAdapter().getView(1, null, routes), R.id.list_text));
        pickItem(routes, 1);
        assertEquals("厦门", text(root, R.id.choice_route));
        waitFor("cargos to Xiamen", () -> rows(root, R.id.goods_list).size() == 2
                && "上海浦江化工".equals(text(rows(root, R.id.goods_list).get(1), R.id.goods_owner_name)));
        assertTrue(lastCargoCall().contains("s_code=, t_code=350200"));
    }

    @Test
    public void withoutRoutesAddingOneNeedsCertification() {
        View root = goodsTab("13800000002").getWindow().getDecorView();
        // After the routes call is logged, idling lets its response land, so the empty view is
        // visible.
        click(root, R.id.goods_route);
        waitFor("routes", () -> server.log.stream().anyMatch(line -> line.startsWith("call yunba.carrier.v1.routes.new.list.get")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.goods_route_empty).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        PopupWindow before = latestPopup();
        // Without certification, adding a route opens a popup whose button reads 去认证, and no
        // activity is started.
        click(root, R.id.to_add_route);
        assertTrue(latestPopup() != before && latestPopup().isShowing());
        assertEquals("去认证", text(latestPopup().getContentView(), R.id.judge_determine));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void frequentRoutesAreAddedUpToFiveAndDeleted() throws Exception {
        // Two more routes for user 10001 go into the stub data before launch. The route popup then
        // has an entry at position 4 after the routes, and that entry opens AddRouteActivity.
        JSONArray seeded = server.data.getJSONArray("routes");
        seeded.put(new JSONObject().put("often_id", "3").put("user_id", "10001").put("to_place_code", "330100"));
        seeded.put(new JSONObject().put("often_id", "4").put("user_id", "10001").put("to_place_code", "310100"));
        View main = goodsTab("13800000001").getWindow().getDecorView();
        click(main, R.id.goods_route);
        waitFor("routes", () -> "广州".equals(text(main, R.id.choice_route)));
        click(main, R.id.choice_route_layout);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pickItem((ListView) latestPopup().getContentView().findViewById(R.id.popwind_listview), 4);
        AddRouteActivity activity = follow(AddRouteActivity.class);
        View root = activity.getWindow().getDecorView();
        GridView grid = (GridView) root.findViewById(R.id.add_grid);
        // The grid shows five cells before any adding, with the seeded 杭州 route at position 2.
        waitFor("routes", () -> grid.getAdapter().getCount() == 5);
        assertEquals("杭州", text(grid.getAdapter().getView(2, null, grid), R.id.grid_item_text));

        // The cell at position 4 carries the add image. Adding Fuzhou through the same place
        // picker turns that cell into a route, so the count stays at five with no add cell left.
        click(grid.getAdapter().getView(4, null, grid), R.id.add_route_image);
        View picker = latestPopup().getContentView();
        GridView places = (GridView) picker.findViewById(R.id.city_popupwindow_gv_item);
        pickPlace(places, "福建");
        pickPlace(places, "福州");
        click(picker, R.id.city_popupwindow_tv_sure);
        waitFor("fifth route", () -> grid.getAdapter().getCount() == 5 && grid.getAdapter().getView(4, null, grid).findViewById(R.id.grid_item_text) != null);
        assertEquals("福州", text(grid.getAdapter().getView(4, null, grid), R.id.grid_item_text));
        // Reaching five routes shows a hint popup that closes by itself, and the test waits for it
        // to go.
        PopupWindow full = latestPopup();
        assertTrue(full.isShowing());
        waitFor("the hint to go", () -> !full.isShowing());

        // The title bar's right action puts the grid in edit mode, showing the close marks.
        // Closing the first route sends often_id=1, the rest shift up so that Xiamen comes first,
        // and the add cell returns at position 4.
        click(root, R.id.action_function_tv_right);
        click(grid.getAdapter().getView(0, null, grid), R.id.grid_item_close);
        waitFor("route deleted", () -> grid.getAdapter().getCount() == 5 && grid.getAdapter().getView(4, null, grid).findViewById(R.id.add_route_image) != null);
        assertEquals("厦门", text(grid.getAdapter().getView(0, null, grid), R.id.grid_item_text));
        assertTrue(server.log.stream().anyMatch(line -> line.contains("often_id=1")));
    }

    @Test
    public void platePickerFillsThePlate() {
        logIn("13800000002");
        CarAuthenticationActivity activity = launch(CarAuthenticationActivity.class);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.license_plate);
        View picker = latestPopup().getContentView();
        GridView grid = (GridView) picker.findViewById(R.id.licenseplate_popupwindow_gv_item);
        // Position 12 picks the province character 闽, which the title then shows. The picks at 0
        // and at 24 through 28 complete the plate as A01234 in the form field.
        pickItem(grid, 12);
        assertEquals("闽", text(picker, R.id.licenseplate_popupwindow_tv_title));
        for (int i : new int[]{0, 24, 25, 26, 27, 28}) {
            pickItem(grid, i);
        }
        assertEquals("闽A01234", text(root, R.id.license_plate));
    }

    // ---- helpers ----

    private static MainActivity goodsTab(String tel) {
        // The tab click follows the login at once, so callers get the activity already on its
        // goods tab.
        MainActivity main = mainAs(tel);
        click(main.getWindow().getDecorView(), R.id.button_tab_goods);
        return main;
    }

    /** The rows a goods list shows, each made by its adapter. */
    private static List<View> rows(View root, int listId) {
        // Reading the adapter instead of child views counts rows that are off screen too.
        // Unwrapping a header/footer wrapper keeps any header or footer views out of the count,
        // and a null adapter gives an empty list.
        ListView list = (ListView) root.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is a fresh view from getView with no convertView, so reading it leaves the
            // list's own children untouched.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String lastCargoCall() {
        // Returns the last cargo-list line, or an empty string when none was logged, in which case
        // every contains check fails.
        String last = "";
        for (String line : server.log) {
            if (line.startsWith(CARGOS)) {
                last = line;
            }
        }
        return last;
    }

    /** A cell of the place picker, made by its adapter. */
    private static CheckBox cell(GridView grid, int position) {
        // The cell is built anew from the adapter and is not one of the grid's child views, but
        // clicking it still runs the listener the adapter set on it.
        return (CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.site_item_tv_con);
    }

    /** Taps the place picker's cell that shows the name. */
    private static void pickPlace(GridView grid, String name) {
        // Cells are matched by their shown text. Idling after the click lets the picker load the
        // next level, so a following pickPlace finds its names, and a name that is not shown
        // raises an AssertionError.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CheckBox cell = cell(grid, i);
            if (name.equals(cell.getText().toString())) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no place " + name);
    }

    private static void pickItem(AdapterView<?> list, int position) {
        // The row view comes fresh from the adapter. The position is passed both as the position
        // and as the id to the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a user's fling does. */
    private static void scrollToEnd(ListView list) {
        // setSelection alone reports no scroll state. So once layout puts the last row in view,
        // the private scroll listener is fetched by reflection and told the scroll came to rest,
        // which is what makes the list ask for the next page.
        list.setSelection(list.getCount() - 1);
        waitFor("layout", () -> list.getLastVisiblePosition() == list.getCount() - 1 && list.getFirstVisiblePosition() > 0);
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
