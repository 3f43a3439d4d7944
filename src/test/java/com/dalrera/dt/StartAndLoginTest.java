/*
 * Runs the splash screen's version check and the login screen against the test server. Each test
 * checks the next activity started, the popup shown, the request lines in server.log and the user
 * saved through UserService. The server's data is changed before launch to make a newer or
 * mandatory version, a wrong code, or a failed certification. logIn from AppTestSupport provides a
 * logged-in user for the auto-login and second-device cases.
 */
package com.dalrera.dt;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.activity.SpalishActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {

    @Test
    public void startWithoutNewerVersionGoesToLogin() {
        launch(SpalishActivity.class);
        follow(LoginActivity.class);
        // The version request goes out with an empty token, since no user is logged in yet.
        assertTrue(server.log.contains("call yunba.carrier.v1.version.get {method=yunba.carrier.v1.version.get, token=}"));
    }

    @Test
    public void startWithoutNetworkGoesStraightToLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash screen skips the version request entirely, so the log
        // stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(SpalishActivity.class);
        follow(LoginActivity.class);
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void newerVersionPromptsAndLaterGoesToLogin() throws Exception {
        // Raising the served version code makes the splash screen show the update prompt instead
        // of going on to login.
        server.data.getJSONObject("version").put("ver_code", "80").put("vername", "3.1");
        launch(SpalishActivity.class);
        waitFor("update prompt", () -> latestPopup() != null && latestPopup().isShowing());
        View prompt = latestPopup().getContentView();
        assertEquals("立即更新", text(prompt, R.id.base_popupwindow_tv_sure));
        assertTrue(text(prompt, R.id.base_popupwindow_tv_con).contains("最新版本: 3.1"));
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.base_popupwindow_tv_cancle).getVisibility());
        click(prompt, R.id.base_popupwindow_tv_cancle);
        follow(LoginActivity.class);
    }

    @Test
    public void mandatoryUpdateHidesLaterAndDownloadsThePackage() throws Exception {
        // A mandatory update hides the later button. Confirming closes the popup and downloads the
        // package named after the version code.
        server.data.getJSONObject("version").put("ver_code", "80").put("ismandatory", "Y");
        launch(SpalishActivity.class);
        waitFor("update prompt", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.base_popupwindow_tv_cancle).getVisibility());
        click(popup.getContentView(), R.id.base_popupwindow_tv_sure);
        assertFalse(popup.isShowing());
        waitFor("package download", () -> server.log.contains("download ybsj_80.apk"));
        // Saved where no other app can replace it before it is installed.
        waitFor("package saved", () -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "ybsj.apk").length() > 0);
    }

    @Test
    public void invalidPhonesAreRefused() {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // An empty phone is refused with the enter-phone message. The short number "12345" is then
        // refused by both the sign-in and voice buttons.
        click(root, R.id.login_code_button);
        assertEquals("请输入手机号", text(root, R.id.login_error));
        ((TextView) root.findViewById(R.id.login_user_tel)).setText("12345");
        click(root, R.id.login_sign_button);
        assertEquals("输入的手机号码无效，请重新输入", text(root, R.id.login_error));
        click(root, R.id.login_voice_btn);
        assertEquals("输入的手机号码无效，请重新输入", text(root, R.id.login_error));
        // None of the refused attempts reached the server.
        assertTrue(server.log.isEmpty());

        // Both code buttons still answer once the phone is good.
        ((TextView) root.findViewById(R.id.login_user_tel)).setText("13800000001");
        click(root, R.id.login_code_button);
        // With a valid phone, the code button starts exactly one captcha registration call.
        waitFor("captcha", () -> calls("yunba.common.v1.geetest.register") == 1);
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.login_user_tel)).setText("13800000001");
        click(root, R.id.login_code_button);
        waitFor("SMS code", () -> server.lastCode("13800000001") != null);
        ((TextView) root.findViewById(R.id.login_user_code)).setText("000000".equals(server.lastCode("13800000001")) ? "111111" : "000000");
        click(root, R.id.login_sign_button);
        waitFor("error", () -> root.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(root, R.id.login_error));
        // After a wrong code, the server's error text is shown and the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginByCodeSavesTheUserAndOpensMain() {
        logIn("13800000001");
        follow(MainActivity.class);
        UserInfo user = UserService.getUser(RuntimeEnvironment.getApplication());
        assertEquals("10001", user.getUserId());
        assertEquals("张师傅", user.getUserName());
        // The saved user has a non-empty token and validation key after login.
        assertFalse(user.getToken().isEmpty());
        assertFalse(user.getValidateKey().isEmpty());
    }

    @Test
    public void failedCertificationLogsInToTheResultScreen() {
        // This phone's account fails certification, so login opens ResultActivity flagged with
        // isLogin "Y" instead of the main screen.
        logIn("13800000003");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", next.getStringExtra("isLogin"));
    }

    @Test
    public void voiceCodeButtonSendsAVoiceCode() {
        LoginActivity login = launch(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.login_user_tel)).setText("13800000002");
        click(root, R.id.login_voice_btn);
        waitFor("voice code", () -> server.lastCode("13800000002") != null);
        // The server logs the voice code it sent to this phone, and the test matches that line
        // against the last code issued.
        assertTrue(server.log.contains("voice code " + server.lastCode("13800000002") + " to 13800000002"));
    }

    @Test
    public void storedKeyLogsInAutomatically() {
        logIn("13800000001");
        follow(MainActivity.class);
        String token = UserService.getUser(RuntimeEnvironment.getApplication()).getToken();
        LoginActivity again = launch(LoginActivity.class);
        // The focus change starts the automatic login from the stored key. That login closes the
        // screen, opens the main screen and saves a new token.
        again.onWindowFocusChanged(true);
        waitFor("auto-login", again::isFinishing);
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("call yunba.carrier.v1.user.login.auto")));
        follow(MainActivity.class);
        assertFalse(token.equals(UserService.getUser(RuntimeEnvironment.getApplication()).getToken()));
    }

    @Test
    public void loginElsewhereForcesReLogin() {
        logIn("13800000001");
        // The first session is kept so it can be written back after a second login has made its
        // token out of date.
        UserInfo first = UserService.getUser(follow(MainActivity.class));
        logIn("13800000001");
        UserService.saveUserInfo(RuntimeEnvironment.getApplication(), first);
        launch(MainActivity.class);
        // Main, started with the stale token, shows a popup whose text reports a login on another
        // device.
        waitFor("re-login popup", () -> latestPopup() != null && latestPopup().isShowing()
                && text(latestPopup().getContentView(), R.id.base_popupwindow_tv_con).contains("其他设备登录"));
        // Clears the start queue so follow sees only the login screen that the confirmation opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(latestPopup().getContentView(), R.id.base_popupwindow_tv_sure);
        // Confirming clears the stored token before login opens.
        assertEquals("", UserService.getUser(RuntimeEnvironment.getApplication()).getToken());
        follow(LoginActivity.class);
    }

    @Test
    public void customerServiceDialsTheHotline() {
        LoginActivity login = launch(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.login_customer_service);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The customer service link opens the dialer with the hotline number rather than placing a
        // call.
        assertEquals("tel:4001234567", dial.getDataString());
    }
}
