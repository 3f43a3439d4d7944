/*
 * Drives the park list tab, the park detail screens and the nearby merchant screens under
 * Robolectric against the test server from AppTestSupport. The tests check three things: row text
 * read straight from the adapters, the request lines recorded in server.log, and the intents that
 * taps start. Most tests first call logInHere, which logs in and stores a fixed latitude,
 * longitude and city through UserService, so the city and position parameters sent with each park
 * request are known. parkTab and launchParkTab build MainTabActivity on its park tab and keep the
 * controller in the static tab field, which one test uses to tear that host down before building
 * another.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.activity.DiscoveryDetailActivity;
import com.dalrera.dt.activity.DiscoveryListActivity;
import com.dalrera.dt.activity.DiscoveryPicActivity;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.MainTabActivity;
import com.dalrera.dt.activity.MapActivity;
import com.dalrera.dt.activity.ParkInfoActivity;
import com.dalrera.dt.activity.SiteActivity;
import com.dalrera.dt.adapter.ParkListAdapter;
import com.dalrera.dt.fragment.MainFragment;
import com.dalrera.dt.fragment.ParkFragment;
import com.dalrera.dt.fragment.ParkInfoFragment;
import com.dalrera.dt.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older version: the park list and a park's details, the merchants near the driver and a merchant's details. */
@RunWith(RobolectricTestRunner.class)
public class ParkJobsTest extends AppTestSupport {

    /**
     * Phone used by logInHere to log in for every test in this class that logs in.
     */
    private static final String TEL = "13800000001";

    /** The park tab host last opened. */
    private static ActivityController<MainTabActivity> tab;

    // ---- parks ----

    @Test
    public void parkTabListsNearbyParksByDrivingDistanceAndOpensOne() {
        RefreshListView list = parkTab(null);
        ParkListAdapter parks = parks(list);
        // Row views are built fresh from the adapter, so these checks read the bound data rather
        // than whatever is scrolled into view.
        assertEquals("福州西洪路停车场", text(row(parks, 0), R.id.park_item_name));
        assertEquals("福州市鼓楼区西洪路528号", text(row(parks, 0), R.id.park_item_addr));
        assertEquals("空车位：25", text(row(parks, 0), R.id.park_item_plot));
        // The first row is at 3.29 Km and the tenth at 26.92 Km, which is the ascending
        // driving-distance order the test name expects.
        assertEquals("3.29Km", text(row(parks, 0), R.id.park_item_distance));
        assertEquals("26.92Km", text(row(parks, 9), R.id.park_item_distance));
        // The first-page request must carry the saved city and the latitude written by
        // saveLocation, a page size of 10 and page number 1.
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("call /driver/getParkList ")
                && line.contains("lCity=福州市") && line.contains("lat=26.0745") && line.contains("pNum=10") && line.contains("pageNum=1")));
        // The click uses a list position, not an adapter index. The started ParkInfoActivity gets
        // the pid and the distance as a bare number, without the Km suffix that rows show.
        list.performItemClick(list, 4, 0);
        ParkInfoActivity info = follow(ParkInfoActivity.class);
        assertEquals("P001", info.getIntent().getStringExtra("pid"));
        assertEquals("6.43", info.getIntent().getStringExtra("distance"));
    }

    @Test
    public void nameSearchAndClearAskThePageAgainAndTheCacheServesTheListOffline() {
        RefreshListView list = parkTab(null);
        View root = (View) list.getParent();
        EditText search = root.findViewById(R.id.search_context);
        search.setText("物流园");
        // Fires the keyboard's search action on the field, which is how a name search is sent.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Four matches replace the ten-row first page. The condition also waits until no row still
        // shows the distance placeholder.
        waitFor("parks named 物流园", () -> parks(list).getCount() == 4 && distancesKnown(parks(list)));
        assertEquals("福州仓山物流园", text(row(parks(list), 0), R.id.park_item_name));
        // 闽侯甘蔗物流园 has no room count: the cache still takes every park.
        MainTabActivity offline = launchParkTab("1");
        ParkListAdapter cached = parks(offline.findViewById(R.id.listView));
        assertEquals(4, cached.getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cached.getCount(); i++) {
            names.add(text(row(cached, i), R.id.park_item_name));
        }
        assertTrue(names.contains("闽侯甘蔗物流园"));
        // Only two park requests were made, the first page and the search, so the offline tab made
        // none of its own.
        assertEquals(2, calls("/driver/getParkList"));

        // The clear button empties the field and reloads the unfiltered ten-row page.
        click(root, R.id.park_iv_clear);
        assertEquals("", search.getText().toString());
        waitFor("all parks again", () -> parks(list).getCount() == 10 && distancesKnown(parks(list)));
        // The newest logged request has an empty pName followed by another parameter, so the clear
        // sent no name filter.
        assertTrue(server.log.get(server.log.size() - 1).contains("pName=,"));
    }

    @Test
    public void aRefusedSearchShowsTheServersMessageAndKeepsTheList() throws Exception {
        RefreshListView list = parkTab(null);
        // With the first carrier record removed from the server's data, the next request is
        // refused. The toast must then show the server's own message, and the ten rows already
        // shown stay in place.
        server.data.getJSONArray("carriers").remove(0);
        EditText search = ((View) list.getParent()).findViewById(R.id.search_context);
        search.setText("物流园");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("message", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, parks(list).getCount());
    }

    @Test
    public void anAreaPickedInSiteActivityOrHandedToMainFragmentFiltersTheParks() {
        RefreshListView list = parkTab(null);
        MainTabActivity host = (MainTabActivity) list.getContext();
        click(host.getWindow().getDecorView(), R.id.action_function_iv_right);
        // The right action icon only starts SiteActivity. The pick it would make is sent directly
        // as the broadcast below.
        assertEquals(SiteActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // SiteActivity's pick goes out as the "parkSearch" broadcast with the area code.
        host.sendBroadcast(new Intent("parkSearch").putExtra("code", "350200"));
        // The area code narrows the list to three parks.
        waitFor("Xiamen parks", () -> parks(list).getCount() == 3 && distancesKnown(parks(list)));
        assertEquals("厦门五缘湾停车场", text(row(parks(list), 0), R.id.park_item_name));

        // Tears down the tab host through its saved controller before the second host is built, so
        // the first park list no longer runs alongside the fragment's list.
        tab.pause().stop().destroy();

        // MainFragment's park page; an area picked for it is handed on as "park_code".
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        MainFragment fragment = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The one-element array lets the lambda store the fragment it finds, since a lambda may
        // only capture effectively final locals.
        final ParkFragment[] page = new ParkFragment[1];
        // parkPage returns null until the pager has created the page, and the page's view may come
        // later still, so both are part of the condition.
        waitFor("park page", () -> (page[0] = parkPage(fragment)) != null && page[0].getView() != null);
        RefreshListView pageList = page[0].getView().findViewById(R.id.listView);
        waitFor("parks on the page", () -> parks(pageList).getCount() == 10 && distancesKnown(parks(pageList)));
        // Delivers the area-picker result straight to MainFragment with PARK_SELECT_AREA and
        // RESULT_OK, without opening the picker. The "code" extra carries the area.
        fragment.onActivityResult(MainFragment.PARK_SELECT_AREA, Activity.RESULT_OK, new Intent().putExtra("code", "350500"));
        waitFor("Quanzhou parks", () -> parks(pageList).getCount() == 2 && distancesKnown(parks(pageList)));
        assertEquals("泉州丰泽货运站", text(row(parks(pageList), 0), R.id.park_item_name));
    }

    @Test
    public void pullToRefreshReloadsAndTheEndOfTheListLoadsTheNextPageOnce() throws Exception {
        // Raises the screen height qualifier before the tab is built, so the list is laid out on a
        // taller screen.
        RuntimeEnvironment.setQualifiers("+h800dp");
        RefreshListView list = parkTab(null);
        // Changing the room count of park P005 on the server lets the refresh be seen in row 0,
        // which the refreshed text check below shows is that park.
        server.findBy("parks", "PID", "P005").put("PLOT", "3");
        long before = calls("/driver/getParkList");
        pull(list);
        waitFor("refreshed park", () -> "空车位：3".equals(text(row(parks(list), 0), R.id.park_item_plot)));
        // The pull must cause exactly one more park request.
        assertEquals(before + 1, calls("/driver/getParkList"));
        waitFor("refresh done", () -> list.getState() == RefreshListView.STATE_DONE);

        // Scrolling to the end asks for page 2, which adds two parks to the ten already shown.
        list.setSelection(parks(list).getCount());
        waitFor("second page", () -> parks(list).getCount() == 12 && distancesKnown(parks(list)));
        assertEquals("29.77Km", text(row(parks(list), 10), R.id.park_item_distance));
        // This row shows the unknown-distance text rather than the in-progress placeholder, so
        // distancesKnown counts it as settled.
        assertEquals("未知", text(row(parks(list), 11), R.id.park_item_distance));
        assertEquals("福州宦溪停车场", text(row(parks(list), 11), R.id.park_item_name));
        list.setSelection(parks(list).getCount());
        // A second scroll to the end asks for page 3, which adds no rows.
        waitFor("end of the list", () -> server.log.stream().anyMatch(line -> line.contains("pageNum=3")));
        // The pause and the always-true wait give any extra page request time to appear before the
        // counts are checked.
        Thread.sleep(300);
        waitFor("quiet", () -> true);
        // Each page is asked for once and page 4 never is, so paging stops after an empty page.
        assertEquals(1, server.log.stream().filter(line -> line.contains("pageNum=2")).count());
        assertEquals(1, server.log.stream().filter(line -> line.contains("pageNum=3")).count());
        assertEquals(0, server.log.stream().filter(line -> line.contains("pageNum=4")).count());
        // The park tab opened again starts at the first page.
        ParkListAdapter again = parks(launchParkTab(null).findViewById(R.id.listView));
        waitFor("first page again", () -> again.getCount() == 10);
    }

    // ---- park details ----

    @Test
    public void parkInfoShowsTheParkCallsItsPhonesAndOpensTheMap() {
        // Opens the detail screen with a pid and the distance string the list would pass.
        ParkInfoActivity info = parkInfo("P001", "6.43");
        View root = info.getWindow().getDecorView();
        waitFor("park", () -> "福州仓山物流园".equals(text(root, R.id.tv_park_name)));
        assertEquals("福州市仓山区城门镇物流大道8号", text(root, R.id.tv_park_addr));
        // The bare distance from the intent is shown with the Km suffix added.
        assertEquals("6.43Km", text(root, R.id.tv_park_distance));
        assertEquals("120", text(root, R.id.tv_park_empty_spaces));
        assertEquals("30", text(root, R.id.tv_park_room_count));
        assertEquals("夜间22:00后请从南门进出", text(root, R.id.tv_park_notification));
        assertEquals("0591-83880016", text(root, R.id.tv_restaurant_phone));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tr_service_stations).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.park_info_list_line).getVisibility());
        ListView companies = root.findViewById(R.id.lv_companys);
        // The companies list has two rows, which also makes the service station row and the list
        // divider visible.
        assertEquals(2, companies.getAdapter().getCount());

        // Each phone tap shows a list dialog. pickFirstCall chooses its first entry and returns
        // the data of the resulting dial intent.
        click(root, R.id.tv_park_phone);
        assertEquals("tel:0591-83880001", pickFirstCall());
        click(root, R.id.tv_repair_phone);
        assertEquals("tel:0591-83880008", pickFirstCall());
        // Position 1 is the second of the two companies, and its phone is dialled.
        companies.performItemClick(companies, 1, 1);
        assertEquals("tel:13905910002", pickFirstCall());

        // The right action text opens the map at the park's coordinates, passed as strings.
        click(root, R.id.action_function_tv_right);
        MapActivity map = follow(MapActivity.class);
        assertEquals("26.0320", map.getIntent().getStringExtra("lat"));
        assertEquals("119.3110", map.getIntent().getStringExtra("lng"));
    }

    @Test
    public void aParkWithoutCompaniesOrNoticeShowsNeither() {
        ParkInfoActivity info = parkInfo("P003", "8.94");
        View root = info.getWindow().getDecorView();
        waitFor("park", () -> "福州鼓山停车场".equals(text(root, R.id.tv_park_name)));
        // Park P003 has no companies, no notice and no room service, so the divider, the notice
        // and the room row are all GONE.
        assertEquals(View.GONE, root.findViewById(R.id.park_info_list_line).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_park_notification).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tr_service_room).getVisibility());
    }

    @Test
    public void olderParkInfoFragmentShowsTheParkCallsAfterConfirmAndOpensTheMap() {
        logInHere();
        // The fragment is hosted in a plain FragmentActivity with the same pid and distance
        // arguments the activity takes as extras.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ParkInfoFragment fragment = new ParkInfoFragment();
        Bundle args = new Bundle();
        args.putString("pid", "P002");
        args.putString("distance", "3.60");
        fragment.setArguments(args);
        // commitNow runs the transaction synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        waitFor("park", () -> "福州台江货运站".equals(text(root, R.id.tv_park_name)));
        assertEquals("3.60Km", text(root, R.id.tv_park_distance));
        assertEquals("0591-83220002", text(root, R.id.tv_room_phone));
        assertEquals(View.GONE, root.findViewById(R.id.tr_service_restaurant).getVisibility());

        // Unlike ParkInfoActivity, the fragment asks for confirmation with the number in the
        // message, and then starts ACTION_CALL instead of ACTION_DIAL.
        click(root, R.id.tv_park_phone);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打园区电话[0591-83220001]?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array carries the started intent out of the lambda.
        final Intent[] started = new Intent[1];
        waitFor("call", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        Intent call = started[0];
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0591-83220001", call.getDataString());

        TextView name = root.findViewById(R.id.tv_park_name);
        // The touch lands one pixel inside the right padding of the name view. A down and an up
        // there open the map at this park's latitude.
        float x = name.getWidth() - name.getPaddingRight() - 1;
        name.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 5, 0));
        name.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0));
        MapActivity map = follow(MapActivity.class);
        assertEquals("26.0560", map.getIntent().getStringExtra("lat"));
    }

    // ---- merchants ----

    @Test
    public void merchantsNearTheSavedLocationPageAndOpenTheirDetail() {
        // Merchants are listed near the location saved by logInHere.
        logInHere();
        DiscoveryListActivity discovery = launch(DiscoveryListActivity.class);
        RefreshListView list = discovery.findViewById(R.id.lv_discovery);
        waitFor("merchants", () -> wrapped(list).getCount() == 10);
        assertEquals("东街口汽修厂", text(merchantRow(list, 0), R.id.tv_company));
        assertEquals("营业中", text(merchantRow(list, 0), R.id.tv_dest));
        // A merchant row without a company name shows the unknown text, and this merchant is shown
        // as not open.
        assertEquals("未知", text(merchantRow(list, 3), R.id.tv_company));
        assertEquals("休息中", text(merchantRow(list, 3), R.id.tv_dest));
        long before = calls("/driver/merchantsList");
        pull(list);
        // A pull makes one more merchant request and leaves the list at ten rows once the state
        // returns to done.
        waitFor("refreshed", () -> calls("/driver/merchantsList") == before + 1 && list.getState() == RefreshListView.STATE_DONE);
        assertEquals(10, wrapped(list).getCount());
        list.setSelection(wrapped(list).getCount());
        // Scrolling to the end loads a second page with one merchant.
        waitFor("next page", () -> wrapped(list).getCount() == 11);
        assertEquals("青口汽车城维修站", text(merchantRow(list, 10), R.id.tv_company));

        // List position 1 opens the merchant shown in adapter row 0, which has id 3001, as the
        // detail's name check confirms. Position 0 is therefore not a merchant row.
        list.performItemClick(list, 1, 0);
        DiscoveryDetailActivity detail = follow(DiscoveryDetailActivity.class);
        assertEquals(3001, detail.getIntent().getIntExtra("id", 0));
        waitFor("merchant", () -> "东街口汽修厂".equals(text(detail.getWindow().getDecorView(), R.id.tv_marchants_name)));
    }

    @Test
    public void merchantDetailCallsShowsItsPhotosAndOpensTheMap() {
        logInHere();
        DiscoveryDetailActivity detail = Robolectric.buildActivity(DiscoveryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoveryDetailActivity.class).putExtra("id", 3001)).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor("merchant", () -> "东街口汽修厂".equals(text(root, R.id.tv_marchants_name)));
        assertEquals("司机会员保养九折", text(root, R.id.tv_merchants_descount));
        assertEquals("福州市鼓楼区", text(root, R.id.tv_marchants_addr));
        assertEquals("大货车维修、轮胎、保养", text(root, R.id.tv_marchants_intro));

        // The call icon shows a number list like the park screen, and the first entry dials the
        // shop's phone.
        click(root, R.id.iv_call);
        assertEquals("tel:0591-87550101", pickFirstCall());

        click(root, R.id.marchants_image);
        DiscoveryPicActivity pictures = follow(DiscoveryPicActivity.class);
        // The picture screen gets the picture count and one path extra per picture. picPath1 is
        // the file numbered 2, served from the test server.
        assertEquals(2, pictures.getIntent().getIntExtra("count", 0));
        assertEquals(server.url() + "/pic/merchant/3001_2.jpg", pictures.getIntent().getStringExtra("picPath1"));

        // The location menu item opens the map at the merchant's coordinates.
        shadowOf(detail).clickMenuItem(R.id.menu_item_marchants_loc);
        MapActivity map = follow(MapActivity.class);
        assertEquals("26.0860", map.getIntent().getStringExtra("lat"));
        assertEquals("119.2990", map.getIntent().getStringExtra("lng"));
    }

    // ---- helpers ----

    /** Logged in with a saved location, the older tab host opened on its park tab; its first page with distances. */
    private static RefreshListView parkTab(String offline) {
        logInHere();
        MainTabActivity host = launchParkTab(offline);
        RefreshListView list = host.findViewById(R.id.listView);
        // Ten rows alone are not enough: the distances are filled in after the rows, so the
        // condition also requires every row's placeholder to be gone.
        waitFor("parks with distances", () -> parks(list).getCount() == 10 && distancesKnown(parks(list)));
        return list;
    }

    /**
     * The isConnectNetWork extra is added only for an offline launch, so a null argument gives an
     * ordinary online tab.
     */
    private static MainTabActivity launchParkTab(String offline) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("type", "park");
        if (offline != null) {
            intent.putExtra("isConnectNetWork", offline);
        }
        // Overwrites the static controller, so tab always refers to the most recent host.
        tab = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity host = tab.get();
        // The list is looked up by id on the host, so the wait lasts until the park tab's layout
        // has been added.
        waitFor("park tab", () -> host.findViewById(R.id.listView) != null);
        return host;
    }

    private static ParkInfoActivity parkInfo(String pid, String distance) {
        logInHere();
        return Robolectric.buildActivity(ParkInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ParkInfoActivity.class)
                .putExtra("pid", pid).putExtra("distance", distance)).setup().get();
    }

    /**
     * Scans MainFragment's child fragments for the first ParkFragment. It returns null until the
     * pager has created that page.
     */
    private static ParkFragment parkPage(MainFragment main) {
        for (android.support.v4.app.Fragment page : main.getChildFragmentManager().getFragments()) {
            if (page instanceof ParkFragment) {
                return (ParkFragment) page;
            }
        }
        return null;
    }

    private static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps the adapter when the list has put a HeaderViewListAdapter around it, so counts
        // and rows exclude the header.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static ParkListAdapter parks(ListView list) {
        return (ParkListAdapter) wrapped(list);
    }

    private static View row(ParkListAdapter parks, int position) {
        // A null convertView makes the adapter inflate a new row on every call, so no recycled
        // view carries stale text.
        return parks.getView(position, null, null);
    }

    private static View merchantRow(ListView list, int position) {
        // Unlike row, this passes the list as parent, so the row is inflated against the list.
        return wrapped(list).getView(position, null, list);
    }

    /**
     * Returns false while any row still shows the "计算中" placeholder. An empty adapter returns
     * true, so callers also check the count.
     */
    private static boolean distancesKnown(ParkListAdapter parks) {
        for (int i = 0; i < parks.getCount(); i++) {
            if ("计算中".equals(text(row(parks, i), R.id.park_item_distance))) {
                return false;
            }
        }
        return true;
    }

    /** A pull down the list past its header and a release, as a finger does. */
    private static void pull(RefreshListView list) {
        // All events share one timestamp. Moves run from y 40 to 1000 in steps of 40, which is 25
        // moves, followed by an up at 1000.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** Picks the first number of the call list shown and gives the dialer's address. */
    private static String pickFirstCall() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the most recent dialog's list is clicked. The dial intent is then read from
        // the application's started-activity queue.
        shadowOf(dialog).clickOnItem(0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        return dial.getDataString();
    }

    /** Logged in (the main screen it opens is left aside) with a saved location in Fuzhou. */
    private static void logInHere() {
        logIn(TEL);
        // logIn starts the main screen. Clearing the queue keeps that start from being read by the
        // next follow or getNextStartedActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        saveLocation();
    }

    /**
     * Stores the location through UserService under Latitude, Longitude and City. This latitude
     * and city are what the first park request must carry.
     */
    private static void saveLocation() {
        Map<String, String> location = new HashMap<>();
        location.put("Latitude", "26.0745");
        location.put("Longitude", "119.2965");
        location.put("City", "福州市");
        new UserService().saveLocationInfo(RuntimeEnvironment.getApplication(), location);
    }
}
