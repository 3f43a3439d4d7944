/*
 * Exercises the older home screens against the test server: CarStatusActivity, the four-tab
 * MainTabActivity, MainFragmentActivity with MainFragment and CarStatusFragment, the
 * MoreSetFragment menu and the help page. Tests log in, optionally seed the current car through
 * keepCar, launch a screen and drive it with clicks, dialogs and popups. They then check both the
 * UI and the server's truck records (YL_SOURCE, OPERATE_STATUS, alarms, bound, current_trucks).
 * Started activities are read from the application's queue, which loggedIn empties first, and a
 * dialog is confirmed by its positive button followed by idling the main looper.
 */
package com.dalrera.dt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.dt.activity.AddCarNumberActivity;
import com.dalrera.dt.activity.CarSettingActivity;
import com.dalrera.dt.activity.CarStatusActivity;
import com.dalrera.dt.activity.DiscoveryListActivity;
import com.dalrera.dt.activity.GoodsCollectListActivity;
import com.dalrera.dt.activity.HelpWebActivity;
import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.MainTabActivity;
import com.dalrera.dt.activity.MsgListActivity;
import com.dalrera.dt.activity.MyAccountNumberActivity;
import com.dalrera.dt.activity.SetFromToActivity;
import com.dalrera.dt.activity.ShareActivity;
import com.dalrera.dt.activity.WorkOrderActivity;
import com.dalrera.dt.base.BaseFragmentActivity;
import com.dalrera.dt.fragment.AddCarMainFragment;
import com.dalrera.dt.fragment.CarStatusFragment;
import com.dalrera.dt.fragment.GoodsSourceFragment;
import com.dalrera.dt.fragment.MainFragment;
import com.dalrera.dt.fragment.MoreSetFragment;
import com.dalrera.dt.fragment.ParkFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.service.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 19 (older version): the older home screens and their "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeJobsTest extends AppTestSupport {

    private static void loggedIn(String tel) {
        // Logging in starts the next screen; clearing the queue keeps that start from being taken
        // as the first result of nextStarted in a test.
        logIn(tel);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static JSONObject truck(String id) {
        // The tests change the returned truck object to alter what the server answers later, and
        // read it back to see what the server recorded.
        return server.findBy("trucks", "TRUCK_ID", id);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String startedClass() {
        Intent next = nextStarted();
        // null when nothing was started, so a comparison with an expected class name fails as an
        // assertion instead of a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as handler posts made by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The single-choice dialog of the bound trucks: picks the row with the plate. */
    private static void pickTruck(String plate) {
        // The dialog is opened by a click and may appear later, so this waits until it exists, is
        // showing and has its list.
        waitFor("trucks dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter; it may itself be a TextView or hold one
            // with id text1.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.text1);
            if (plate.equals(text.getText().toString())) {
                // Clicks by position through the shadow; if no row matches the plate, the loop
                // ends and the AssertionError below is thrown.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + plate + " in the trucks dialog");
    }

    private static void confirmLatestDialog() {
        // Idling after the click lets the work the dialog's handler queues run before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The user's car as the app keeps it after a switch (only the id and plate matter here). */
    private static void keepCar(String id) {
        CarInfo car = new CarInfo();
        car.setCarId(id);
        car.setCarNo(truck(id).optString("TRUCK_PLATE"));
        // The GPS flags are copied as "Y" to true, since the fragment home shows the GPS block
        // only for a truck with GPS; other CarInfo fields stay at their defaults.
        car.setHasGps("Y".equals(truck(id).optString("HAS_GPS")));
        car.setBindingGps("Y".equals(truck(id).optString("IS_BINDING_GPS")));
        UserService.saveCarInfo(RuntimeEnvironment.getApplication(), car);
    }

    // ---- CarStatusActivity ----

    @Test
    public void homeSwitchesToABoundTruckShowsItsSeekingAndGpsStateReportsAFaultAndCancelsTheSeeking() throws Exception {
        loggedIn("13800000001");
        CarStatusActivity home = launch(CarStatusActivity.class);
        View root = home.getWindow().getDecorView();
        // With no car kept, the title reads as an invitation to add a car; the right icon opens
        // the bound-trucks dialog.
        assertEquals("添加车辆", text(root, R.id.action_function_tv_title));
        click(root, R.id.action_function_iv_right);
        pickTruck("闽A12345");
        waitFor("switched", () -> "闽A12345".equals(text(root, R.id.action_function_tv_title)));
        // The switch is stored both locally and on the server as user 10001's current truck.
        assertEquals("TK1001", UserService.getCarInfo(home).getCarId());
        assertEquals("TK1001", server.data.getJSONObject("current_trucks").optString("10001"));
        // published by the user: it can be cancelled
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_rl_cancle_goods).getVisibility());
        assertEquals("福州市", text(root, R.id.cs_tv_goods_depa));
        assertEquals("广州市", text(root, R.id.cs_tv_goods_dest));
        // the GPS terminal's state replaces the ads
        waitFor("GPS state", () -> root.findViewById(R.id.cs_rl_gps).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.cs_ad_scroll).getVisibility());
        // The GPS state shown comes from the truck's gps record on the server.
        assertEquals("定位：定位不准确", text(root, R.id.cs_tv_car_location_unnormal));
        click(root, R.id.cs_tv_car_location_signal_btn);
        confirmLatestDialog();
        waitFor("fault reported", () -> "已申报".equals(text(root, R.id.cs_tv_car_location_signal_btn)));
        // Reporting the fault after the confirm dialog adds the entry "1" to the truck's alarms on
        // the server.
        assertEquals("[\"1\"]", truck("TK1001").optJSONArray("alarms").toString());
        // the switched truck is the screen's own
        click(root, R.id.cs_tv_cancle_goods);
        click(latestPopup().getContentView(), R.id.tv_goods_cancle_yes);
        waitFor("cancelled", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling after the popup's yes clears the truck's YL_SOURCE on the server to an empty
        // string.
        assertEquals("", truck("TK1001").optString("YL_SOURCE"));
    }

    @Test
    public void homeGridOpensTheScreenOfEachItem() throws Exception {
        loggedIn("13800000001");
        CarStatusActivity home = launch(CarStatusActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.cs_gv_item);
        // Eight items, checked in grid order: position i must start expected[i][0] with
        // expected[i][1] as its "type" extra, or no "type" extra where that is null.
        assertEquals(8, grid.getAdapter().getCount());
        Object[][] expected = {
                {MainTabActivity.class, "goodSourse"}, {MainTabActivity.class, "truck"}, {MsgListActivity.class, null},
                {MainTabActivity.class, "park"}, {DiscoveryListActivity.class, null}, {GoodsCollectListActivity.class, null},
                {HelpWebActivity.class, null}, {MyAccountNumberActivity.class, null}};
        for (int i = 0; i < expected.length; i++) {
            shadowOf(grid).performItemClick(i);
            Intent started = nextStarted();
            assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
            assertEquals(expected[i][1], started.getStringExtra("type"));
        }
    }

    @Test
    public void homeCancelsSeekingAfterConfirmThenSeeksAgain() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1001");
        CarInfo car = UserService.getCarInfo(RuntimeEnvironment.getApplication());
        // Route and ownership are set before launch, so the screen opens with the cancel row
        // already visible.
        car.setYlSource("福州市");
        car.setYlDest("广州市");
        car.setIsMy("Y");
        UserService.saveCarInfo(RuntimeEnvironment.getApplication(), car);
        CarStatusActivity home = launch(CarStatusActivity.class);
        View root = home.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_rl_cancle_goods).getVisibility());
        click(root, R.id.cs_tv_cancle_goods);
        click(latestPopup().getContentView(), R.id.tv_goods_cancle_yes);
        waitFor("cancelled", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", truck("TK1001").optString("YL_SOURCE"));
        // Cancelling clears both the server record and the locally kept car; the seek row then
        // returns and its button starts SetFromToActivity for a result.
        assertEquals("", UserService.getCarInfo(home).getYlSource());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_rl_goods).getVisibility());
        assertEquals("寻找货源", text(root, R.id.cs_tv_bunding));
        click(root, R.id.cs_tv_bunding);
        assertEquals(SetFromToActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void homeWithoutATruckSeeksByAddingOneAndShowsTheNetworkBanner() throws Exception {
        // This user has no bound truck, so the seek button leads to adding one.
        loggedIn("13800000002");
        CarStatusActivity home = launch(CarStatusActivity.class);
        View root = home.getWindow().getDecorView();
        click(root, R.id.cs_tv_bunding);
        Intent add = nextStarted();
        assertEquals(AddCarNumberActivity.class.getName(), add.getComponent().getClassName());
        // addType is "2" from this screen, while the more menu and the trucks dialog use "1".
        assertEquals("2", add.getStringExtra("addType"));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported disconnected before the connectivity broadcast, so
        // the network banner must appear.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_tv_network).getVisibility());

        // A device without a mobile radio, and a goods push while no truck is bound.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        home.sendBroadcast(new Intent("msgReferch").putExtra("content", "{\"source\":\"厦门\",\"dest\":\"福州\"}"));
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_tv_network).getVisibility());
    }

    @Test
    public void homeAdsPageAndOpenTheirLinks() throws Exception {
        loggedIn("13800000002");
        CarStatusActivity home = launch(CarStatusActivity.class);
        ADImgScroll ads = (ADImgScroll) home.findViewById(R.id.cs_ad_scroll);
        LinearLayout dots = new LinearLayout(home);
        // Two image URLs served by the test server and two links, the second without a scheme.
        ads.setData(home, dots, new String[]{server.url() + "/files/ad1.jpg", server.url() + "/files/ad2.jpg"},
                new String[]{"https://www.example.com/a", "www.example.com/b"});
        ads.initIndicators();
        // One indicator dot is added per image: 2.
        assertEquals(2, dots.getChildCount());
        ads.setCurrentItem(1);
        idle();
        assertEquals(1, ads.getCurIndex());
        // Auto-scroll is stopped so the pages cannot move between the clicks below.
        ads.stopAutoScroll();
        ((View) ads.getAdapter().instantiateItem(ads, 0)).performClick();
        assertEquals("https://www.example.com/a", nextStarted().getDataString());
        ((View) ads.getAdapter().instantiateItem(ads, 1)).performClick();
        assertEquals("http://www.example.com/b", nextStarted().getDataString());
    }

    // ---- MainTabActivity ----

    @Test
    public void fourTabHomeShowsTheGoodsOfItsRouteAndSwitchesTabs() throws Exception {
        loggedIn("13800000001");
        // The route extras become arguments of GoodsSourceFragment, such as fromCode and toName.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("type", "goodSourse")
                .putExtra("codefrom", "350100").putExtra("namefrom", "福州市").putExtra("codeto", "440100").putExtra("nameto", "广州市");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        View root = tabs.getWindow().getDecorView();
        Fragment goods = tabs.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view);
        assertEquals(GoodsSourceFragment.class, goods.getClass());
        assertEquals("350100", goods.getArguments().getString("fromCode"));
        assertEquals("广州市", goods.getArguments().getString("toName"));
        // Each bottom tab replaces what is shown in bottom_tab_ll_view; the class found there is
        // checked after each click.
        click(root, R.id.bottom_tab_ll_truck);
        assertEquals(WorkOrderActivity.class, tabs.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view).getClass());
        click(root, R.id.bottom_tab_ll_park);
        assertEquals(ParkFragment.class, tabs.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view).getClass());
        click(root, R.id.bottom_tab_ll_more);
        assertEquals(MoreSetFragment.class, tabs.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view).getClass());
        // On the more tab the right action icon is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.action_function_iv_right).getVisibility());
    }

    // ---- MainFragmentActivity + MainFragment + CarStatusFragment ----

    @Test
    public void fragmentHomeSetsTheAliasSwitchesPagesAndShowsTheUserAndTruck() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        // The push alias is set to the logged-in user's id, 10001.
        waitFor("push alias", () -> "10001".equals(JPushInterface.getAlias(host)));
        Fragment main = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(MainFragment.class, main.getClass());
        View root = main.getView();
        assertEquals("张师傅", text(root, R.id.user_name));
        assertEquals("闽A66666 [点击修改]", text(root, R.id.number_plates));
        // a truck without GPS shows where the phone is instead
        assertEquals(View.GONE, root.findViewById(R.id.layout_gps_info).getVisibility());
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        // Pages 3 and 1 of the pager; idling lets the pager resume the child fragment of that page
        // before the check.
        pager.setCurrentItem(3);
        idle();
        assertTrue(main.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreSetFragment && f.isResumed()));
        pager.setCurrentItem(1);
        idle();
        assertTrue(main.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GoodsSourceFragment && f.isResumed()));
    }

    @Test
    public void fragmentHomePollsTheGpsStateSuspendsResumesAndReportsAFault() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1001");
        truck("TK1001").getJSONObject("gps").put("deviceStatus", "2");   // low voltage: may be suspended
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.findViewById(R.id.main_fragment);
        // Three state texts come from the truck's gps record; with deviceStatus "2" the first
        // shows low voltage and the suspend button is shown.
        waitFor("GPS state", () -> "弱电欠压".equals(text(root, R.id.car_state1)));
        assertEquals("定位不准确", text(root, R.id.car_state2));
        assertEquals("正常", text(root, R.id.car_state3));
        assertEquals(View.VISIBLE, root.findViewById(R.id.car_button1).getVisibility());

        click(root, R.id.car_button1);
        confirmLatestDialog();
        waitFor("suspended", () -> "停运成功".equals(ShadowToast.getTextOfLatestToast()));
        // Suspending sets OPERATE_STATUS to "0" and also clears YL_SOURCE on the server.
        assertEquals("0", truck("TK1001").optString("OPERATE_STATUS"));
        assertEquals("已停运", text(root, R.id.car_button1));
        assertEquals("", truck("TK1001").optString("YL_SOURCE"));

        // back to normal: the screen offers to resume
        truck("TK1001").getJSONObject("gps").put("deviceStatus", "1");
        // With deviceStatus set back to "1", the test broadcasts "pinpoint" and posts empty
        // message 1 to the fragment's handler, then waits for the state to read normal.
        host.sendBroadcast(new Intent("pinpoint"));
        idle();
        CarStatusFragment status = (CarStatusFragment) ((Fragment) host.getSupportFragmentManager().findFragmentById(R.id.main_fragment))
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof CarStatusFragment).findFirst().get();
        status.handler.sendEmptyMessage(1);
        waitFor("normal", () -> "正常".equals(text(root, R.id.car_state1)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.car_button5).getVisibility());
        click(root, R.id.car_button5);
        confirmLatestDialog();
        // Resuming sets OPERATE_STATUS back to "1".
        waitFor("resumed", () -> "1".equals(truck("TK1001").optString("OPERATE_STATUS")));

        click(root, R.id.car_button2);
        confirmLatestDialog();
        waitFor("fault reported", () -> "已申报".equals(text(root, R.id.car_button2)));
        assertEquals("[\"1\"]", truck("TK1001").optJSONArray("alarms").toString());
    }

    @Test
    public void fragmentHomeSwitchesUnbindsAddsAndCancelsSeeking() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.findViewById(R.id.main_fragment);
        // switch: the bound trucks (asked by uid) in a dialog, then the picked one becomes current
        click(root, R.id.tv_switch_truck);
        pickTruck("闽A12345");
        waitFor("switched", () -> "闽A12345 [点击修改]".equals(text(root, R.id.number_plates)));
        assertEquals("TK1001", UserService.getCarInfo(host).getCarId());
        assertEquals(View.VISIBLE, root.findViewById(R.id.from_to).getVisibility());
        // cancel seeking after confirm
        click(root, R.id.set_load_cancel);
        click(latestPopup().getContentView(), R.id.tv_goods_cancle_yes);
        waitFor("cancelled", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", truck("TK1001").optString("YL_SOURCE"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.set_load).getVisibility());
        // unbind: long press on the plate, the menu, confirm
        root.findViewById(R.id.number_plates).performLongClick();
        click(latestPopup().getContentView(), R.id.lv_delete_car);
        confirmLatestDialog();
        waitFor("unbound", () -> UserService.getCarInfo(host) == null);
        assertEquals(0, truck("TK1001").getJSONArray("bound").length());
        // add: from the trucks dialog
        click(root, R.id.tv_switch_truck);
        // After unbinding, the trucks dialog carries an add-car entry; tapping it swaps the main
        // fragment for the add-car wizard with addType "1".
        waitFor("trucks dialog", () -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_add_car) != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_add_car);
        Fragment wizard = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(AddCarMainFragment.class, wizard.getClass());
        assertEquals("1", wizard.getArguments().getString("addType"));
    }

    @Test
    public void fragmentHostKeepsItsThemeWhenRecreated() throws Exception {
        loggedIn("13800000002");
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // recreate destroys and rebuilds the activity; the private theme field is then read by
        // reflection to check it came back as AppTheme_Default.
        controller.recreate();
        Field theme = BaseFragmentActivity.class.getDeclaredField("theme");
        theme.setAccessible(true);
        assertEquals(R.style.AppTheme_Default, theme.getInt(controller.get()));
    }

    // ---- MoreSetFragment ----

    private static MoreSetFragment moreTab() {
        // type "my" makes MainTabActivity open directly on the more tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("type", "my");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        return (MoreSetFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view);
    }

    @Test
    public void moreSwitchesAddsAndDeletesACar() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        MoreSetFragment more = moreTab();
        View root = more.getView();
        click(root, R.id.layout_bind_switch_car);
        waitFor("cars popup", () -> latestPopup() != null && latestPopup().isShowing());
        ListView cars = (ListView) latestPopup().getContentView().findViewById(R.id.pop_add_car_lv_caritem);
        // User 10001 has two bound trucks; row 1 is TK1002, the car kept above, so it carries the
        // selected mark, and picking row 0 switches to TK1001.
        assertEquals(2, cars.getAdapter().getCount());
        View current = cars.getAdapter().getView(1, null, cars);
        assertEquals(View.VISIBLE, current.findViewById(R.id.add_car_item_iv_selected).getVisibility());
        shadowOf(cars).performItemClick(0);
        waitFor("switched", () -> "TK1001".equals(UserService.getCarInfo(more.getActivity()).getCarId()));
        assertEquals("TK1001", server.data.getJSONObject("current_trucks").optString("10001"));

        // The second opening of the popup offers adding a car, which starts AddCarNumberActivity
        // with addType "1".
        click(root, R.id.layout_bind_switch_car);
        waitFor("cars popup", () -> latestPopup().getContentView().findViewById(R.id.pop_add_car_tv_add_car) != null && latestPopup().isShowing());
        click(latestPopup().getContentView(), R.id.pop_add_car_tv_add_car);
        Intent add = nextStarted();
        assertEquals(AddCarNumberActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("addType"));

        root.findViewById(R.id.layout_my_car).performLongClick();
        click(latestPopup().getContentView(), R.id.lv_delete_car);
        confirmLatestDialog();
        waitFor("deleted", () -> UserService.getCarInfo(more.getActivity()) == null);
        assertEquals(0, truck("TK1001").getJSONArray("bound").length());
    }

    @Test
    public void moreOpensItsRowsAndLogsOut() throws Exception {
        loggedIn("13800000001");
        MoreSetFragment more = moreTab();
        View root = more.getView();
        Object[][] rows = {{R.id.layout_my_account_no, MyAccountNumberActivity.class}, {R.id.layout_my_car, AddCarNumberActivity.class},
                {R.id.layout_goods_collect, GoodsCollectListActivity.class}, {R.id.layout_share, ShareActivity.class},
                {R.id.layout_help, HelpWebActivity.class}};
        // With no car kept, each row starts its own screen, my-car included; once a car is kept,
        // the same row starts CarSettingActivity instead.
        for (Object[] row : rows) {
            click(root, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), startedClass());
        }
        keepCar("TK1002");
        click(root, R.id.layout_my_car);
        assertEquals(CarSettingActivity.class.getName(), startedClass());

        click(root, R.id.layout_server_phone);
        Intent dial = nextStarted();
        // The service-phone row opens the dialer with the number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000012345", dial.getDataString());

        click(root, R.id.layout_check_version);
        waitFor("version checked", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Logging out after the confirm starts LoginActivity and clears the stored user id to an
        // empty string, while the stored phone number stays.
        click(root, R.id.btn_exit);
        confirmLatestDialog();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", UserService.getUser(more.getActivity()).getUserId());
        assertEquals("13800000001", UserService.getUser(more.getActivity()).getTel());
    }

    @Test
    public void helpShowsThePageOfTheServer() throws Exception {
        HelpWebActivity help = launch(HelpWebActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // The help page URL is the server base plus a fixed path and query; the page is then
        // fetched over HTTP, and the "\\A" delimiter reads the whole body as one token.
        assertEquals(server.url() + "/topic/toShowHelp?type=0", url);
        try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, StandardCharsets.UTF_8.name())) {
            assertTrue(page.useDelimiter("\\A").next().contains("司机帮助"));
        }
    }

    // ---- rules and error paths ----

    @Test
    public void moreWithoutANetworkOffersSettingsOrQuit() throws Exception {
        loggedIn("13800000001");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the tab opens, so the more tab shows its dialog while
        // being created; confirming it opens the wireless settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        MoreSetFragment more = moreTab();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        confirmLatestDialog();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void moreOpensAnEmptyCarListWhenTheServerAnswersNoRows() throws Exception {
        loggedIn("13800000002");
        MoreSetFragment more = moreTab();
        click(more.getView(), R.id.layout_bind_switch_car);
        waitFor("cars popup", () -> latestPopup() != null && latestPopup().isShowing());
        ListView cars = (ListView) latestPopup().getContentView().findViewById(R.id.pop_add_car_lv_caritem);
        // The server answers no rows for this user, and the popup shows an empty list rather than
        // failing.
        assertEquals(0, cars.getAdapter().getCount());
    }

    @Test
    public void aSeekingPublishedByAnotherCannotBeCancelledHere() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1001");
        // The seeking is marked as published by user 10003, so the server refuses the cancel and
        // the route stays in the server record, in the locally kept car and on screen.
        truck("TK1001").put("PUB_USER_ID", "10003");
        CarInfo car = UserService.getCarInfo(RuntimeEnvironment.getApplication());
        car.setYlSource("福州市");
        car.setIsMy("Y");
        UserService.saveCarInfo(RuntimeEnvironment.getApplication(), car);
        CarStatusActivity home = launch(CarStatusActivity.class);
        View root = home.getWindow().getDecorView();
        click(root, R.id.cs_tv_cancle_goods);
        click(latestPopup().getContentView(), R.id.tv_goods_cancle_yes);
        waitFor("refused", () -> "取消操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("福州市", truck("TK1001").optString("YL_SOURCE"));
        assertEquals("福州市", UserService.getCarInfo(home).getYlSource());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cs_rl_cancle_goods).getVisibility());
    }

    @Test
    public void aRefusedOutageKeepsTheTruckAsItWas() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1001");
        // deviceStatus "3" with the truck already at OPERATE_STATUS "0": the server refuses the
        // suspension, the button keeps its text and nothing is written to the truck's preferences
        // under condition1.
        truck("TK1001").getJSONObject("gps").put("deviceStatus", "3");
        truck("TK1001").put("OPERATE_STATUS", "0");   // already suspended elsewhere
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.findViewById(R.id.main_fragment);
        waitFor("GPS state", () -> "掉电".equals(text(root, R.id.car_state1)));
        click(root, R.id.car_button1);
        confirmLatestDialog();
        waitFor("refused", () -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("停运", text(root, R.id.car_button1));
        assertEquals("", host.getSharedPreferences("TK1001", Context.MODE_PRIVATE).getString("condition1", ""));
    }
}
