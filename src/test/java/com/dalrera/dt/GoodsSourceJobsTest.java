/*
 * Robolectric tests that drive the goods-source, place-picking, collected-goods, route-publishing
 * and recommended-goods screens against the test server from AppTestSupport, as a logged-in user
 * whose saved location is a province and city. Each test opens screens with start(), reads the
 * shown data rows as string maps through rows(), taps rows or buttons, and idles the main looper
 * so posted work runs before it asserts. Assertions cover result intents, the next started
 * activity, local stores (GoodsListService, GoodsService) and the server's data and call counts.
 * The @Before method must run before each test, because the helpers and tests depend on the user,
 * the stored location and the cleared start queue it leaves behind.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrera.dt.activity.GoodsCollectListActivity;
import com.dalrera.dt.activity.GoodsSourceDetailActivity;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.MainTabActivity;
import com.dalrera.dt.activity.RecmmendGoodsDetailActivity;
import com.dalrera.dt.activity.ScreenActivity;
import com.dalrera.dt.activity.SetFromToActivity;
import com.dalrera.dt.activity.SiteActivity;
import com.dalrera.dt.activity.SiteDestinationActivity;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.fragment.GoodsCollectListFragment;
import com.dalrera.dt.fragment.GoodsSourceDetailFragment;
import com.dalrera.dt.fragment.SetFromToFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.GoodsListService;
import com.dalrera.dt.service.GoodsService;
import com.dalrera.dt.service.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older version: goods sources, filters, picking places, goods detail, collected goods, publishing a route, recommended goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSourceJobsTest extends AppTestSupport {

    private android.app.Application app;
    /**
     * The logged-in user read back after logIn; its id is the key for the cache and collection
     * queries in the tests.
     */
    private UserInfo user;

    @Before
    public void loggedInAtFuzhou() {
        app = RuntimeEnvironment.getApplication();
        logIn("13800000001");
        // Logging in may itself start activities, so the queue is emptied here; otherwise
        // getNextStartedActivity in a test could return a login-time start instead of the one the
        // test caused.
        shadowOf(app).clearNextStartedActivities();
        // Read only after logIn, so the stored user already carries the id that GoodsListService
        // and GoodsService are queried with.
        user = UserService.getUser(app);
        // Screens read the departure from these two keys, so tests expect the departure field to
        // show the province followed by the city and the filter result to carry 350100. commit()
        // writes synchronously, so the values are in place before any screen starts.
        app.getSharedPreferences("location_info", Context.MODE_PRIVATE).edit()
                .putString("Province", "福建省").putString("City", "福州市").commit();
    }

    /** The data rows a list shows (its header and footer rows left out). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(ListView list) {
        // Only data rows are collected, so a list with 1 header, 10 data rows and 1 footer
        // (adapter count 12) gives indexes 1 to 10 and 10 maps. A null adapter gives an empty
        // list, because the null check is part of the loop condition.
        List<Map<String, String>> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); adapter != null
                && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // The cast assumes every data item is a Map of strings; an item of another type fails
            // with ClassCastException when a value is read.
            rows.add((Map<String, String>) adapter.getItem(i));
        }
        return rows;
    }

    private static void tapRow(ListView list, int row) {
        // Test code counts data rows from 0, so the header count is added to get the adapter
        // position the click listener expects.
        int position = list.getHeaderViewsCount() + row;
        // A real row view is built for the click, so listeners that read from the clicked view get
        // one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Idling runs anything the listener posted, such as an activity start or a list reload,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRowNamed(ListView list, String key, String name) {
        // Rows may still be loading, so this waits until some row's value under key equals name.
        waitFor(name, () -> rows(list).stream().anyMatch(r -> name.equals(r.get(key))));
        List<Map<String, String>> rows = rows(list);
        // Only the first matching row is tapped; if the rows change between the wait and this scan
        // and none match, nothing is tapped and no error is raised.
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).get(key))) {
                tapRow(list, i);
                return;
            }
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed action update the list or store before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> from(List<Map<String, String>> rows) {
        // GFROM values in row order; a row without that key adds null.
        List<String> places = new ArrayList<>();
        rows.forEach(r -> places.add(r.get("GFROM")));
        return places;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // The given intent is changed in place to target the screen class; setup() takes the
        // activity through creation to resumed and visible, so views and first requests exist when
        // this returns.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private void saveCar() {
        // Car id TK1001 is the key later used with GoodsService.querySets to read and check the
        // route history.
        CarInfo car = new CarInfo();
        car.setCarId("TK1001");
        car.setCarNo("闽A12345");
        // Publishing a route needs a saved car, so the publish tests call this before opening the
        // publish screen.
        UserService.saveCarInfo(app, car);
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    @Test
    public void goodsSourcesLoadFromTheSavedLocationAreCachedAndOpenTheDetail() {
        // The "type" extra selects the goods-source tab; no departure extra is passed, so the
        // saved location is used.
        MainTabActivity tab = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse"));
        ListView list = list(tab, R.id.listView);
        waitFor("goods from Fuzhou", () -> rows(list).size() > 0);
        assertEquals("福建省福州市", text(tab.getWindow().getDecorView(), R.id.good_sourse_et_depa));
        // Each row's GFROM must start with the province and city short names, which shows the
        // request used the saved location.
        assertTrue(from(rows(list)).stream().allMatch(place -> place.startsWith("福建福州")));
        // The shown rows are also written to the local cache under the user's id, in equal number.
        assertEquals(rows(list).size(), new GoodsListService(app).queryByUserId(user.getUserId()).size());

        tapRow(list, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(GoodsSourceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped row's GID as its "gid" extra.
        assertEquals(rows(list).get(0).get("GID"), detail.getStringExtra("gid"));
    }

    @Test
    public void offlineTheGoodsSourcesComeFromTheUsersCache() {
        // This first, online start fills the user's cache that the offline start reads.
        MainTabActivity online = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse"));
        waitFor("goods", () -> rows(list(online, R.id.listView)).size() > 0);
        int cached = rows(list(online, R.id.listView)).size();

        // The "isConnectNetWork" extra set to "1" makes the screen show cached rows instead of
        // asking the server.
        MainTabActivity offline = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse").putExtra("isConnectNetWork", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> rows = rows(list(offline, R.id.listView));
        assertEquals(cached, rows.size());
        // Cached rows use the lower-case key "gid", while online rows use "GID".
        assertNotNull(rows.get(0).get("gid"));
        // One call in total means only the online screen requested the cargo list.
        assertEquals(1, calls("/driver/getCargoList"));
    }

    @Test
    public void theFilterSendsItsTruckTypeAndDepartureToTheGoodsList() {
        MainTabActivity tab = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse"));
        ListView list = list(tab, R.id.listView);
        waitFor("goods", () -> rows(list).size() > 0);
        // The right icon of the title bar opens the filter screen.
        tab.getWindow().getDecorView().findViewById(R.id.action_function_iv_right).performClick();
        ScreenActivity screen = follow(ScreenActivity.class);
        Spinner genre = (Spinner) screen.findViewById(R.id.screen_genre_ed);
        // The spinner is filled asynchronously; seven truck types are expected.
        waitFor("truck types", () -> genre.getAdapter() != null && genre.getAdapter().getCount() == 7);
        waitFor("departure code", () -> "福建省福州市".equals(text(screen.getWindow().getDecorView(), R.id.screen_from)));
        // Index 2 in the truck-type list is the entry asserted on the next line.
        genre.setSelection(2);
        assertEquals("高栏车", genre.getSelectedItem());
        click(screen.getWindow().getDecorView(), R.id.btn_screen);

        // After the filter screen returns, the list reloads to the one row matching both the type
        // and the departure.
        waitFor("filtered goods", () -> rows(list).size() == 1);
        assertEquals("福建福州仓山区", rows(list).get(0).get("GFROM"));
        assertEquals("高栏车", rows(list).get(0).get("C_TYPE"));
        // The filter screen's result carries the departure as the code 350100 under "from".
        assertEquals("350100", shadowOf(screen).getResultIntent().getStringExtra("from"));
    }

    @Test
    public void aPlaceIsPickedProvinceCityDistrict() {
        // The "depa" type opens the picker for a departure; the same list view shows provinces,
        // then cities, then districts.
        SiteActivity site = start(SiteActivity.class, new Intent().putExtra("type", "depa"));
        ListView list = list(site, R.id.list_site);
        // Five provinces are expected once the adapter is filled.
        waitFor("provinces", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        tapText(list, "福建");
        waitFor("cities of Fujian", () -> "福州".equals(list.getAdapter().getItem(0)));
        tapText(list, "厦门");
        waitFor("districts of Xiamen", () -> "思明区".equals(list.getAdapter().getItem(0)));
        tapText(list, "湖里区");

        // Tapping a district ends the pick; the result carries each level's name and the
        // district's code, here 350206.
        Intent result = shadowOf(site).getResultIntent();
        assertEquals("福建", result.getStringExtra("siteprovince"));
        assertEquals("厦门", result.getStringExtra("sitecity"));
        assertEquals("湖里区", result.getStringExtra("sitedistrict"));
        assertEquals("350206", result.getStringExtra("code"));
    }

    private static void tapText(ListView list, String name) {
        // Items are compared as strings, so this helper suits adapters whose items are plain
        // names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // The click passes a null view, so the picker's listener must work from the
                // position alone; no looper idle follows, so callers wait for the next level
                // themselves.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // A missing name fails the test with the name as its message.
        throw new AssertionError(name);
    }

    @Test
    public void severalDestinationsArePickedUnderOneCity() {
        // An empty "toCode" opens the destination picker without any earlier choice.
        SiteDestinationActivity site = start(SiteDestinationActivity.class, new Intent().putExtra("toCode", ""));
        ListView list = list(site, R.id.list_site_destination);
        tapRowNamed(list, "TEXT", "广东");
        tapRowNamed(list, "TEXT", "深圳");
        // Districts are loaded once the first row carries 440304.
        waitFor("districts of Shenzhen", () -> "440304".equals(rows(list).get(0).get("CODE")));
        assertEquals("广东-深圳", text(site.getWindow().getDecorView(), R.id.destination));
        // Rows 0 and 2 are ticked, so the result holds two districts under one province and one
        // city.
        tick(list, 0);
        tick(list, 2);
        click(site.getWindow().getDecorView(), R.id.site_destination_btn);

        Intent result = shadowOf(site).getResultIntent();
        assertEquals(Arrays.asList("广东"), result.getStringArrayListExtra("siteprovince"));
        assertEquals(Arrays.asList("深圳"), result.getStringArrayListExtra("sitecity"));
        assertEquals(Arrays.asList("福田区", "宝安区"), result.getStringArrayListExtra("sitedistrict"));
        // Codes of the ticked districts are joined by a comma in row order, here 440304 then
        // 440306.
        assertEquals("440304,440306", result.getStringExtra("code"));
    }

    private static void tick(ListView list, int row) {
        // A fresh row view is built and its check box clicked, so the tick goes through the
        // listener the adapter sets on that view.
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        item.findViewById(R.id.box_site).performClick();
    }

    @Test
    public void theDetailShowsTheCargoCollectsItAndCallsTheShipper() {
        GoodsSourceDetailActivity detail = start(GoodsSourceDetailActivity.class, new Intent().putExtra("gid", "20002"));
        View root = detail.getWindow().getDecorView();
        // An empty departure field means the cargo answer has not been applied yet.
        waitFor("cargo", () -> !text(root, R.id.goods_from).isEmpty());
        assertEquals("福建福州仓山区", text(root, R.id.goods_from));
        assertEquals("广东广州天河区", text(root, R.id.goods_destination));
        assertEquals("30吨", text(root, R.id.goods_size));
        assertEquals("13米高栏车", text(root, R.id.goods_car_type));
        assertEquals("闽江建材", text(root, R.id.tv_company));

        GoodsService goods = new GoodsService(app);
        // The collect button toggles: the first click stores the cargo as collected for this user
        // and changes the button's label; the second removes it.
        click(root, R.id.btn_collect);
        assertTrue(goods.isCollected(user.getUserId(), "20002"));
        assertEquals(app.getString(R.string.btn_cancel_collect), text(root, R.id.btn_collect));
        click(root, R.id.btn_collect);
        assertFalse(goods.isCollected(user.getUserId(), "20002"));

        // Tapping the phone opens the dialer with the shipper's number as a tel URI, without
        // placing a call.
        click(root, R.id.gs_info_tv_phone);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905910002", dial.getDataString());
    }

    private void collect(String... gids) {
        // Each id opens its own detail screen; the click waits until the cargo is shown. Calling
        // this twice for the same id would toggle the cargo back to uncollected.
        for (String gid : gids) {
            GoodsSourceDetailActivity detail = start(GoodsSourceDetailActivity.class, new Intent().putExtra("gid", gid));
            waitFor("cargo " + gid, () -> !text(detail.getWindow().getDecorView(), R.id.goods_from).isEmpty());
            click(detail.getWindow().getDecorView(), R.id.btn_collect);
        }
    }

    @Test
    public void collectedGoodsAreListedOpenedDeletedAndCleared() {
        // Three collected cargos are set up through the detail screen rather than written to the
        // store directly.
        collect("20001", "20003", "20005");
        GoodsCollectListActivity screen = start(GoodsCollectListActivity.class, new Intent());
        ListView list = list(screen, R.id.listView);
        // The title bar of this screen is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.title).getVisibility());
        assertEquals(3, rows(list).size());
        // The first data row's view shows the row's gType and gFrom values.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(rows(list).get(0).get("gType"), text(first, R.id.goods_type));
        assertEquals(rows(list).get(0).get("gFrom"), text(first, R.id.tv_from));

        tapRow(list, 0);
        // Tapping a collected row starts a screen with that row's gid.
        assertEquals(rows(list).get(0).get("gid"), shadowOf(app).getNextStartedActivity().getStringExtra("gid"));

        int position = list.getHeaderViewsCount();
        // A long press on the first data row asks for confirmation; after confirm() the row is
        // gone, leaving 2 of 3.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        confirm();
        assertEquals(2, rows(list).size());

        click(screen.getWindow().getDecorView(), R.id.action_function_tv_right);
        // The right action of the title opens a popup whose clear-all entry empties both the list
        // and the user's collected goods.
        latestPopup().getContentView().findViewById(R.id.tv_collect_clear_all).performClick();
        assertEquals(0, rows(list).size());
        assertEquals(0, new GoodsService(app).queryCollectedGoods(user.getUserId()).size());
    }

    @Test
    public void theCollectedFragmentDeletesTheGoodsTheServerFindsOverdue() throws Exception {
        collect("20001", "20003");
        // Only cargo 20003 gets an end date three days ahead; after the delete, 20003 is the one
        // left, so 20001 is the one removed as overdue.
        server.findBy("cargos", "cargo_id", "20003").put("end_date", LocalDate.now().plusDays(3).toString());
        MainFragmentActivity host = start(MainFragmentActivity.class, new Intent().putExtra("user", user));
        // The fragment is hosted in MainFragmentActivity; idling lets it create its views and fill
        // the list.
        host.changeFragment(new GoodsCollectListFragment(), false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(host, R.id.listView);
        assertEquals(2, rows(list).size());

        host.findViewById(R.id.title).findViewById(R.id.btn_more).performClick();
        // The overdue entry in the title's popup asks the server and then removes the overdue
        // cargos once confirmed.
        latestPopup().getContentView().findViewById(R.id.tv_collect_delete_overdue).performClick();
        confirm();
        // Deletion follows the server's answer, so the store is polled before the list is checked.
        waitFor("overdue deleted", () -> new GoodsService(app).queryCollectedGoods(user.getUserId()).size() == 1);
        assertEquals("20003", new GoodsService(app).queryCollectedGoods(user.getUserId()).get(0).get("gid"));
        waitFor("list", () -> rows(list(host, R.id.listView)).size() == 1);
    }

    @Test
    public void aTrucksRouteIsPublishedFromTheLocationAndRefilledFromHistory() throws Exception {
        saveCar();
        SetFromToActivity screen = start(SetFromToActivity.class, new Intent());
        // The screen's own title bar is hidden.
        View root = screen.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
        // The departure is filled from the saved location, as the province followed by the city.
        waitFor("departure from the location", () -> "福建省福州市".equals(text(root, R.id.et_from)));
        click(root, R.id.et_to);
        // Tapping the destination starts the destination picker for a result, which the test
        // answers directly.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SiteDestinationActivity.class.getName(), picker.getComponent().getClassName());
        // The answer has a province and a city but no district, with the city code 440300.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("siteprovince", new ArrayList<>(Arrays.asList("广东")))
                .putStringArrayListExtra("sitecity", new ArrayList<>(Arrays.asList("深圳")))
                .putStringArrayListExtra("sitedistrict", new ArrayList<>())
                .putExtra("code", "440300"));
        // The destination field shows the province and city on two lines.
        assertEquals("广东\n深圳", text(root, R.id.et_to));
        ((TextView) root.findViewById(R.id.set_to_remark)).setText("空车");
        click(root, R.id.btn_confirm);

        // Publishing ends with the screen finishing and a RESULT_OK result.
        waitFor("published", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject published = server.data.getJSONArray("truck_publications").getJSONObject(0);
        assertEquals("350100", published.getString("source"));
        assertEquals("440300", published.getString("dest"));
        // No period is chosen in this test, so "5" is the value the screen sends for effective
        // days.
        assertEquals("5", published.getString("effective_days"));
        JSONObject truck = server.findBy("trucks", "TRUCK_ID", published.getString("cid"));
        // The truck record the publication points to has its source and destination texts set as
        // well.
        assertEquals("福建福州广东深圳", truck.getString("YL_SOURCE") + truck.getString("YL_DEST"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // After publishing, the goods tab is started with the destination code under "codeto".
        assertEquals("440300", next.getStringExtra("codeto"));

        SetFromToActivity again = start(SetFromToActivity.class, new Intent());
        // The first publish left one history row for the same car.
        ListView history = list(again, R.id.listView_set);
        assertEquals(1, rows(history).size());
        // Tapping the history row refills the destination, so a second confirm publishes the same
        // route again.
        tapRow(history, 0);
        assertEquals("广东\n深圳", text(again.getWindow().getDecorView(), R.id.et_to));
        click(again.getWindow().getDecorView(), R.id.btn_confirm);
        waitFor("published again", again::isFinishing);
        assertEquals("440300", server.data.getJSONArray("truck_publications").getJSONObject(1).getString("dest"));
    }

    @Test
    public void theOlderPublishScreenKeepsConfirmOffUntilTheAnswerAndDeletesHistory() throws Exception {
        saveCar();
        MainFragmentActivity host = start(MainFragmentActivity.class, new Intent());
        SetFromToFragment fragment = new SetFromToFragment();
        // The fragment form of the publish screen is shown inside MainFragmentActivity.
        host.changeFragment(fragment, true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();
        waitFor("departure from the location", () -> "福建省福州市".equals(text(root, R.id.et_from)));
        // The picker's answer is delivered straight to the fragment with request code 20.
        fragment.onActivityResult(20, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("siteprovince", new ArrayList<>(Arrays.asList("浙江")))
                .putStringArrayListExtra("sitecity", new ArrayList<>(Arrays.asList("杭州")))
                .putStringArrayListExtra("sitedistrict", new ArrayList<>())
                .putExtra("code", "330100"));
        root.findViewById(R.id.btn_confirm).performClick();
        // The button is disabled right after the click, before the server answers, so a second
        // click cannot send a second publication.
        assertFalse(root.findViewById(R.id.btn_confirm).isEnabled());
        waitFor("published", () -> server.data.getJSONArray("truck_publications").length() == 1);
        assertEquals("330100", server.data.getJSONArray("truck_publications").getJSONObject(0).getString("dest"));
        // The history row is stored under the saved car's id once the answer arrives.
        waitFor("history row", () -> new GoodsService(app).querySets("TK1001").size() == 1);

        SetFromToFragment later = new SetFromToFragment();
        host.changeFragment(later, true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) later.getView().findViewById(R.id.listView_set);
        assertEquals(1, rows(history).size());
        // Long-pressing the only history row and confirming deletes it from the local store.
        history.getOnItemLongClickListener().onItemLongClick(history, null, history.getHeaderViewsCount(), 0);
        confirm();
        assertEquals(0, new GoodsService(app).querySets("TK1001").size());
    }

    @Test
    public void recommendedGoodsFollowThePublishedRouteAndOpenTheDetail() throws Exception {
        // A publication with id 7 is added with one departure code and two destination codes
        // separated by a comma.
        server.data.getJSONArray("truck_publications").put(new JSONObject().put("ylid", "7").put("user_id", "10001")
                .put("source", "350000").put("dest", "440100,440300"));
        RecmmendGoodsDetailActivity screen = start(RecmmendGoodsDetailActivity.class, new Intent().putExtra("ylid", "7"));
        ListView list = list(screen, R.id.listView_recommend);
        waitFor("recommended goods", () -> rows(list).size() > 0);
        // Every recommended row leaves from the departure province and goes to the destination
        // province of the publication.
        for (Map<String, String> row : rows(list)) {
            assertTrue(row.get("GFROM").startsWith("福建"));
            assertTrue(row.get("GTO").startsWith("广东"));
        }
        String gto = rows(list).get(0).get("GTO");
        // Tapping a row shows the detail inside the same screen, so its destination view is looked
        // up on that screen and must match the tapped row.
        tapRow(list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("detail", () -> screen.findViewById(R.id.goods_destination) != null
                && gto.equals(text(screen.getWindow().getDecorView(), R.id.goods_destination)));
    }

    private static void pull(ListView list) {
        // A synthetic drag: press at y 10, move to 30 and then to 2000, release at 2000, timed 0
        // to 30 ms apart. The long drag carries the list well past a pull-to-refresh distance.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 30, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 2000, 0));
        // Idling runs the refresh that the release starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPullReloadsTheFirstPageInPlaceAndTheCollectedListEndsItsRefresh() {
        MainTabActivity tab = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse"));
        ListView list = list(tab, R.id.listView);
        waitFor("goods", () -> rows(list).size() > 0);
        int shown = rows(list).size();
        pull(list);
        // A pull makes a second cargo-list call, and the list returns to STATE_DONE after the
        // answer.
        waitFor("reloaded", () -> calls("/driver/getCargoList") == 2 && ((RefreshListView) list).getState() == RefreshListView.STATE_DONE);
        // The reloaded first page replaces the shown rows, so the count is unchanged instead of
        // growing.
        assertEquals(shown, rows(list).size());

        collect("20001");
        GoodsCollectListActivity collected = start(GoodsCollectListActivity.class, new Intent());
        RefreshListView collectedList = (RefreshListView) list(collected, R.id.listView);
        pull(collectedList);
        // The collected list is already done right after the pull with no wait, and still shows
        // its single row.
        assertEquals(RefreshListView.STATE_DONE, collectedList.getState());
        assertEquals(1, rows(collectedList).size());
    }

    @Test
    public void atTheEndOfAFullPageTheNextPageIsAppended() throws Exception {
        JSONObject cargo = server.findBy("cargos", "cargo_id", "20001");
        // Twenty copies of cargo 20001 are added with ids 30000 to 30019, each with a later post
        // time as i grows.
        for (int i = 0; i < 20; i++) {
            server.data.getJSONArray("cargos").put(new JSONObject(cargo.toString()).put("cargo_id", String.valueOf(30000 + i))
                    .put("post_time", "2025-05-" + (10 + i) + " 08:00:00"));
        }
        // A taller screen qualifier is set before the screen is built, so the layout is created
        // with it.
        RuntimeEnvironment.setQualifiers("+h1200dp");
        MainTabActivity tab = start(MainTabActivity.class, new Intent().putExtra("type", "goodSourse"));
        ListView list = list(tab, R.id.listView);
        // The first page holds 20 rows.
        waitFor("first page", () -> rows(list).size() == 20);
        // Selecting the last adapter position brings the end of the list into view, which asks for
        // the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("second page", () -> rows(list).size() > 20);
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, String>> rows = rows(list);
        // The copy with id 30000, the earliest of the added post times, ends up last after the
        // next page is appended.
        assertEquals("30000", rows.get(rows.size() - 1).get("GID"));
        // Distinct GIDs equal the row count, so the appended page repeats no row already shown.
        assertEquals(rows.size(), rows.stream().map(r -> r.get("GID")).distinct().count());
    }

    @Test
    public void theOlderDetailShowsNothingForACargoTheServerDoesNotHave() {
        MainFragmentActivity host = start(MainFragmentActivity.class, new Intent());
        GoodsSourceDetailFragment detail = new GoodsSourceDetailFragment();
        // The fragment takes the cargo id and user id from its arguments; 29999 does not exist on
        // the server.
        Bundle args = new Bundle();
        args.putString("gid", "29999");
        args.putString("uid", user.getUserId());
        detail.setArguments(args);
        host.changeFragment(detail, true);
        // One detail request is made; idling then applies its answer.
        waitFor("answer", () -> calls("/driver/getCargoInfo") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(detail.getView(), R.id.goods_type));
        // Nothing is shown and nothing is stored locally for the unknown cargo.
        assertEquals(null, new GoodsService(app).queryByGid("29999"));
    }

    @Test
    public void theProvinceBarStepsBackToTheCitiesOfTheProvince() {
        // No "type" extra is passed to this picker.
        SiteActivity site = start(SiteActivity.class, new Intent());
        ListView list = list(site, R.id.list_site);
        waitFor("provinces", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        tapText(list, "浙江");
        waitFor("cities", () -> "杭州".equals(list(site, R.id.list_site).getAdapter().getItem(0)));
        tapText(list(site, R.id.list_site), "宁波");
        waitFor("districts", () -> "海曙区".equals(list(site, R.id.list_site).getAdapter().getItem(0)));
        // Tapping the province bar while districts are shown goes back to the cities of that
        // province.
        click(site.getWindow().getDecorView(), R.id.province);
        waitFor("cities again", () -> "杭州".equals(list(site, R.id.list_site).getAdapter().getItem(0)));
        tapText(list(site, R.id.list_site), "杭州");
        waitFor("districts of Hangzhou", () -> "上城区".equals(list(site, R.id.list_site).getAdapter().getItem(0)));
        // This button returns the city itself, with the city code 330100 and no district.
        click(site.getWindow().getDecorView(), R.id.btn_province);
        Intent result = shadowOf(site).getResultIntent();
        assertEquals("杭州", result.getStringExtra("sitecity"));
        assertEquals("330100", result.getStringExtra("code"));
    }

    @Test
    public void aStopDateOfTodayIsRefusedWithoutARequest() {
        saveCar();
        SetFromToActivity screen = start(SetFromToActivity.class, new Intent());
        View root = screen.getWindow().getDecorView();
        waitFor("departure", () -> !text(root, R.id.et_from).isEmpty());
        ((TextView) root.findViewById(R.id.et_to)).setText("广东\n深圳");
        click(root, R.id.revise_day);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        // DatePickerDialog months are zero-based, so getMonthValue() minus one picks the current
        // month.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(root, R.id.btn_confirm);
        // A stop date equal to today is refused with a toast before any request is made.
        assertEquals("截止时间不能低于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/driver/publishTruck"));
        // The screen stays open so the date can be changed.
        assertFalse(screen.isFinishing());
    }
}
