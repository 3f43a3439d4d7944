/*
 * Robolectric tests that drive the wallet screens as a logged-in carrier and check both the views
 * and the fake server's records. The private helpers chain the navigation: me() opens the user
 * tab, wallet() opens the wallet from it and waits for the balance, and accounts(), transactions()
 * and setPasswordScreen() all start from the wallet. Digits go in through type(), which runs the
 * main looper so the screen reacts before the next step. Payment passwords are compared on the
 * server as the hex MD5 made by md5(), and tests that need an existing password write that digest
 * into the wallet record first.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.activity.ManageCashAccountActivity;
import com.dalrera.dt.activity.PayPasswordActivity;
import com.dalrera.dt.activity.PayPasswordAgainActivity;
import com.dalrera.dt.activity.PayPasswordChangeActivity;
import com.dalrera.dt.activity.RapidWithdrawalResultActivity;
import com.dalrera.dt.activity.SettingActivity;
import com.dalrera.dt.activity.TransactionRecordActivity;
import com.dalrera.dt.activity.TransactionRecordDetailActivity;
import com.dalrera.dt.activity.WeChatInstallationActivity;
import com.dalrera.dt.activity.WeChatOrAliPayBindingActivity;
import com.dalrera.dt.activity.YBWalletActivity;
import com.dalrera.dt.activity.forgetPassWordActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.WXUtil;
import com.dalrera.dt.view.RefreshAnimation;
import com.dalrera.dt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every helper not declared here (mainAs, click, follow, waitFor, text, server, calls,
 * latestPopup, launch) comes from AppTestSupport, and each test reaches its screens through that
 * shared navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTestSupport {

    /**
     * The carrier's phone, used to log in; it is also expected back on the login screen after
     * logout and prefilled on the forgotten-password screen.
     */
    private static final String TEL = "13800000001";

    /** Logged in as the certified carrier, on the "me" tab; returns the main screen's view. */
    private static View me() {
        // The tab switch only matters once the main screen exists, so the root is taken first and
        // returned for later clicks.
        View root = mainAs(TEL).getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        return root;
    }

    /** The wallet opened from the "me" tab, its answer shown. */
    private static View wallet() {
        click(me(), R.id.wallet_layout);
        View wallet = follow(YBWalletActivity.class).getWindow().getDecorView();
        // The wallet's fields fill in after its server answer, so reading any of them before this
        // value shows would race the request.
        waitFor("balance", () -> text(wallet, R.id.wallet_balance).equals("1280.50"));
        return wallet;
    }

    /** The first payment password: while the carrier has none, the wallet's row opens the set step. */
    private static PayPasswordActivity setPasswordScreen() {
        click(wallet(), R.id.pay_password_layout);
        return follow(PayPasswordActivity.class);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, String digits) {
        ((TextView) root(activity).findViewById(R.id.pay_password)).setText(digits);
        // Setting the text alone only queues work on the main thread; idling the looper lets the
        // screen act on the full entry, such as moving on to the next step, before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject serverWallet() {
        // The wallet record is looked up by the carrier's user id, and the tests both seed it and
        // read back what the app wrote.
        return server.findBy("wallets", "user_id", "10001");
    }

    private static String md5(String text) throws Exception {
        // The signum 1 keeps the digest unsigned, and %032x pads to 32 hex digits, so a digest
        // that starts with a zero byte still gives a full 32-character string rather than a
        // shorter one.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    /** Enters the new password twice and reads the result screen, whose return ends the chain. */
    private static RapidWithdrawalResultActivity newPasswordTwice(PayPasswordActivity first, String digits) {
        type(first, digits);
        type(follow(PayPasswordAgainActivity.class), digits);
        RapidWithdrawalResultActivity result = follow(RapidWithdrawalResultActivity.class);
        // Both entries matched, so the result screen reports success; clicking its return button
        // afterwards closes that screen.
        assertEquals("设置成功", text(root(result), R.id.result_text));
        click(root(result), R.id.action_function_iv_return);
        return result;
    }

    @Test
    public void settingsShowTheVersionAndLogoutKeepsOnlyThePhone() throws Exception {
        // The me tab's user answer saves the whole user: it lands (the name changed on the server shows) before the logout.
        View root = mainAs(TEL).getWindow().getDecorView();
        // The name is changed on the server only after login, so seeing it on the me tab proves
        // that tab's own request came back and was applied before the logout.
        server.findBy("carriers", "user_id", "10001").put("carrier_name", "张大伟");
        click(root, R.id.button_tab_my);
        waitFor("the me tab's user answer", () -> text(root, R.id.user_name).equals("张大伟"));
        click(root, R.id.setting_layout);
        SettingActivity setting = follow(SettingActivity.class);
        assertEquals("设置", text(root(setting), R.id.action_function_tv_title));
        assertEquals("V3.0", text(root(setting), R.id.current_verson));
        click(root(setting), R.id.exit_login);
        // Logout asks for confirmation in a popup, and the test presses its confirm button.
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        LoginActivity login = follow(LoginActivity.class);
        UserInfo user = UserService.getUser(login);
        // Logout keeps the phone so it can be shown on the login screen, and it clears the token,
        // user id and validate key to empty strings rather than null.
        assertEquals(TEL, user.getTel());
        assertEquals("", user.getToken());
        assertEquals("", user.getUserId());
        assertEquals("", user.getValidateKey());
        assertEquals(TEL, text(root(login), R.id.login_user_tel));
    }

    @Test
    public void walletShowsTheBalanceAndOpensTheAccountsWithItsAnswer() throws Exception {
        // Seeding a bound Alipay account on the server lets the test check that the accounts
        // screen shows what the wallet's answer passed along, while WeChat, left unbound, still
        // offers binding.
        serverWallet().put("alipay_acc", "zhang@example.com").put("is_ali_bind", "Y");
        click(wallet(), R.id.cash_account_layout);
        View accounts = root(follow(ManageCashAccountActivity.class));
        assertEquals("推荐微信用户使用", text(accounts, R.id.recommend_wechat));
        assertEquals("绑定", text(accounts, R.id.weChat_changeOrBind));
        assertEquals("zhang@example.com", text(accounts, R.id.recommend_alipay));
        assertEquals("已绑定", text(accounts, R.id.aliPay_changeOrBind));
    }

    @Test
    public void setPaymentPassword() throws Exception {
        PayPasswordActivity first = setPasswordScreen();
        assertEquals("设置支付密码", text(root(first), R.id.action_function_tv_title));
        newPasswordTwice(first, "123456");
        // The server stores the digest, not the digits, so the check repeats the same MD5 over the
        // same text.
        assertEquals(md5("123456"), serverWallet().getString("payment_pwd"));
    }

    @Test
    public void differingEntriesAreRefusedAndTheStepStartsAgain() {
        type(setPasswordScreen(), "123456");
        type(follow(PayPasswordAgainActivity.class), "654321");
        // A mismatch is reported only as a toast; the flow goes back to the first entry with type
        // "set", and the password-add call is never made.
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        PayPasswordActivity again = follow(PayPasswordActivity.class);
        assertEquals("set", again.getIntent().getStringExtra("type"));
        assertEquals(0, calls("yunba.carrier.v1.account.password.add"));
    }

    @Test
    public void changePaymentPasswordChecksTheOldOneFirst() throws Exception {
        // With a password already stored, the wallet's row opens the settings screen rather than
        // the set step.
        serverWallet().put("payment_pwd", md5("111111"));
        click(wallet(), R.id.pay_password_layout);
        SettingActivity setting = follow(SettingActivity.class);
        assertEquals("修改支付密码", text(root(setting), R.id.first_layout_text));
        click(root(setting), R.id.first_layout);
        PayPasswordChangeActivity old = follow(PayPasswordChangeActivity.class);
        assertEquals("原支付密码", text(root(old), R.id.action_function_tv_title));
        type(old, "222222");
        waitFor("refusal", () -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password clears the entry field, so the next attempt starts empty.
        assertEquals("", text(root(old), R.id.pay_password));
        type(old, "111111");
        PayPasswordActivity first = follow(PayPasswordActivity.class);
        assertEquals("新支付密码", text(root(first), R.id.action_function_tv_title));
        newPasswordTwice(first, "333333");
        assertEquals(md5("333333"), serverWallet().getString("payment_pwd"));
        // Once the new password is saved, the settings screen it was reached from is finishing
        // too, so the user does not land back on it.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void forgottenPaymentPasswordIsResetWithAnSmsCode() throws Exception {
        serverWallet().put("payment_pwd", md5("111111"));
        click(wallet(), R.id.pay_password_layout);
        SettingActivity setting = follow(SettingActivity.class);
        // On the settings screen reached from the wallet, this button opens the forgotten-password
        // flow rather than logging out.
        click(root(setting), R.id.exit_login);
        forgetPassWordActivity forget = follow(forgetPassWordActivity.class);
        View root = root(forget);
        assertEquals(TEL, text(root, R.id.forget_phone));
        click(root, R.id.get_code_forget);
        waitFor("SMS code", () -> server.lastCode(TEL) != null);
        ((TextView) root.findViewById(R.id.forget_code)).setText("000000".equals(server.lastCode(TEL)) ? "111111" : "000000");
        click(root, R.id.forget_password_sure);
        waitFor("wrong code hint", () -> root.findViewById(R.id.error_hint_code).getVisibility() == View.VISIBLE);
        ((TextView) root.findViewById(R.id.forget_code)).setText(server.lastCode(TEL));
        click(root, R.id.forget_password_sure);
        newPasswordTwice(follow(PayPasswordActivity.class), "444444");
        assertEquals(md5("444444"), serverWallet().getString("payment_pwd"));
        // After a successful reset the server no longer holds a code for the phone, so the same
        // code cannot be used twice.
        assertNull(server.lastCode(TEL));
        assertTrue(forget.isFinishing() && setting.isFinishing());
    }

    /** The transaction list of the wallet, loaded. */
    private static TransactionRecordActivity transactions(int rows) {
        click(wallet(), R.id.transaction_record_layout);
        TransactionRecordActivity records = follow(TransactionRecordActivity.class);
        ListView list = (ListView) root(records).findViewById(R.id.listview);
        // The list counts one item more than the records, so for 4 records it waits for 5; the
        // adapter check comes first because the count means nothing before one is set.
        waitFor("records", () -> list.getAdapter() != null && list.getCount() == rows + 1);
        return records;
    }

    @Test
    public void transactionsListNonZeroRecordsAndOpenTheirDetail() {
        View root = root(transactions(4));
        ListView list = (ListView) root.findViewById(R.id.listview);
        assertEquals("总共4条数据", text(root, R.id.foot_text_all));
        View withdrawal = list.getChildAt(0);
        assertEquals("提现", text(withdrawal, R.id.trade_method));
        assertEquals("-200.00元", text(withdrawal, R.id.trade_type_amount));
        assertEquals("(处理中)", text(withdrawal, R.id.trade_remark));
        // The row at index 2 must not open a detail screen; checking that nothing was started
        // proves it.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        withdrawal.performClick();
        View detail = root(follow(TransactionRecordDetailActivity.class));
        assertEquals("提现", text(detail, R.id.trade_method));
        // The detail screen shows the same method as the row clicked.
        assertEquals("1", text(detail, R.id.trade_num));
    }

    @Test
    public void pullingTheTransactionsDownReloadsThemEvenAfterAFailedFirstLoad() throws Exception {
        View wallet = wallet();
        // The first load is refused: the server doesn't know the token the app sends.
        UserInfo user = UserService.getUser(RuntimeEnvironment.getApplication());
        String token = user.getToken();
        // Storing a token the server does not know makes the first list request fail with the
        // login toast while the screen stays open.
        user.setToken("unknown");
        UserService.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        click(wallet, R.id.transaction_record_layout);
        View root = root(follow(TransactionRecordActivity.class));
        waitFor("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The real token is restored before pulling, so only the refresh, not the first load, can
        // fill the list.
        user.setToken(token);
        UserService.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        RefreshAnimation frame = (RefreshAnimation) root.findViewById(R.id.rotate_header_list_view_frame);
        ListView list = (ListView) root.findViewById(R.id.listview);
        pull(frame);
        // The reload counts as done only when the list holds 4 records plus the extra item, the
        // refresh has ended and the content is back at the top.
        waitFor("reload", () -> list.getCount() == 5 && !frame.isRefreshing() && frame.getContentView().getTop() == 0);
        pull(frame);
        // Three list calls are the refused first load plus one for each pull, so the second pull
        // fetched again rather than reusing the first result.
        waitFor("second reload", () -> calls("yunba.carrier.v1.wallet.transactions.list.get") == 3 && !frame.isRefreshing()
                && list.getCount() == 5);
    }

    /** A finger dragging the frame down from near its top. */
    private static void pull(View frame) {
        // Each event time is the start time plus the finger's y, so the moves run in order: one
        // down at y 100, 25 moves from 120 to 600 in steps of 20, then the up at 600 after 700 ms.
        long time = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void scrollingToTheEndOfTheTransactionsShowsTheTotalAgain() throws Exception {
        JSONArray records = serverWallet().getJSONArray("transactions");
        for (int i = 0; i < 30; i++) {
            // Each copy is rebuilt from the text of record 1, so the 30 new entries are separate
            // objects; with the 4 seeded records the list holds 34.
            records.put(new JSONObject(records.getJSONObject(1).toString()));
        }
        View root = root(transactions(34));
        ListView list = (ListView) root.findViewById(R.id.listview);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the last row does not report a scroll state, so the idle state is passed to
        // the list's listener by hand, as if a scroll had just ended there.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // At the end of the list the loading footer is hidden and the total is shown again,
        // counting all 34 records.
        assertEquals(View.GONE, root.findViewById(R.id.foot_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.foot_text_all).getVisibility());
        assertEquals("总共34条数据", text(root, R.id.foot_text_all));
    }

    /** The withdrawal-account screen, opened from the wallet. */
    private static ManageCashAccountActivity accounts() {
        click(wallet(), R.id.cash_account_layout);
        return follow(ManageCashAccountActivity.class);
    }

    @Test
    public void bindingAlipayReturnsTheAccount() throws Exception {
        ManageCashAccountActivity accounts = accounts();
        click(root(accounts), R.id.aliPay_changeOrBind);
        // The start request is peeked before follow is called, so the test still has it to pair
        // with the result it delivers by hand.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        WeChatOrAliPayBindingActivity binding = follow(WeChatOrAliPayBindingActivity.class);
        ((TextView) root(binding).findViewById(R.id.binding_account)).setText("zhang@example.com");
        click(root(binding), R.id.binding_sure);
        waitFor("binding", binding::isFinishing);
        assertEquals(2001, shadowOf(binding).getResultCode());
        // Robolectric does not pass the binding screen's result back on its own, so it is handed
        // to the accounts screen with the same request and code 2001.
        shadowOf(accounts).receiveResult(request, 2001, shadowOf(binding).getResultIntent());
        assertEquals("zhang@example.com", text(root(accounts), R.id.recommend_alipay));
        assertEquals("已绑定", text(root(accounts), R.id.aliPay_changeOrBind));
        // The binding is checked both on the screen and in the server's wallet record.
        assertEquals("zhang@example.com", serverWallet().getString("alipay_acc"));
        assertEquals("Y", serverWallet().getString("is_ali_bind"));
    }

    @Test
    public void bindingWeChatWithoutWeChatLeadsToItsInstallation() {
        click(root(accounts()), R.id.weChat_changeOrBind);
        // No WeChat app exists in the test environment, so binding first shows a popup, and
        // confirming it opens the install screen.
        assertEquals("您的手机还未安装微信，请先安装微信", text(latestPopup().getContentView(), R.id.base_popupwindow_tv_con));
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        follow(WeChatInstallationActivity.class);
    }

    @Test
    public void weChatSignInAnswerIsBroadcastAndItsUnionidBound() throws Exception {
        // WeChat's answer to the sign-in: no receiver is registered yet, so nothing asks WeChat's host.
        WXEntryActivity entry = launch(WXEntryActivity.class);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "auth-code-1";
        entry.onResp(answer);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the one made by this answer, and it carries the auth code
        // unchanged.
        Intent signedIn = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.weixing.jyt.bangding", signedIn.getAction());
        assertEquals("auth-code-1", signedIn.getStringExtra("code"));
        assertTrue(entry.isFinishing());
        // The unionid that WeChat's host answers for that code is then bound by WXUtil.
        ManageCashAccountActivity accounts = accounts();
        // The WXUtil instance is private to the accounts screen, so reflection fetches it and
        // calls its private wxBinding with a unionid directly, skipping the exchange with WeChat's
        // host.
        Field util = ManageCashAccountActivity.class.getDeclaredField("wxUtil");
        util.setAccessible(true);
        Method bind = WXUtil.class.getDeclaredMethod("wxBinding", String.class);
        bind.setAccessible(true);
        bind.invoke(util.get(accounts), "union-1");
        // The binding is done only once the unionid shows on the screen; the server's wallet is
        // checked after that.
        waitFor("bound", () -> text(root(accounts), R.id.recommend_wechat).equals("union-1"));
        assertEquals("已绑定", text(root(accounts), R.id.weChat_changeOrBind));
        assertEquals("Y", serverWallet().getString("is_wx_bind"));
    }
}
