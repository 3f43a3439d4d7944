/*
 * Robolectric tests run the app's push and message handling from end to end. A custom push is
 * delivered, the service it starts is built and run by hand, and the tests then check the stored
 * row and the notification, broadcasts, dialogs and server records that follow. Each helper polls
 * with waitFor, because the service, reply and crash paths finish on other threads, so every check
 * waits for a visible effect instead of a fixed delay. The message table is emptied before each
 * test, so row counts and index 0 refer only to that test's messages. The crash tests run a
 * failure through the installed default handler and then read the report or log file it leaves.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.dalrera.comm.handler.ExceptionHandler;
import com.dalrera.comm.view.RefreshListView;
import com.dalrera.dt.activity.MsgListActivity;
import com.dalrera.dt.activity.MsgListInfoActivity;
import com.dalrera.dt.base.FleetBroadcastReceiver;
import com.dalrera.dt.base.MsgManageService;
import com.dalrera.dt.db.DBManager;
import com.dalrera.dt.db.DbMsgService;
import com.dalrera.dt.service.UserService;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 20: the older version's JPush messages, message list, fleet and order replies, crash report. */
@RunWith(RobolectricTestRunner.class)
public class OldMessageJobsTest extends AppTestSupport {

    /**
     * The push tests and the list tests share this payload, so the dialog text built from info and
     * the team_invitations lookup by inviter F001 agree across tests.
     */
    private static final String INVITATION = "{\"inviter\":\"F001\",\"info\":\"厦门顺达车队邀请您加入车队\",\"tel\":\"13905910001\"}";
    /**
     * The server's transport_orders record is found by orderId, and the accept dialog's text is
     * built from info and tel.
     */
    private static final String ORDER = "{\"orderId\":\"O20240501001\",\"info\":\"厦门钢材运单\",\"tel\":\"13905910001\"}";

    /** DBManager keeps one database for the run: start each test with no messages. */
    @Before
    public void clearMessages() {
        // The statement has no placeholders, so the bind array is empty.
        DBManager.getInstance(app()).delete("delete from msg_info", new Object[0]);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logged in by phone and code; the main screen the login opens is left unopened. */
    private static void loggedIn(String tel) {
        logIn(tel);
        // Dropping the activity the login started means later checks of started activities see
        // only what the test itself triggers.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The crash handler the app's start installs (AppTestSupport makes it again for each test's start). */
    private static Thread.UncaughtExceptionHandler crashHandler() {
        // The check runs before the handler is returned, so a crash test fails at once if the
        // app's start did not install ExceptionHandler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    private static List<Map<String, String>> stored() {
        // Rows come back as maps keyed by column name, and while only one message is stored,
        // get(0) is that message.
        return new DbMsgService(app()).queryMsg();
    }

    /** A custom JPush message {type, content} as the server sends it (content URL-encoded), handled as Android runs the service it starts. */
    private static void push(String type, String content) throws Exception {
        // The count is taken before delivery, so the final wait needs exactly one new row rather
        // than any stored row.
        int before = stored().size();
        // Content is URL-encoded inside the JSON, and the first test's check on resultContent
        // shows that the stored text is decoded again.
        JPushInterface.deliverMessage(app(), new JSONObject().put("type", type).put("content", URLEncoder.encode(content, "UTF-8")).toString());
        // The lambda cannot assign a captured local, so the matching intent is passed out through
        // a one-element array.
        final Intent[] started = new Intent[1];
        waitFor("start of MsgManageService", () -> {
            // The loop drains the queue of started services and skips other components; if the
            // queue empties with no match it returns false, and waitFor polls again.
            while ((started[0] = shadowOf(app()).getNextStartedService()) != null) {
                if (started[0].getComponent() != null && MsgManageService.class.getName().equals(started[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // Robolectric records started services but does not run them, so the service is built from
        // the captured intent and its start command is sent with flags 0 and start id 1.
        Robolectric.buildService(MsgManageService.class, started[0]).create().startCommand(0, 1);
        // The row is written after the start command returns, so the test waits for the count to
        // grow by one.
        waitFor("message stored", () -> stored().size() == before + 1);
    }

    private static Notification notificationSaying(String text) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first entry of getAllNotifications is compared, so the wanted notification must
        // be the one listed first.
        waitFor("notification " + text, () -> !shadowOf(nm).getAllNotifications().isEmpty()
                && text.equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString()));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    private static Intent broadcast(String action) {
        // Broadcasts stay recorded until they are cleared, and findFirst returns the earliest
        // match, so a test that expects a second broadcast with the same action must clear the
        // list first.
        waitFor("broadcast " + action, () -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
    }

    private static AlertDialog dialogSaying(String message) {
        // String.valueOf turns a missing message into the text null, which then fails to match
        // instead of throwing, and only the latest dialog is examined.
        waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicking the button view runs the dialog's own listener, as a tap would.
        dialog.getButton(button).performClick();
    }

    private static MsgListActivity messages() {
        // Messages are listed for the uid extra, so rows added for other uids stay hidden, as the
        // first list test shows.
        return Robolectric.buildActivity(MsgListActivity.class, new Intent(app(), MsgListActivity.class).putExtra("uid", "10001")).setup().get();
    }

    private static JSONObject invitation(String inviter) {
        // The tests read status and reason from the team_invitations record whose inviter matches.
        return server.findBy("team_invitations", "inviter", inviter);
    }

    // ---- JPush delivery ----

    @Test
    public void jpushMessageIsStoredBroadcastNotifiedAndItsNotificationOpensTheMessages() throws Exception {
        loggedIn("13800000002");
        push("5", "{\"ispass\":\"Y\",\"remark\":\"\"}");
        assertEquals("5", stored().get(0).get("type"));
        assertEquals("{\"ispass\":\"Y\",\"remark\":\"\"}", stored().get(0).get("resultContent"));
        // After storing the message the service's thread saves the status, broadcasts it and notifies last.
        Notification shown = notificationSaying("您的认证信息已通过审核。");
        assertEquals("Y", UserService.getUser(app()).getCarrierStatus());
        assertEquals("Y", broadcast("com.dalrera.dt.fragment.MyAccountNumberFragment.change_status").getStringExtra("ispass"));
        // getSavedIntent unwraps the PendingIntent into the intent it would start, so its target
        // and extras are checked without sending it.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MsgListActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("5", opens.getStringExtra("type"));

        // The first delivery, with false, is awaited only as a second stored row; the same alert
        // sent again with true must lead to MsgListActivity starting, which follow checks.
        JPushInterface.deliverNotification(app(), 7, "今晚高速封闭", false);
        waitFor("alert stored", () -> stored().size() == 2);
        JPushInterface.deliverNotification(app(), 7, "今晚高速封闭", true);
        follow(MsgListActivity.class);
    }

    @Test
    public void goodsReplacedAndTruckUnboundPushesTellTheOldScreens() throws Exception {
        loggedIn("13800000001");
        push("2", "{\"truck\":\"闽D12345\",\"truckColor\":\"黄\",\"source\":\"厦门\",\"dest\":\"福州\"}");
        notificationSaying("您的车牌号为[闽D12345(黄)]发布的求货信息已被替换，点击查看详细信息。");
        assertTrue(broadcast("msgManage").getStringExtra("goodsMsg").contains("闽D12345"));
        assertTrue(broadcast("msgReferch").getStringExtra("content").contains("福州"));
        // The goods push left its own msgManage broadcast behind, and without clearing it,
        // findFirst would return that one instead of the unbind broadcast.
        shadowOf(app()).clearBroadcastIntents();
        push("4", "{\"truckId\":\"TR9\"}");
        notificationSaying("您有车辆已经解绑");
        assertEquals("TR9", broadcast("msgManage").getStringExtra("truckId"));
    }

    // ---- Messages ----

    @Test
    public void messageListShowsTheStoredMessagesRefreshesAndOpensOneMarkingItRead() throws Exception {
        loggedIn("13800000001");
        DbMsgService db = new DbMsgService(app());
        db.addMsg("10001", "明天有雨，注意行车安全", "1", "2024-05-01 08:00:00");
        // This row belongs to another uid, so the count of 1 shows that the list filters by the
        // uid extra.
        db.addMsg("10002", "别人的消息", "1", "2024-05-01 09:00:00");
        MsgListActivity list = messages();
        RefreshListView view = (RefreshListView) list.findViewById(R.id.listView);
        // The refresh list's adapter also counts its header and footer views, so both are
        // subtracted to leave only message rows.
        assertEquals(1, view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());

        // The invitation is added after the list has loaded, so only a refresh can show it.
        db.addMsg("10001", INVITATION, "8", "2024-05-02 08:00:00");
        long down = SystemClock.uptimeMillis();
        // A pull-to-refresh gesture: the finger goes down near the top, makes 45 moves in 20-pixel
        // steps from y 20 to y 900, and lifts at 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 900; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        waitFor("refreshed", () -> view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 2);
        assertEquals(RefreshListView.STATE_DONE, view.getState());
        // The first message row sits just after the headers, and the later-dated invitation is
        // shown there, so newer rows come first.
        int first = view.getHeaderViewsCount();
        assertEquals("车队邀请", text(view.getAdapter().getView(first, null, view), R.id.tv_msg_item_sender));
        assertEquals("厦门顺达车队邀请您加入车队", text(view.getAdapter().getView(first, null, view), R.id.tv_msg_item_con));

        // The row at first + 1 is the earlier weather message, and opening it must also mark it
        // read.
        view.performItemClick(null, first + 1, 0);
        MsgListInfoActivity info = follow(MsgListInfoActivity.class);
        assertEquals("明天有雨，注意行车安全", text(info.getWindow().getDecorView(), R.id.tv_msg_info));
        assertEquals("2024-05-01 08:00:00", text(info.getWindow().getDecorView(), R.id.tv_msg_info_receive_date));
        // selectMsg finds a row by its receive-date string, which serves here as the row's key.
        assertEquals("Y", db.selectMsg("2024-05-01 08:00:00").get(0).get("read"));
    }

    @Test
    public void fleetInvitationNotificationOpensItsReplyDialogAndRejectsWithAReason() throws Exception {
        loggedIn("13800000001");
        push("8", INVITATION);
        // The list screen is opened with the notification's own intent, and its extras make the
        // list show the reply dialog without any tap.
        Intent opens = shadowOf(notificationSaying("你有邀请信息").contentIntent).getSavedIntent();
        Robolectric.buildActivity(MsgListActivity.class, opens).setup();
        AlertDialog dialog = dialogSaying("是否接受车队邀请\n厦门顺达车队邀请您加入车队");
        ((EditText) shadowOf(dialog).getView()).setText("已有固定车队");
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The stored row's remark becomes N once the rejection has been sent.
        waitFor("reply stored", () -> "N".equals(stored().get(0).get("remark")));
        // Rejection leaves status 2 and the given reason on the invitation, and the carrier's team
        // stays empty.
        assertEquals("2", invitation("F001").optString("status"));
        assertEquals("已有固定车队", invitation("F001").optString("reason"));
        assertEquals("", server.findBy("carriers", "user_id", "10001").optString("team"));
    }

    @Test
    public void transportOrderFromTheListIsAcceptedAndARepliedOneIsRefused() throws Exception {
        loggedIn("13800000001");
        DbMsgService db = new DbMsgService(app());
        db.addMsg("10001", ORDER, "10", "2024-05-02 08:00:00");
        MsgListActivity list = messages();
        ListView view = (ListView) list.findViewById(R.id.listView);
        // The first message row sits at the header count, just like the refresh list above.
        view.performItemClick(null, view.getHeaderViewsCount(), 0);
        press(dialogSaying("是否接受运单任务\n发布人：厦门钢材运单\n联系电话：13905910001"), DialogInterface.BUTTON_POSITIVE);
        // After acceptance the row's remark becomes Y, and the server's order moves to status 1.
        waitFor("accepted", () -> "Y".equals(db.selectMsg("2024-05-02 08:00:00").get(0).get("remark")));
        assertEquals("1", server.findBy("transport_orders", "orderId", "O20240501001").optString("status"));

        // A second message for the same order, stored under a new date, is replied to again; the
        // server refuses, the refusal is shown as a toast, and the new row's remark stays null.
        db.addMsg("10001", ORDER, "10", "2024-05-03 08:00:00");
        ListView again = (ListView) messages().findViewById(R.id.listView);
        again.performItemClick(null, again.getHeaderViewsCount(), 0);
        press(dialogSaying("是否接受运单任务\n发布人：厦门钢材运单\n联系电话：13905910001"), DialogInterface.BUTTON_POSITIVE);
        waitFor("refusal shown", () -> "该运单已回复".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(db.selectMsg("2024-05-03 08:00:00").get(0).get("remark"));
    }

    // ---- The same reply from an older fragment screen ----

    @Test
    public void fleetInvitationPushedWhileAnOldScreenIsOpenIsAcceptedThere() throws Exception {
        loggedIn("13800000001");
        // BaseFragmentActivity's own receiver, as its onResume registers it; its screens' Baidu
        // statistics threads crash under Robolectric, so a plain screen hosts the dialog
        Activity screen = Robolectric.buildActivity(MsgListInfoActivity.class).setup().get();
        // The receiver is handed the open screen as its context, so the dialog it shows has an
        // activity window to attach to.
        FleetBroadcastReceiver receiver = new FleetBroadcastReceiver();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.onReceive(screen, intent);
            }
        }, new IntentFilter("fleetorder"));
        // This invitation carries no tel, and the dialog text is built from info alone.
        push("8", "{\"inviter\":\"F002\",\"info\":\"泉州安运车队邀请您加入车队\"}");
        press(dialogSaying("是否接受车队邀请\n泉州安运车队邀请您加入车队"), DialogInterface.BUTTON_POSITIVE);
        // Accepting sets the carrier's team to the inviter and the invitation's status to 1, and
        // after that the stored row's remark becomes Y.
        waitFor("joined", () -> "F002".equals(server.findBy("carriers", "user_id", "10001").optString("team")));
        assertEquals("1", invitation("F002").optString("status"));
        waitFor("reply stored", () -> "Y".equals(stored().get(0).get("remark")));
        assertEquals("已加入车队", ShadowToast.getTextOfLatestToast());
    }

    // ---- Crash report ----

    /** A thread crashes with this message under the app's crash handler; returns the report the server got of it. */
    private static JSONObject reportOfACrash(String message) throws Exception {
        // The handler check runs before the crash, so the new thread's uncaught exception reaches
        // ExceptionHandler.
        crashHandler();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        crashing.start();
        // The join is capped at 15 seconds, so a handler that hangs cannot stall the suite, and
        // the server's records are read afterwards.
        crashing.join(15000);
        JSONArray reports = server.data.getJSONArray("error_reports");
        JSONObject report = null;
        // Every report is scanned and the last one whose text contains the message is kept, so
        // reports from other crashes do not match.
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("e").contains(message)) {
                report = reports.getJSONObject(i);
            }
        }
        assertNotNull(report);
        return report;
    }

    @Test
    public void aCrashIsReportedToTheServer() throws Exception {
        loggedIn("13800000001");
        JSONObject report = reportOfACrash("车辆数据异常");
        // A logged-in crash is reported under the user's uid, and the report text includes the app
        // version section.
        assertEquals("10001", report.getString("uid"));
        assertTrue(report.getString("e").contains("应用版本"));
    }

    @Test
    public void aCrashBeforeAnyLoginIsReportedWithoutAUser() throws Exception {
        // With no login, the report still arrives, with an empty uid.
        assertEquals("", reportOfACrash("启动异常").getString("uid"));
    }

    @Test
    public void anOfflineCrashIsWrittenToItsLogAndOffersRestartOrQuit() throws Exception {
        loggedIn("13800000001");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline, so the crash must go to a log file and
        // a dialog instead of a report.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The handler is called directly on the test thread, so the dialog can be shown and found
        // without a thread actually dying.
        crashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("离线异常"));
        AlertDialog dialog = dialogSaying("很抱歉,程序出现异常,即将重新启动应用。");
        assertEquals("重新启动", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The offline log goes under the external storage directory, in test, and the check
        // expects exactly one file there, holding the crash message.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "test").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("离线异常"));
    }
}
