/*
 * Drives the transport-order screens through Robolectric against the shared server data: the
 * two-page orders tab, an order's detail with its accept and reject dialogs, the progress report
 * screen with location, photo and draft, and the finished orders' receipt pictures. Tests start
 * screens through the helpers at the end, which build each activity with the extras its caller
 * would pass. Results are checked both on screen and in the server's transport_orders records,
 * found by orderId.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.activity.MainTabActivity;
import com.dalrera.dt.activity.ReplyOrderActivity;
import com.dalrera.dt.activity.WorkOrderActivity;
import com.dalrera.dt.activity.WorkOrderInfoActivity;
import com.dalrera.dt.activity.WorkOrderReceiptPicActivity;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.fragment.WorkOrderNFrament;
import com.dalrera.dt.fragment.WorkOrderYFrament;
import com.dalrera.dt.service.LocationService;
import com.dalrera.dt.service.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's transport orders: the orders tab, an order's detail, progress reports, receipt photos. */
@RunWith(RobolectricTestRunner.class)
public class TransportOrderJobsTest extends AppTestSupport {

    /**
     * Request path whose call count is read before and after an action, to show that a refresh
     * made exactly one request and an offline start made none.
     */
    private static final String LIST = "/driver/myTransportOrders";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- orders tab ----

    @Test
    public void ordersTabSplitsByStatusFollowsSwipeAndRadioRefreshesAndOpensAnOrder() throws Exception {
        logIn("13800000001");
        MainTabActivity host = ordersTab(false);
        View root = host.getWindow().getDecorView();
        assertEquals("运单", text(root, R.id.action_function_tv_title));
        ListView open = list(host, WorkOrderYFrament.class);
        ListView finished = list(host, WorkOrderNFrament.class);
        // Both pages are waited on together, four open and one finished, so no assertion runs
        // while one page's adapter is still unset.
        waitFor("both pages", () -> orderNos(open).size() == 4 && orderNos(finished).size() == 1);
        assertEquals(Arrays.asList("YD20240502002", "YD20240501001", "YD20240428003", "YD20240426004"), orderNos(open));
        assertEquals(Arrays.asList("YD20240420005"), orderNos(finished));

        ViewPager pager = (ViewPager) root.findViewById(R.id.order_viewpager);
        pager.setCurrentItem(1);
        // Running the main looper lets the pager's posted page change reach the radio group before
        // it is checked. Clicking the first radio then moves the pager straight back to page 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) root.findViewById(R.id.order_radio2)).isChecked());
        click(root, R.id.order_radio1);
        assertEquals(0, pager.getCurrentItem());

        // Moving one open order to status 6 on the server must drop it from the open page after a
        // pull, 4 rows to 3, with exactly one more list call and the list back in its done state.
        server.findBy("transport_orders", "orderId", "O20240426004").put("status", "6");
        long calls = calls(LIST);
        pull(open);
        waitFor("refreshed", () -> calls(LIST) == calls + 1 && orderNos(open).size() == 3
                && ((RefreshListView) open).getState() == RefreshListView.STATE_DONE);

        // Clears earlier starts so that the next started activity read below is the one the row
        // click opens.
        shadowOf(app()).clearNextStartedActivities();
        // The adapter holds one row ahead of the orders, which orderNos skips because it is not a
        // Map, so the click position is the order's index plus one: index 1 gives row 2.
        // getChildAt(row) matches that position only while the list sits at its top.
        int row = orderNos(open).indexOf("YD20240501001") + 1;
        open.performItemClick(open.getChildAt(row), row, row);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(WorkOrderInfoActivity.class.getName(), started.getComponent().getClassName());
        // The detail is keyed by the order's id, not by the number shown in the list.
        assertEquals("O20240501001", started.getStringExtra("id"));
    }

    @Test
    public void offlineTheTabShowsTheOrdersCachedAtTheLastLoad() throws Exception {
        logIn("13800000001");
        ListView loaded = list(ordersTab(false), WorkOrderYFrament.class);
        waitFor("orders", () -> orderNos(loaded).size() == 4);
        // Changes the server after the first load. If the offline tab asked the server, the open
        // page would differ; the unchanged call count shows it did not ask.
        server.data.getJSONArray("transport_orders").getJSONObject(0).put("status", "6");
        long calls = calls(LIST);

        MainTabActivity offline = ordersTab(true);
        assertEquals(Arrays.asList("YD20240502002", "YD20240501001", "YD20240428003", "YD20240426004"),
                orderNos(list(offline, WorkOrderYFrament.class)));
        assertEquals(Arrays.asList("YD20240420005"), orderNos(list(offline, WorkOrderNFrament.class)));
        assertEquals(calls, calls(LIST));
    }

    // ---- order detail ----

    @Test
    public void detailCallsItsContactsAcceptsAndHandsTheReplyBackForItsMessage() throws Exception {
        logIn("13800000001");
        // A message of type 10 for this order is stored first. Its row id is what the detail must
        // hand back as oid when it closes.
        DbMsgService messages = new DbMsgService(app());
        messages.addMsg("10001", "{\"orderId\":\"O20240501001\",\"info\":\"陈经理\",\"tel\":\"13905910001\"}", "10", "2024-05-01 08:00:00");
        String recordId = messages.selectMsgtype("10").get(0).get("_id");
        WorkOrderInfoActivity detail = detail("O20240501001");
        View root = detail.getWindow().getDecorView();
        assertEquals("钢材:", text(root, R.id.orderinfo_cargoName));
        assertEquals("2600元", text(root, R.id.orderinfo_fee));
        // The info list has two rows, and the right header action stays hidden until the order is
        // accepted.
        assertEquals(2, ((ListView) root.findViewById(R.id.orderinfo_list)).getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.action_function_tv_right).getVisibility());

        click(root, R.id.gs_info_tv_phone);
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        // The contacts dialog lists three entries. Choosing the second starts a dial intent, not a
        // call, with that contact's number.
        assertEquals(3, contacts.getListView().getAdapter().getCount());
        shadowOf(contacts).clickOnItem(1);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13905910011", dial.getDataString());

        click(root, R.id.btn_rece);
        // Confirming acceptance sets status 1 on the server. The wait also requires the screen to
        // reload, hiding the accept and reject area and showing the right action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("accepted and shown again", () -> "1".equals(order("O20240501001").optString("status"))
                && root.findViewById(R.id.linear_orderinfo).getVisibility() == View.GONE
                && root.findViewById(R.id.action_function_tv_right).getVisibility() == View.VISIBLE);

        // Back after accepting finishes with RESULT_OK, agree Y and the stored message id, so the
        // caller can tell which message was answered.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("Y", shadowOf(detail).getResultIntent().getStringExtra("agree"));
        assertEquals(recordId, shadowOf(detail).getResultIntent().getStringExtra("oid"));
    }

    @Test
    public void rejectingSendsTheReasonAndLeavesNoAction() throws Exception {
        logIn("13800000001");
        WorkOrderInfoActivity detail = detail("O20240502002");
        View root = detail.getWindow().getDecorView();
        click(root, R.id.btn_reje);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(confirm).getView()).setText("车辆故障");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("rejected and shown again", () -> "2".equals(order("O20240502002").optString("status"))
                && root.findViewById(R.id.linear_orderinfo).getVisibility() == View.GONE);
        assertEquals("车辆故障", order("O20240502002").optString("reason"));
        // After a rejection the right action stays hidden, and back returns agree N instead of Y.
        assertEquals(View.GONE, root.findViewById(R.id.action_function_tv_right).getVisibility());
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("N", shadowOf(detail).getResultIntent().getStringExtra("agree"));
    }

    // ---- progress report ----

    @Test
    public void reportSendsTheStatusNoteLocationAndCameraPhoto() throws Exception {
        // mediaStore maps the camera's output Uri to a file, so the test can write the photo where
        // the app will read it.
        MediaRows scanned = mediaStore();
        ReplyOrderActivity reply = report("O20240428003", 1);
        // Must run right after report, which drains earlier service starts, so the next started
        // service is the one this screen started.
        locate(reply);
        View root = reply.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.reply_ed)).setText("ok货到");
        assertEquals("97", text(root, R.id.reply_tv_count));
        click(root, R.id.reply_order_iv_defaultpic);
        click(latestPopup().getContentView(), R.id.replyorder_pop_takepic);
        ShadowActivity.IntentForResult camera = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra("output");
        // The camera result carries no data intent, so the screen has to read the picture from the
        // output Uri it chose. One thumbnail then appears in the reply area.
        Files.write(scanned.file(output).toPath(), jpeg());
        shadowOf(reply).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.reply)).getChildCount());

        // Sending sets status 4 and adds a report whose title, latitude and address come from the
        // note and the fix given by locate. The picture URL in the report must decode as an image.
        click(root, R.id.reply_btn2);
        waitFor("report sent", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        JSONObject order = order("O20240428003");
        assertEquals("4", order.getString("status"));
        JSONObject sent = order.getJSONArray("reports").getJSONObject(0);
        assertEquals("ok货到", sent.getString("title"));
        assertEquals("26.0745", sent.getString("lat"));
        assertEquals("福建省福州市鼓楼区东街100号", sent.getString("addr"));
        try (InputStream photo = new URL(sent.getJSONArray("pics").getString(0)).openStream()) {
            assertTrue(ImageIO.read(photo).getWidth() > 0);
        }
        // The reply preferences are empty after sending, so no draft outlives a sent report.
        assertTrue(reply.getSharedPreferences("reply", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aNoteTypedBeforeChoosingAPhotoComesBackWithTheScreen() throws Exception {
        ReplyOrderActivity reply = report("O20240428003", 1);
        ((TextView) reply.findViewById(R.id.reply_ed)).setText("已到仓库门口");
        click(reply.getWindow().getDecorView(), R.id.reply_order_iv_defaultpic);
        click(latestPopup().getContentView(), R.id.replyorder_pop_select);
        assertEquals(Intent.ACTION_PICK, shadowOf(reply).getNextStartedActivityForResult().intent.getAction());

        // Leaving for the album saved the typed note, so a new screen for the same order shows it
        // again together with its counter.
        ReplyOrderActivity again = report("O20240428003", 1);
        assertEquals("已到仓库门口", text(again.getWindow().getDecorView(), R.id.reply_ed));
        assertEquals("94", text(again.getWindow().getDecorView(), R.id.reply_tv_count));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leavingTheReportAsksFirstAndDropsItsDraft() throws Exception {
        ReplyOrderActivity reply = report("O20240428003", 1);
        // the leave icon shows against the title bar
        ImageView leave = (ImageView) reply.findViewById(R.id.action_function_iv_right);
        Bitmap icon = ((BitmapDrawable) leave.getDrawable()).getBitmap();
        // Native graphics give the bitmap real pixels. The icon's centre pixel must differ from
        // the title bar colour login_blue.
        assertNotEquals(app().getResources().getColor(R.color.login_blue), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        ((TextView) reply.findViewById(R.id.reply_ed)).setText("已到仓库门口");
        click(reply.getWindow().getDecorView(), R.id.reply_order_iv_defaultpic);
        click(latestPopup().getContentView(), R.id.replyorder_pop_select);
        // Back with a draft shows a confirmation popup instead of finishing. Cancel keeps the
        // screen open; sure finishes it.
        reply.onBackPressed();
        assertFalse(reply.isFinishing());
        assertTrue(latestPopup().isShowing());
        click(latestPopup().getContentView(), R.id.replyorder_cancle);
        assertFalse(reply.isFinishing());
        reply.onBackPressed();
        click(latestPopup().getContentView(), R.id.replyorder_sure);
        assertTrue(reply.isFinishing());
        // A report for another order starts with an empty note.
        assertEquals("", text(report("O20240426004", 1).getWindow().getDecorView(), R.id.reply_ed));
    }

    @Test
    public void aFinishedOrderTakesNoReport() throws Exception {
        // Status 6 is a finished order: the first button only shows a toast, the screen stays open
        // and the server status is unchanged.
        ReplyOrderActivity reply = report("O20240420005", 6);
        click(reply.getWindow().getDecorView(), R.id.reply_btn1);
        waitFor("answer", () -> "运单状态已变更，不能反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reply.isFinishing());
        assertEquals("6", order("O20240420005").optString("status"));
    }

    // ---- receipt photos ----

    @Test
    public void theUnloadedReportsAlbumPhotoIsTheFinishedOrdersReceipt() throws Exception {
        // Status 5 with the fourth button sends an album photo as the order's receipt, stored as
        // picPath1 on the server.
        ReplyOrderActivity reply = report("O20240426004", 5);
        View root = reply.getWindow().getDecorView();
        click(root, R.id.reply_order_iv_defaultpic);
        click(latestPopup().getContentView(), R.id.replyorder_pop_select);
        ShadowActivity.IntentForResult album = shadowOf(reply).getNextStartedActivityForResult();
        File picture = File.createTempFile("album", ".jpg");
        picture.deleteOnExit();
        Files.write(picture.toPath(), jpeg());
        // The album result carries the picture as a file Uri in the data intent, unlike the camera
        // path.
        shadowOf(reply).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(root, R.id.reply_btn4);
        waitFor("report sent", reply::isFinishing);
        String receipt = order("O20240426004").getString("picPath1");

        MainTabActivity host = ordersTab(false);
        ListView finished = list(host, WorkOrderNFrament.class);
        waitFor("finished orders", () -> orderNos(finished).contains("YD20240426004"));
        shadowOf(app()).clearNextStartedActivities();
        int row = orderNos(finished).indexOf("YD20240426004") + 1;
        // A long click, made through the list's own listener, opens the receipt pictures. The row
        // is offset by one, as on the open page.
        finished.getOnItemLongClickListener().onItemLongClick(finished, finished.getChildAt(row), row, row);
        WorkOrderReceiptPicActivity pictures = follow(WorkOrderReceiptPicActivity.class);
        assertEquals("单据图片", text(pictures.getWindow().getDecorView(), R.id.action_function_tv_title));
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.receipt_pager)).getAdapter().getCount());
        // Only the file name after the last slash is looked for in the server log: a path ending
        // in /files/a.jpg gives a.jpg, and a path with no slash is used whole.
        String name = receipt.substring(receipt.lastIndexOf('/') + 1);
        waitFor("picture fetched", () -> server.log.contains("download " + name));
    }

    // ---- helpers ----

    /** The old host on its orders tab, as its grid starts it; "isConnectNetWork" "1" when offline. */
    private static MainTabActivity ordersTab(boolean offline) {
        Intent intent = new Intent(app(), MainTabActivity.class).putExtra("type", "truck");
        if (offline) {
            intent.putExtra("isConnectNetWork", "1");
        }
        MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // Running the main looper after setup lets the tab's posted work finish before callers
        // look up its pages.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static ListView list(MainTabActivity host, Class<? extends Fragment> page) {
        // The orders tab is the fragment in the bottom tab container, and each page is one of its
        // child fragments, found by class. A missing page fails the test with an AssertionError.
        WorkOrderActivity orders = (WorkOrderActivity) host.getSupportFragmentManager().findFragmentById(R.id.bottom_tab_ll_view);
        for (Fragment fragment : orders.getChildFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(R.id.listView_order);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static List<String> orderNos(ListView list) {
        List<String> numbers = new ArrayList<>();
        // A null adapter gives an empty list, so waits on sizes keep polling until the page is
        // filled. Rows that are not Maps are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Map) {
                numbers.add(((Map<String, String>) row).get("orderNo"));
            }
        }
        return numbers;
    }

    private static void pull(ListView list) {
        long time = SystemClock.uptimeMillis();
        // A downward drag: down at y 10, then moves from 30 to 890 every 20 pixels, 44 in all,
        // each timed y ms after the down, then up at 900 one second in.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** The order's detail, started as its list starts it, once the server's answer is shown. */
    private static WorkOrderInfoActivity detail(String orderId) {
        // Status 0 is passed as the list would pass it. The wait compares the title with the order
        // number taken from the server record.
        Intent intent = new Intent(app(), WorkOrderInfoActivity.class).putExtra("id", orderId).putExtra("status", 0);
        WorkOrderInfoActivity detail = Robolectric.buildActivity(WorkOrderInfoActivity.class, intent).setup().get();
        String orderNo = order(orderId).optString("orderNo");
        waitFor("detail", () -> orderNo.equals(text(detail.getWindow().getDecorView(), R.id.action_function_tv_title)));
        return detail;
    }

    /** The report screen as the detail's header button starts it, for carrier 10001. */
    private static ReplyOrderActivity report(String orderId, int status) {
        // Logs in only when no user is kept, so a test can open the report screen twice in a row.
        if (UserService.getUser(app()) == null) {
            logIn("13800000001");
        }
        // Each call removes one started service, and the loop ends when none is left. locate
        // therefore sees only the services this screen starts.
        while (shadowOf(app()).getNextStartedService() != null) {
            // drops the services started before this screen
        }
        Intent intent = new Intent(app(), ReplyOrderActivity.class).putExtra("id", orderId).putExtra("status", status);
        return Robolectric.buildActivity(ReplyOrderActivity.class, intent).setup().get();
    }

    /** Gives the location service the report screen started a fix, as the device would. */
    private static void locate(Activity reply) {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The service is created and started with the intent the screen used. The fix is then
        // passed straight to its location listener, and these coordinates and this address are
        // what the sent report must carry.
        LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(26.0745);
        fix.setLongitude(119.2965);
        fix.setProvince("福建省");
        fix.setCity("福州市");
        fix.setDistrict("鼓楼区");
        fix.setAddress("福建省福州市鼓楼区东街100号");
        fix.setErrorCode(0);
        service.mLocationListener.onLocationChanged(fix);
    }


    /**
     * Reads the live server record, so each call sees the changes the app has made since.
     */
    private static JSONObject order(String orderId) {
        return server.findBy("transport_orders", "orderId", orderId);
    }

}
