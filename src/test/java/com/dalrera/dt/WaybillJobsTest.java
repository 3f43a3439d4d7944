package com.dalrera.dt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.activity.MapActivity;
import com.dalrera.dt.activity.OldWaybillActivity;
import com.dalrera.dt.activity.WaybillDetailsActivity;
import com.dalrera.dt.adapter.WaybillAdapter;
import com.dalrera.dt.fragment.GoodsFragment;
import com.dalrera.dt.fragment.MyFragment;
import com.dalrera.dt.fragment.WaybillFragment;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test an Android environment, so preferences, broadcasts,
 * toasts and started activities or services are read back through Robolectric shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class WaybillJobsTest extends AppTestSupport {

    /**
     * The same address goes into the location fix and into `saveLocation`, so it can be compared
     * with the start and finish addresses the server keeps on a trip.
     */
    private static final String HERE = "福建省福州市鼓楼区东街100号";

    // ---- main screen ----

    @Test
    public void mainScreenSwitchesTabsAndOpensHistory() {
        MainActivity main = mainAs("13800000001");
        View root = main.getWindow().getDecorView();
        // This is checked before any tab is clicked, so the main screen has to open on the waybill
        // tab.
        assertEquals("我的运单", text(root, R.id.action_function_tv_title));
        click(root, R.id.button_tab_goods);
        assertEquals("货源", text(root, R.id.action_function_tv_title));
        // The goods tab hides the right-hand title button. The waybill tab must show it again with
        // the history label.
        assertEquals(View.GONE, root.findViewById(R.id.action_function_tv_right).getVisibility());
        // `shownTab` also fails if more than one fragment in the frame is visible, so a tab left
        // unhidden is caught here.
        assertEquals(GoodsFragment.class, shownTab(main));
        click(root, R.id.button_tab_my);
        assertEquals("我的", text(root, R.id.action_function_tv_title));
        assertEquals(MyFragment.class, shownTab(main));
        click(root, R.id.button_tab_waybill);
        assertEquals(WaybillFragment.class, shownTab(main));
        assertEquals("历史运单", text(root, R.id.action_function_tv_right));
        click(root, R.id.action_function_tv_right);
        follow(OldWaybillActivity.class);
    }

    @Test
    public void deviceTokenIsSentAtStartAndWhenItsBroadcastComes() throws Exception {
        MainActivity main = mainAs("13800000001");
        SharedPreferences tokens = main.getSharedPreferences("com.dalrera.dt.driverowner.deviceToken", Context.MODE_PRIVATE);
        // The token has to be stored already once the main screen is up. Otherwise there would be
        // nothing for the server to receive.
        String token = tokens.getString("deviceToken", "");
        assertFalse(token.isEmpty());
        JSONObject carrier = server.findBy("carriers", "user_id", "10001");
        // The upload is asynchronous, so this polls the carrier record until its channel matches
        // the stored token.
        waitFor("device token", () -> token.equals(carrier.optString("channel_id")));
        assertEquals("android", carrier.getString("device_type"));
        // `commit` writes synchronously, so the new token is in the preferences before the
        // broadcast makes the receiver read it.
        tokens.edit().putString("deviceToken", "b1e2d3c4newtoken").commit();
        main.sendBroadcast(new Intent("com.weimingfj.dt.updateToken"));
        waitFor("new device token", () -> "b1e2d3c4newtoken".equals(carrier.optString("channel_id")));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = mainAs("13800000001");
        // One key-down event is reused for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only warns with a toast and leaves the activity running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press exits the process. A security manager whose `checkExit` throws turns
        // that exit into an exception, so the test JVM survives and the exit status can be
        // checked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // The empty override lets every other permission check pass, so installing this
            // manager does not break unrelated code.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // This is reached only if the second press did not try to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests run
            // without the throwing manager.
            System.setSecurityManager(before);
        }
        // The activity must also have been finished before the exit call.
        assertTrue(main.isFinishing());
    }

    // ---- location ----

    @Test
    public void eachFixIsSavedAndSentToTheServer() throws Exception {
        mainAs("13800000001");
        // Starting a service is only recorded under Robolectric. The test takes the recorded
        // intent and builds the service itself with it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // `create` and then `startCommand` (flags 0, start id 1) follow the order the system would
        // use.
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        AMapLocation failed = new AMapLocation("gps");
        // A non-zero error code marks a failed fix. The single logged update checked at the end
        // shows that this fix was neither saved nor sent.
        failed.setErrorCode(12);
        service.mLocationListener.onLocationChanged(failed);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(26.0745);
        fix.setLongitude(119.2965);
        fix.setProvince("福建省");
        fix.setCity("福州市");
        fix.setDistrict("鼓楼区");
        fix.setAddress(HERE);
        fix.setErrorCode(0);
        service.mLocationListener.onLocationChanged(fix);
        // The fix is saved under the same keys that `saveLocation` writes.
        assertEquals(HERE, UserService.getLocationInfo(service).get("Address"));
        assertEquals("26.0745", UserService.getLocationInfo(service).get("Latitude"));
        JSONObject carrier = server.findBy("carriers", "user_id", "10001");
        waitFor("location on the server", () -> carrier.has("location"));
        JSONObject location = carrier.getJSONObject("location");
        assertEquals("26.0745", location.getString("lat"));
        assertEquals("119.2965", location.getString("lng"));
        assertEquals("鼓楼区", location.getString("county"));
        assertEquals(HERE, location.getString("addr"));
        // Exactly one update call proves that only the good fix reached the server.
        assertEquals(1, server.log.stream().filter(line -> line.startsWith("call yunba.carrier.v1.user.location.update")).count());
    }

    @Test
    public void startingTheServiceAgainKeepsItsOneLocationClient() {
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        AMapLocationClient first = service.get().mLocationClient;
        // A second start (start id 2) must reuse the existing client rather than build another;
        // `assertSame` compares identity.
        service.startCommand(0, 2);
        assertSame(first, service.get().mLocationClient);
    }

    // ---- my waybills ----

    @Test
    public void myWaybillsStartATripWithTheSavedLocation() throws Exception {
        // Saved before the screen opens, so starting a trip has a location to send as its start
        // point.
        saveLocation();
        ListView list = myWaybills(mainAs("13800000001"));
        // `row` builds a fresh view from the adapter, not the one on screen, so it reflects the
        // adapter's data at call time.
        View first = row(list, 0);
        assertEquals("福州市仓山区", text(first, R.id.waybill_start));
        assertEquals("110公里", text(first, R.id.waybill_distance));
        assertEquals("宁德市蕉城区", text(first, R.id.waybill_end));
        assertEquals("900", text(first, R.id.waybill_fee));
        assertEquals("福州顺达物流有限公司", text(first, R.id.waybill_name));
        assertEquals("开始发车", text(first, R.id.waybill_type));
        // The third row is a trip already under way, so its button offers to finish it.
        assertEquals("确认完成", text(row(list, 2), R.id.waybill_type));
        click(first, R.id.waybill_type);
        assertEquals("是否开始发车", text(latestPopup().getContentView(), R.id.base_popupwindow_tv_con));
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        waitFor("trip under way", () -> "确认完成".equals(text(row(list, 0), R.id.waybill_type)));
        // A started trip still counts as unfinished, so the list keeps all three rows.
        assertEquals(3, adapter(list).getCount());
        JSONObject trip = trip("T202405020003");
        // State "1" means under way here, and the details test expects "2" once a trip is
        // finished.
        assertEquals("1", trip.getString("trip_state"));
        assertEquals("26.0745", trip.getString("start_lat"));
        assertEquals(HERE, trip.getString("start_addr"));
    }

    @Test
    public void startingATripChangedElsewhereShowsTheServersMessage() throws Exception {
        ListView list = myWaybills(mainAs("13800000001"));
        // Once the list is loaded, the trip's state is changed on the server only. The app still
        // offers to start it, and the server refuses with the message checked below.
        trip("T202405020003").put("trip_state", "1");
        click(row(list, 0), R.id.waybill_type);
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        waitFor("message", () -> "运单状态已变更，请刷新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTheCompanyAvatarCallsIt() {
        ListView list = myWaybills(mainAs("13800000001"));
        click(row(list, 0), R.id.waybill_head);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // `ACTION_DIAL` only opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905910001", dial.getDataString());
    }

    @Test
    public void aCarrierWithoutTripsSeesTheEmptyView() {
        // The second seeded carrier has no trips, so the list stays empty and the empty layout is
        // shown instead.
        MainActivity main = mainAs("13800000002");
        waitFor("empty view", () -> main.findViewById(R.id.waybill_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter(main.findViewById(R.id.order_list)).getCount());
    }

    @Test
    public void backToTheWaybillTabAfterLoadingMoreDoesNotRepeatRows() throws Exception {
        JSONArray trips = server.data.getJSONArray("trips");
        // Nine copies of a seeded trip get ids ending 1 to 9 and March dates. The loop stops at 9
        // because both the id and the day have room for one digit.
        for (int i = 1; i <= 9; i++) {
            // The copy goes through `toString`, so the new records do not share the seeded trip's
            // object.
            trips.put(new JSONObject(trip("T202405010001").toString()).put("trip_id", "T20240300000" + i)
                    .put("create_time", "2024-03-0" + i + " 08:00:00"));
        }
        MainActivity main = mainAs("13800000001");
        ListView list = main.findViewById(R.id.order_list);
        // With the three unfinished trips that makes 12, so the first page stops at 10.
        waitFor("first page", () -> adapter(list).getCount() == 10);
        // Scrolling to the last row asks for the next page, which brings the remaining 2.
        list.smoothScrollToPosition(list.getCount() - 1);
        waitFor("second page", () -> adapter(list).getCount() == 12);
        // Rows run newest first, so the March 1 copy is last, at index 11.
        assertEquals("T202403000001", adapter(list).getItem(11).get("trip_id"));
        View root = main.getWindow().getDecorView();
        click(root, R.id.button_tab_goods);
        click(root, R.id.button_tab_waybill);
        // Coming back to the tab reloads from the first page. The count must fall to 10, not stay
        // at 12 or grow by a page to 22.
        waitFor("reload", () -> adapter(list).getCount() != 12);
        assertEquals(10, adapter(list).getCount());
    }

    // ---- waybill details ----

    @Test
    public void detailsShowTheTripAndStartAndFinishIt() throws Exception {
        saveLocation();
        // The second row is the seeded trip T202405010001, checked on the server at the end.
        View root = details(1);
        assertEquals("福州市鼓楼区", text(root, R.id.waybill_details_start));
        assertEquals("295公里", text(root, R.id.waybill_distance));
        assertEquals("12吨/30方/200件/厢式货车", text(root, R.id.waybill_load));
        assertEquals("3200", text(root, R.id.details_fee));
        LinearLayout fees = root.findViewById(R.id.details_fee_layout);
        // Each of the three fee rows holds a label and an amount, read by `feeRow`.
        assertEquals(3, fees.getChildCount());
        assertEquals("现付现金 ¥1000", feeRow(fees, 0));
        assertEquals("现付油卡 ¥1200", feeRow(fees, 1));
        assertEquals("到付 ¥1000", feeRow(fees, 2));
        assertEquals("瓷砖易碎，轻装轻卸", text(root, R.id.waybill_mark));
        assertEquals("福建省福州市鼓楼区五四路128号", text(root, R.id.waybill_details_shipment));
        assertEquals("林先生", text(root, R.id.waybill_unload_name));
        Adapter orders = ((ListView) root.findViewById(R.id.waybill_details_list)).getAdapter();
        assertEquals(2, orders.getCount());
        assertEquals("运单号：D2024050100012", text(orders.getView(1, null, null), R.id.waybill_details_no));
        // The same button first starts the trip through the popup, then, with its new label,
        // finishes it.
        click(root, R.id.waybilll_detalis_button);
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        waitFor("trip under way", () -> "确认完成".equals(text(root, R.id.waybilll_detalis_button)));
        click(root, R.id.waybilll_detalis_button);
        assertEquals("是否确认完成", text(latestPopup().getContentView(), R.id.base_popupwindow_tv_con));
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        // A finished trip hides the button altogether.
        waitFor("trip finished", () -> root.findViewById(R.id.waybilll_detalis_button).getVisibility() == View.GONE);
        JSONObject trip = trip("T202405010001");
        assertEquals("2", trip.getString("trip_state"));
        // The finish address comes from the location saved at the start of the test.
        assertEquals(HERE, trip.getString("finish_addr"));
    }

    @Test
    public void detailsCallTheContactsAndShowThePlaceOnTheMap() {
        View root = details(1);
        click(root, R.id.waybill_shipment_phone_view);
        // `getNextStartedActivity` takes recorded intents one at a time, so each click is checked
        // before the next.
        assertEquals("tel:13905911234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(root, R.id.waybill_head);
        assertEquals("tel:13905910001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(root, R.id.unload_map_image);
        View map = follow(MapActivity.class).getWindow().getDecorView();
        assertEquals("福建省厦门市思明区湖滨南路88号", text(map, R.id.map_address));
        assertEquals("纬度：24.4798", text(map, R.id.map_lat));
        assertEquals("经度：118.0894", text(map, R.id.map_lng));
    }

    @Test
    public void aB2cTripShowsACardForEachOrder() {
        // The third row is a trip under way, which is why the button already offers to finish it.
        View root = details(2);
        assertEquals("确认完成", text(root, R.id.waybilll_detalis_button));
        assertEquals("月付 ¥1500", feeRow(root.findViewById(R.id.details_fee_layout), 0));
        LinearLayout cards = root.findViewById(R.id.details_goods_layout);
        // This trip gets a card for each of its two orders, each with its own number, unload
        // address and phone.
        assertEquals(2, cards.getChildCount());
        View second = cards.getChildAt(1);
        assertEquals("运单号：D2024042800022", text(second, R.id.waybill_no));
        assertEquals("福建省莆田市城厢区文献西路18号", text(second, R.id.waybill_details_unload));
        click(second, R.id.waybill_unload_phone);
        assertEquals("tel:13959405678", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    // ---- history ----

    @Test
    public void aFinishedTripMovesToHistory() throws Exception {
        saveLocation();
        MainActivity main = mainAs("13800000001");
        ListView list = myWaybills(main);
        // The third row is the trip under way; confirming its button finishes it.
        click(row(list, 2), R.id.waybill_type);
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        // It leaves the unfinished list, so 3 rows become 2.
        waitFor("trip leaves my waybills", () -> adapter(list).getCount() == 2);
        ListView history = history(main).findViewById(R.id.order_list);
        // History grows from its two seeded finished trips to three.
        waitFor("history", () -> adapter(history).getCount() == 3);
        View first = row(history, 0);
        assertEquals("泉州市丰泽区", text(first, R.id.waybill_start));
        // The finish time is set when the trip is finished, so only today's date prefix can be
        // compared.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text(first, R.id.waybill_end_time).startsWith("完成时间：" + today));
        assertEquals(View.GONE, first.findViewById(R.id.waybill_type).getVisibility());
        // An older seeded trip keeps the finish time stored in the seed.
        assertEquals("完成时间：2024-04-09 11:20:00", text(row(history, 2), R.id.waybill_end_time));
        history.performItemClick(first, 0, 0);
        // The first history row is the trip just finished, and its id reaches the details screen
        // as an intent extra.
        assertEquals("T202404280002", follow(WaybillDetailsActivity.class).getIntent().getStringExtra("trip_id"));
    }

    @Test
    public void historyRefreshesOnPull() throws Exception {
        OldWaybillActivity old = history(mainAs("13800000001"));
        ListView history = old.findViewById(R.id.order_list);
        waitFor("history", () -> adapter(history).getCount() == 2);
        // The trip is marked finished on the server only. The history shown so far cannot include
        // it until the pull refresh reloads.
        trip("T202405010001").put("trip_state", "2").put("finish_time", "2024-05-02 18:00:00");
        // The frame calls its handler, the list, once the pull is released (its animation never ends here).
        ((RefreshListView) history).onRefreshBegin(old.findViewById(R.id.rotate_header_list_view_frame));
        waitFor("refreshed history", () -> adapter(history).getCount() == 3);
        // The trip just finished appears first.
        assertEquals("T202405010001", adapter(history).getItem(0).get("trip_id"));
    }

    // ---- helpers ----

    /** History, opened by the main screen's right button. */
    private static OldWaybillActivity history(MainActivity main) {
        // The right title button opens history only while the waybill tab is shown, which is the
        // tab the main screen opens on.
        click(main.getWindow().getDecorView(), R.id.action_function_tv_right);
        return follow(OldWaybillActivity.class);
    }

    /** The seeded carrier's three unfinished trips, once loaded: newest first. */
    private static ListView myWaybills(MainActivity main) {
        ListView list = main.findViewById(R.id.order_list);
        // Returns only once the adapter holds all three rows, so callers can index rows 0 to 2.
        waitFor("my waybills", () -> adapter(list).getCount() == 3);
        return list;
    }

    /** Opens a row of my waybills in the details screen, as the list does, and waits for its data. */
    private static View details(int position) {
        ListView list = myWaybills(mainAs("13800000001"));
        // Passes the position both as the position and as the row id, as the list's item listener
        // receives them.
        list.performItemClick(row(list, position), position, position);
        View root = follow(WaybillDetailsActivity.class).getWindow().getDecorView();
        // The fee text stays empty until the trip's details have arrived, so a non-empty fee marks
        // the screen as loaded.
        waitFor("details", () -> !text(root, R.id.details_fee).isEmpty());
        return root;
    }

    private static WaybillAdapter adapter(ListView list) {
        Adapter adapter = list.getAdapter();
        // A list with header or footer views wraps its adapter in `HeaderViewListAdapter`.
        // Unwrapping it makes counts and positions those of the waybill rows alone.
        return (WaybillAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static View row(ListView list, int position) {
        // A null convert view forces a new row. Passing the list as parent gives the row proper
        // layout parameters.
        return adapter(list).getView(position, null, list);
    }

    private static String feeRow(LinearLayout fees, int index) {
        LinearLayout row = (LinearLayout) fees.getChildAt(index);
        // Each fee row's first child is the label and its second the amount; joined with a space
        // they give text like "到付 ¥1000".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    private static Class<?> shownTab(MainActivity main) {
        Class<?> shown = null;
        // Only fragments placed in the main frame and not hidden count.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_frame && !fragment.isHidden()) {
                // A second visible fragment fails here. If none is visible, null is returned.
                assertEquals(null, shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    private static JSONObject trip(String tripId) {
        // Tests write to the returned record to change what the server answers next, as the
        // trip-state edits do.
        return server.findBy("trips", "trip_id", tripId);
    }

    /** A fix as LocationService saves it. */
    private static void saveLocation() {
        // Only latitude, longitude and address are stored, under the keys that `getLocationInfo`
        // returns.
        Map<String, String> location = new HashMap<>();
        location.put("Latitude", "26.0745");
        location.put("Longitude", "119.2965");
        location.put("Address", HERE);
        new UserService().saveLocationInfo(RuntimeEnvironment.getApplication(), location);
    }
}
