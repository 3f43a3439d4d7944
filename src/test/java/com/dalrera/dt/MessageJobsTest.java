/*
 * Drives the app's push-message path end to end under Robolectric. A payload shaped like the
 * server's is handed to the push agent, and the two services the app starts are then run by hand,
 * in order. The tests check the stored rows, the posted notification and where tapping it leads,
 * the per-user unread count in shared preferences, and the badge on the "my" tab. The message
 * centre is exercised for newest-first order, opening a message, deleting after a confirm popup,
 * pull-to-refresh and clearing the badge. Every test counts on clearMessages having emptied
 * msg_info first.
 */
package com.dalrera.dt;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.activity.MessageListActivity;
import com.dalrera.dt.activity.MessageListDetailActivity;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.activity.WaybillDetailsActivity;
import com.dalrera.dt.db.DBManager;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.service.MsgManageService;
import com.dalrera.dt.service.MyPushIntentService;
import com.dalrera.dt.service.NotificationClickReceiver;
import com.dalrera.dt.service.UserService;
import com.umeng.message.PushAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestSupport {

    /** DBManager is a singleton over one database for the whole run: start each test with no messages. */
    @Before
    public void clearMessages() {
        // Runs before each test, so counts such as 1 and 2 in the assertions are measured from an
        // empty table.
        DBManager.getInstance(app()).delete("delete from msg_info", new Object[0]);
    }

    private static Application app() {
        // The Robolectric application; its shadow queues the activities and services the app
        // starts, which the helpers below read.
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in and opens MainActivity as the login screen does; returns its controller. */
    private static ActivityController<MainActivity> logInToMain(String tel) {
        // Fails the test at once if logging in did not lead to MainActivity. The activity is then
        // built from that same intent, so its extras reach it, and setup runs create, start and
        // resume.
        logIn(tel);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** A push as the server sends it: {type, content, userid}, the content gzipped and Base64-coded. */
    private static void push(int type, String content, String userId) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try block writes the gzip trailer; reading out
        // before that would give a truncated stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(content.getBytes("UTF-8"));
        }
        // Base64.DEFAULT inserts line breaks in longer output, as the server's encoding is
        // expected to match; userid decides which logged-in user the push is for.
        String body = new JSONObject().put("type", type).put("content", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT))
                .put("userid", userId).toString();
        PushAgent.getInstance(app()).deliver(body);
        // The two services are run in this order because each call waits until the app itself has
        // started that service, and run there the first service's work comes before the second's.
        runStartedService(MyPushIntentService.class);
        runStartedService(MsgManageService.class);
    }

    /** Waits for the app to start the service and runs it as Android would. */
    private static void runStartedService(Class<? extends Service> cls) {
        // One-element array: the lambda can only capture effectively final locals, so this is how
        // the predicate hands back the matching intent.
        final Intent[] started = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent next;
            // getNextStartedService removes each intent it returns, so intents for other services
            // are consumed while scanning and will not be seen by a later wait.
            while ((next = shadowOf(app()).getNextStartedService()) != null) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        // create then startCommand(flags 0, startId 1) mirrors onCreate followed by
        // onStartCommand; the service runs on the test thread.
        Robolectric.buildService(cls, started[0]).create().startCommand(0, 1);
    }

    private static Notification notificationSaying(String text) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification in the manager's list is compared, which is why a test that
        // expects a second notification cancels all of them first.
        waitFor("notification " + text, () -> !shadowOf(nm).getAllNotifications().isEmpty()
                && text.equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString()));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent opened(Notification notification) {
        // The intent saved in the notification's PendingIntent, i.e. what tapping it would start
        // or broadcast.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static int unread(String userId) {
        // Unread counter kept per user id; 0 when the key is absent.
        return app().getSharedPreferences("com.weimincarrier.did_read", Context.MODE_PRIVATE).getInt(userId, 0);
    }

    @Test
    public void textPushIsStoredCountedShownOnTheBadgeAndNotified() throws Exception {
        ActivityController<MainActivity> main = logInToMain("13800000001");
        View root = main.get().getWindow().getDecorView();
        // Opens the "my" tab, which holds the my_message_num badge checked below.
        click(root, R.id.button_tab_my);
        push(1, "明天有雨，注意行车安全", "10001");
        Notification notification = notificationSaying("明天有雨，注意行车安全");
        assertEquals(MessageListActivity.class.getName(), opened(notification).getComponent().getClassName());
        waitFor("badge", () -> root.findViewById(R.id.my_message_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(root, R.id.my_message_num));
        List<Map<String, String>> rows = new DbMsgService(app()).queryMsg();
        assertEquals(1, rows.size());
        // The row keeps the push type as a string, "1" here.
        assertEquals("1", rows.get(0).get("type"));

        // userid 10002 differs from the logged-in user 10001: the push must be dropped, which is
        // detected by the app's log line under tag "info", then the row count and unread count
        // both stay at 1.
        push(1, "别人的消息", "10002");
        waitFor("other user's push dropped", () -> ShadowLog.getLogsForTag("info").stream().anyMatch(log -> log.msg.contains("userid不同")));
        assertEquals(1, new DbMsgService(app()).queryMsg().size());
        assertEquals(1, unread("10001"));
    }

    @Test
    public void customerServiceAndOtherPushesAreNotified() throws Exception {
        logInToMain("13800000001");
        // For type 8 the notification shows the "content" field of the JSON, while the type 3 push
        // below is shown as its raw JSON text.
        push(8, "{\"content\":\"您的问题已处理\"}", "10001");
        notificationSaying("您的问题已处理");
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(3, "{\"count\":\"2\"}", "10001");
        notificationSaying("{\"count\":\"2\"}");
        // Both pushes count as unread: 1 + 1 = 2.
        assertEquals(2, unread("10001"));
    }

    @Test
    public void certificationResultSavesTheStatusOpensTheResultAndNotifies() throws Exception {
        logInToMain("13800000002");
        push(4, "{\"ispass\":\"N\",\"reamrk\":\"您所提交的司机认证没有通过审核，原因是照片不清晰\"}", "10002");
        // The notification shows only the closing part of the remark, not the whole sentence, and
        // the same part is passed as the "info" extra.
        Notification notification = notificationSaying("照片不清晰");
        Intent result = opened(notification);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("N", result.getStringExtra("ispass"));
        assertEquals("照片不清晰", result.getStringExtra("info"));
        // The ispass value is also saved on the stored user as its carrier status.
        assertEquals("N", UserService.getUser(app()).getCarrierStatus());
        // Besides posting the notification, the app starts ResultActivity directly.
        Intent broadcastOpened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), broadcastOpened.getComponent().getClassName());
        assertEquals("N", broadcastOpened.getStringExtra("ispass"));
    }

    @Test
    public void waybillPushRefreshesTheListAndOpensTheTripOrTheWaybillTab() throws Exception {
        ActivityController<MainActivity> main = logInToMain("13800000001");
        String listMethod = "yunba.carrier.tms.orders.list.mine.get";
        // calls counts server requests by method name: opening MainActivity loads the waybill list
        // once.
        waitFor("waybill list", () -> calls(listMethod) == 1);
        // openType "1" makes the notification open WaybillDetailsActivity, with tripId, companyId
        // and tripType passed as trip_id, company_id and isb2c.
        push(5, "{\"tripId\":\"T1\",\"companyId\":\"C1\",\"tripType\":\"Y\",\"openType\":\"1\",\"content\":\"您有新的运单，点击查看！\"}", "10001");
        Intent trip = opened(notificationSaying("您有新的运单，点击查看！"));
        assertEquals(WaybillDetailsActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("T1", trip.getStringExtra("trip_id"));
        assertEquals("C1", trip.getStringExtra("company_id"));
        assertEquals("Y", trip.getStringExtra("isb2c"));
        // The waybill push also makes the app reload the list, so the count goes from 1 to 2.
        waitFor("waybill list reloaded", () -> calls(listMethod) == 2);

        View root = main.get().getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        // openType "3" routes the tap through NotificationClickReceiver instead of opening an
        // activity directly.
        push(5, "{\"tripId\":\"T2\",\"companyId\":\"C1\",\"tripType\":\"N\",\"openType\":\"3\",\"content\":\"运单已取消\"}", "10001");
        Notification notification = notificationSaying("运单已取消");
        assertEquals(NotificationClickReceiver.class.getName(), opened(notification).getComponent().getClassName());
        // Clears earlier starts so the wait below can only match the MainActivity brought up by
        // this tap.
        shadowOf(app()).clearNextStartedActivities();
        notification.contentIntent.send();
        // Sending the PendingIntent delivers it to the receiver, which brings up MainActivity and
        // shows the waybill fragment.
        waitFor("MainActivity brought up", () -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        waitFor("waybill tab", () -> main.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.isVisible() && f.getClass().getSimpleName().equals("WaybillFragment")));
    }

    @Test
    public void messageCentreListsNewestFirstOpensDeletesAndClearsTheBadge() throws Exception {
        ActivityController<MainActivity> main = logInToMain("13800000001");
        View root = main.get().getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        push(1, "明天有雨，注意行车安全", "10001");
        notificationSaying("明天有雨，注意行车安全");
        // Without the gap both rows could share one second, and the newest-first order asserted
        // below would not be fixed.
        Thread.sleep(1100); // receive_date is kept to the second
        push(5, "{\"tripId\":\"T1\",\"companyId\":\"C1\",\"tripType\":\"Y\",\"openType\":\"1\",\"content\":\"您有新的运单，点击查看！\"}", "10001");
        waitFor("badge 2", () -> "2".equals(text(root, R.id.my_message_num)));

        click(root, R.id.news_layout);
        // Pausing MainActivity here lets the resume at the end run its badge refresh after the
        // messages have been read and deleted.
        main.pause();
        MessageListActivity centre = follow(MessageListActivity.class);
        ListView list = (ListView) centre.findViewById(R.id.message_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: row 0 is the type 5 waybill push, row 1 the earlier type 1 push, each
        // titled by its type.
        assertEquals("车次消息", text(list.getChildAt(0), R.id.message_title));
        assertEquals("来自客服端的消息", text(list.getChildAt(1), R.id.message_title));

        list.performItemClick(list.getChildAt(0), 0, 0);
        MessageListDetailActivity detail = follow(MessageListDetailActivity.class);
        // The detail shows its own text for a waybill message rather than the pushed content
        // verbatim.
        assertEquals("您有新的运单。", text(detail.getWindow().getDecorView(), R.id.message_info));

        // Long-pressing row 1 picks the older type 1 message; after confirming, only the type 5
        // row is left both in the list and in the table.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals("删除此条消息？", text(latestPopup().getContentView(), R.id.base_popupwindow_tv_con));
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        assertEquals(1, list.getAdapter().getCount());
        List<Map<String, String>> rows = new DbMsgService(app()).queryMsg();
        assertEquals(1, rows.size());
        assertEquals("5", rows.get(0).get("type"));

        click(centre.getWindow().getDecorView(), R.id.action_function_iv_return);
        assertTrue(centre.isFinishing());
        // After the centre closes, resuming MainActivity shows the unread count reset to 0 and the
        // badge hidden.
        main.resume();
        assertEquals(0, unread("10001"));
        assertEquals(View.GONE, root.findViewById(R.id.my_message_num).getVisibility());
    }

    @Test
    public void deletingAMessageKeepsAnotherReceivedInTheSameSecond() throws Exception {
        logInToMain("13800000001");
        // Waits until within the first 200 ms of a second, so both pushes very likely land in the
        // same second; the assertion on receive_date below checks that they did.
        while (System.currentTimeMillis() % 1000 > 200) {
            Thread.sleep(10);
        }
        push(1, "明天有雨，注意行车安全", "10001");
        push(1, "前方施工，请绕行", "10001");
        waitFor("both stored", () -> new DbMsgService(app()).queryMsg().size() == 2);
        List<Map<String, String>> rows = new DbMsgService(app()).queryMsg();
        assertEquals(rows.get(0).get("receive_date"), rows.get(1).get("receive_date"));

        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.message_listview);
        // Deleting one of two rows with the same receive_date must remove exactly one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        assertEquals(1, new DbMsgService(app()).queryMsg().size());
    }

    @Test
    public void pullToRefreshReloadsTheListAndCompletes() throws Exception {
        logInToMain("13800000001");
        MessageListActivity centre = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.message_listview);
        assertEquals(0, list.getAdapter().getCount());
        // Added after the list has loaded, so only a refresh can bring it into the adapter.
        new DbMsgService(app()).addMsg("10001", "新的消息", "1", "2024-05-01 08:00:00");

        View frame = centre.findViewById(R.id.rotate_header_list_view_frame);
        long down = SystemClock.uptimeMillis();
        // Touch sequence on the pull frame: down at y=100, then 50 moves from y=110 to 600 in
        // steps of 10 with event times rising accordingly, then up at y=600, a 500 px pull in all.
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 600; y += 10) {
            frame.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        PtrFrameLayout ptr = (PtrFrameLayout) frame;
        // Done means the new row is listed, refreshing has stopped and the header has closed,
        // leaving the content at top 0.
        waitFor("refresh done and header closed", () -> list.getAdapter().getCount() == 1
                && !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
    }

    @Test
    public void messageQueriesNameTheTablesColumns() {
        DbMsgService service = new DbMsgService(app());
        service.addMsg("10001", "明天有雨", "1", "2024-05-01 08:00:00");
        // queryMsg by user id and selectMsgtype by type each find the one row added above.
        assertEquals(1, service.queryMsg("10001").size());
        assertEquals(1, service.selectMsgtype("1").size());
        // updateInfo matches the row by its text and sets the new date; the row stays unread "N".
        service.updateInfo("明天有雨", "2024-05-02 09:00:00");
        assertEquals("N", service.selectMsgInfo("明天有雨").get(0).get("read"));
        String id = service.queryMsgList("10001").get(0).get("_id");
        // updateMsg, keyed by the _id read above, marks the row "Y" with a note; queryMsgList for
        // the user then stops returning it, while selectMsg by the new date still finds it.
        service.updateMsg(id, "Y", "已处理");
        assertTrue(service.queryMsgList("10001").isEmpty());
        assertEquals("Y", service.selectMsg("2024-05-02 09:00:00").get(0).get("read"));
    }
}
