/*
 * Robolectric tests that drive the account screens, both the newer activities and the older page
 * inside MainFragmentActivity, through register, password reset, phone, name and address changes,
 * avatar upload and ID verification, against the fake server and helpers of AppTestSupport.
 * Outside apps are played by helpers here: sms broadcasts a built SMS, while takePhoto, pickPhoto
 * and crop answer the activity-for-result that the last click started, so each must run right
 * after that click. Checks look both at the server's rows and at the user that UserService keeps
 * on the device.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrera.comm.Constant;
import com.dalrera.comm.util.SmsReciver;
import com.dalrera.dt.activity.CarStatusActivity;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.MyAccountNumberActivity;
import com.dalrera.dt.activity.NewPassWordActivity;
import com.dalrera.dt.activity.PhoneSettingActivity;
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.activity.RegActivity;
import com.dalrera.dt.activity.ResetPassWordActivity;
import com.dalrera.dt.activity.UserSettingActivity;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens' register, passwords, phone, name, account and photo jobs. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * The code button asks the server for a code and turns into a countdown, and the injected SMS
     * must fill the code box by itself. After registering, the new carrier row holds the MD5 of
     * the password, the device keeps the server's user id, and the register screen finishes.
     */
    @Test
    public void registerWithTheCodeFromTheSmsOpensCarStatus() throws Exception {
        RegActivity reg = launch(RegActivity.class);
        View root = reg.getWindow().getDecorView();
        type(root, R.id.txt_login_code, "13900000009");
        type(root, R.id.txt_reg_name, "赵师傅");
        type(root, R.id.txt_pwd, "abc123");
        type(root, R.id.txt_confirm_pwd, "abc123");
        click(root, R.id.note_verify_this);
        waitFor("SMS code", () -> server.lastCode("13900000009") != null);
        assertTrue(text(root, R.id.note_verify_this).startsWith("重新获取"));
        // The code sits inside surrounding text, so the screen has to pick it out of the message
        // body; the next line checks it did.
        sms("【运宝】您的验证码是" + server.lastCode("13900000009") + "，两分钟内有效。");
        assertEquals(server.lastCode("13900000009"), text(root, R.id.note_verify));
        click(root, R.id.btn_reg);

        CarStatusActivity home = follow(CarStatusActivity.class);
        UserInfo user = home.getIntent().getParcelableExtra("user");
        assertEquals("13900000009", user.getTel());
        JSONObject carrier = server.findBy("carriers", "carrier_phone", "13900000009");
        assertEquals("赵师傅", carrier.getString("carrier_name"));
        // Passwords are stored as Utils.encode of the plain text, a lowercase MD5 hex string.
        assertEquals(Utils.encode("abc123"), carrier.getString("pwd"));
        assertEquals(carrier.getString("user_id"), UserService.getUser(reg).getUserId());
        assertTrue(reg.isFinishing());
    }

    /**
     * A single login call shows that after the reset this device logs in straight away, without
     * the extra SMS step that loginFromAnotherDeviceAfterAResetAsksForAnSmsCodeFirst covers.
     */
    @Test
    public void forgottenPasswordIsResetAfterTheCodeAndLogsIn() throws Exception {
        NewPassWordActivity newPwd = resetPasswordToNewpass1();

        CarStatusActivity home = follow(CarStatusActivity.class);
        assertEquals("10001", ((UserInfo) home.getIntent().getParcelableExtra("user")).getUserId());
        assertEquals(Utils.encode("newpass1"), server.findBy("carriers", "user_id", "10001").getString("pwd"));
        assertEquals(Utils.encode("newpass1"), UserService.getUser(newPwd).getPwd());
        assertEquals(1, calls("/driver/userLogin"));
    }

    /**
     * PhoneSettingActivity gets the current phone through the "content" extra and shows it. Once
     * the code arrives by SMS and a new number is saved, the screen finishes, and both the server
     * row and the local user hold the new number.
     */
    @Test
    public void phoneIsChangedAfterTheCurrentPhonesCode() throws Exception {
        logIn("13800000002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhoneSettingActivity.class)
                .putExtra("type", "user_tel").putExtra("content", "13800000002");
        PhoneSettingActivity setting = Robolectric.buildActivity(PhoneSettingActivity.class, start).setup().get();
        View root = setting.getWindow().getDecorView();
        assertEquals("13800000002", text(root, R.id.tv_old_phone));
        click(root, R.id.btn_alter_verify);
        waitFor("SMS code", () -> server.lastCode("13800000002") != null);
        sms("验证码" + server.lastCode("13800000002"));
        type(root, R.id.ed_alter_phone, "13900000022");
        click(root, R.id.btn_yes);

        waitFor("saved", setting::isFinishing);
        assertEquals("13900000022", server.findBy("carriers", "user_id", "10002").getString("carrier_phone"));
        assertEquals("13900000022", UserService.getUser(setting).getTel());
    }

    /**
     * One account page edits three fields in turn. Each edit screen must finish and the page must
     * show the new value without being reopened, and at the end the server row holds all three
     * values.
     */
    @Test
    public void accountPageEditsNameAddressAndPhoneAndRefreshes() throws Exception {
        logIn("13800000001");
        MyAccountNumberActivity account = launch(MyAccountNumberActivity.class);
        View root = account.getWindow().getDecorView();
        assertEquals("C0001", text(root, R.id.tv_user_code));
        assertEquals("13800000001", text(root, R.id.tv_user_phone));
        assertEquals("张师傅", text(root, R.id.tv_user_names));

        click(root, R.id.layout_user_names);
        UserSettingActivity name = follow(UserSettingActivity.class);
        assertEquals("张师傅", text(name.getWindow().getDecorView(), R.id.setting_edit));
        type(name.getWindow().getDecorView(), R.id.setting_edit, "张大伟");
        click(name.getWindow().getDecorView(), R.id.btn_yes);
        waitFor("name saved", name::isFinishing);
        assertEquals("张大伟", text(root, R.id.tv_user_names));

        click(root, R.id.layout_user_address);
        UserSettingActivity addr = follow(UserSettingActivity.class);
        type(addr.getWindow().getDecorView(), R.id.setting_area, "福建省厦门市思明区");
        click(addr.getWindow().getDecorView(), R.id.btn_yes);
        waitFor("address saved", addr::isFinishing);
        assertEquals("福建省厦门市思明区", text(root, R.id.tv_user_address));

        click(root, R.id.layout_user_phone);
        UserSettingActivity phone = follow(UserSettingActivity.class);
        View form = phone.getWindow().getDecorView();
        assertEquals("13800000001", text(form, R.id.tv_old_phone));
        click(form, R.id.btn_alter_verify);
        waitFor("SMS code", () -> server.lastCode("13800000001") != null);
        // Asked again once the countdown is over: still one receiver for the SMS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        click(form, R.id.btn_alter_verify);
        // The second request must reuse the single SMS receiver rather than register another.
        assertEquals(1, smsReceivers());
        // Two sendMsg calls prove that the second press reached the server.
        waitFor("second SMS code", () -> calls("/driver/sendMsg") == 2);
        sms("验证码" + server.lastCode("13800000001"));
        type(form, R.id.ed_alter_phone, "13900000011");
        click(form, R.id.btn_yes);
        waitFor("phone saved", phone::isFinishing);
        assertEquals("13900000011", text(root, R.id.tv_user_phone));

        JSONObject carrier = server.findBy("carriers", "user_id", "10001");
        assertEquals("张大伟", carrier.getString("carrier_name"));
        assertEquals("福建省厦门市思明区", carrier.getString("id_addr"));
        assertEquals("13900000011", carrier.getString("carrier_phone"));
    }

    /**
     * The gallery path comes first: item 1 of this menu picks a photo, which then goes through
     * crop and upload, and the avatar url on the server row must become non-empty and then be
     * copied into the local user. Item 0 views the avatar, and the download log entry matches the
     * file name after the last slash, so "a/b/c.jpg" gives "c.jpg".
     */
    @Test
    public void avatarIsPickedCroppedUploadedAndViewed() throws Exception {
        logIn("13800000002");
        MyAccountNumberActivity account = launch(MyAccountNumberActivity.class);
        View root = account.getWindow().getDecorView();
        click(root, R.id.user_image);
        menuItem(1);
        pickPhoto(account);
        crop(account);
        waitFor("avatar upload", () -> !server.findBy("carriers", "user_id", "10002").getString("carrier_avatar").isEmpty());
        String avatar = server.findBy("carriers", "user_id", "10002").getString("carrier_avatar");
        waitFor("avatar saved", () -> avatar.equals(UserService.getUser(account).getImg()));

        click(root, R.id.user_image);
        menuItem(0);
        PhotoDisplayActivity photo = follow(PhotoDisplayActivity.class);
        assertEquals(avatar, photo.getIntent().getStringExtra("url"));
        waitFor("photo shown", () -> ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable() != null);
        assertTrue(server.log.contains("download " + avatar.substring(avatar.lastIndexOf('/') + 1)));

        // By camera too, on a device that keeps file:// Uris inside the app: the photo goes to the crop screen as a media row.
        StrictMode.enableDeathOnFileUriExposure();
        // takePhoto writes the JPEG to the file that media maps the requested output Uri to, so
        // media must be set before the camera is asked.
        media = mediaStore();
        click(root, R.id.user_image);
        menuItem(2);
        takePhoto(account);
        crop(account);
        // The second upload is detected by the avatar url changing from the first one.
        waitFor("second avatar upload", () -> !avatar.equals(server.findBy("carriers", "user_id", "10002").getString("carrier_avatar")));
    }

    /**
     * The page first shows the remark of the last verification record. Submitting the name, ID
     * number, address and two camera photos and then confirming makes the server mark the carrier
     * "D" and the page show review in progress. A MSG_AUTH_STATUS broadcast with ispass "Y" then
     * plays the review result, which changes both the status text and the local carrier status.
     */
    @Test
    public void idVerificationShowsTheLastRecordSubmitsAndFollowsTheStatus() throws Exception {
        logIn("13800000003");
        media = mediaStore();
        MyAccountNumberActivity account = launch(MyAccountNumberActivity.class);
        View root = account.getWindow().getDecorView();
        click(root, R.id.my_account_personal);
        waitFor("last record", () -> text(root, R.id.tv_status_desc).contains("行驶证照片不清晰"));

        type(root, R.id.edt_real_name, "王小明");
        type(root, R.id.edt_idcards, "350102198506123417");
        type(root, R.id.edt_user_address, "福建省福州市台江区");
        click(root, R.id.user_front_image);
        menuItem(1);
        takePhoto(account);
        click(root, R.id.user_back_image);
        menuItem(1);
        takePhoto(account);
        click(root, R.id.btn_apply_personal);
        // Taps the positive button of the confirmation dialog that the submit button opens.
        confirm();

        waitFor("under review", () -> text(root, R.id.tv_status_desc).contains("审核中"));
        JSONObject carrier = server.findBy("carriers", "user_id", "10003");
        assertEquals("D", carrier.getString("carrier_status"));
        assertEquals("350102198506123417", carrier.getString("id_no"));
        // Only checks that the front photo went to the server's file store, not its exact name.
        assertTrue(carrier.getString("id_front_pic").contains("/files/"));
        assertEquals("D", UserService.getUser(account).getCarrierStatus());

        account.sendBroadcast(new Intent(Constant.MSG_AUTH_STATUS).putExtra("ispass", "Y").putExtra("remark", ""));
        // Idling the main looper delivers the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("审核已通过", text(root, R.id.tv_status_desc));
        assertEquals("Y", UserService.getUser(account).getCarrierStatus());
    }

    /**
     * The older page lives inside MainFragmentActivity, so its views are found from the host's
     * root once the user image click has opened it. On this page, menu item 2 is the camera, used
     * here with file Uris kept inside the app.
     */
    @Test
    public void olderAccountPageChangesTheAvatarAndShowsIt() throws Exception {
        logIn("13800000002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.getWindow().getDecorView();
        click(root, R.id.user_image);
        waitFor("account page", () -> root.findViewById(R.id.btn_account_accreditation) != null);
        assertEquals("C0002", text(root, R.id.tv_user_code));
        assertEquals("李师傅", text(root, R.id.tv_user_names));
        media = mediaStore();
        StrictMode.enableDeathOnFileUriExposure();
        click(root, R.id.user_image);
        menuItem(2);
        takePhoto(host);
        crop(host);
        waitFor("avatar upload", () -> !UserService.getUser(host).getImg().isEmpty());
        assertEquals(server.findBy("carriers", "user_id", "10002").getString("carrier_avatar"), UserService.getUser(host).getImg());

        click(root, R.id.user_image);
        menuItem(0);
        // The display view is looked up again on each poll because it may not exist yet.
        waitFor("photo shown", () -> root.findViewById(R.id.iv_display) != null
                && ((ImageView) root.findViewById(R.id.iv_display)).getDrawable() != null);
    }

    /**
     * The same verification flow on the older page: after submitting, the page shows the entered
     * name and the review state, and after the pass broadcast the accreditation button shows the
     * pass text and the user flag is hidden.
     */
    @Test
    public void olderIdVerificationIsSubmittedFromTheFormAndFollowsTheStatus() throws Exception {
        logIn("13800000003");
        media = mediaStore();
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.getWindow().getDecorView();
        click(root, R.id.user_image);
        waitFor("last record", () -> root.findViewById(R.id.account_is) != null
                && text(root, R.id.account_is).contains("行驶证照片不清晰"));
        click(root, R.id.btn_account_accreditation);

        type(root, R.id.edt_user_real_name, "王小明");
        type(root, R.id.edt_user_idno, "350102198506123417");
        type(root, R.id.edt_user_addr, "福建省福州市台江区");
        click(root, R.id.iv_account_front_photo);
        menuItem(1);
        takePhoto(host);
        click(root, R.id.iv_account_back_photo);
        menuItem(1);
        takePhoto(host);
        click(root, R.id.btn_apply_accreditation);
        confirm();

        waitFor("under review", () -> root.findViewById(R.id.tv_tip) != null && text(root, R.id.tv_tip).contains("审核中"));
        assertEquals("王小明", text(root, R.id.tv_user_name));
        assertEquals("D", server.findBy("carriers", "user_id", "10003").getString("carrier_status"));
        assertEquals("D", UserService.getUser(host).getCarrierStatus());

        host.sendBroadcast(new Intent(Constant.MSG_AUTH_STATUS).putExtra("ispass", "Y").putExtra("remark", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.accreditation_pass), text(root, R.id.btn_account_accreditation));
        assertEquals(View.GONE, root.findViewById(R.id.tv_user_flag).getVisibility());
    }

    /** The older account page's phone screen for 13800000002, after it asked for a code. */
    private MainFragmentActivity olderPhonePageAfterAskingForACode() throws Exception {
        logIn("13800000002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        View root = host.getWindow().getDecorView();
        click(root, R.id.user_image);
        waitFor("account page", () -> root.findViewById(R.id.layout_user_phone) != null);
        click(root, R.id.layout_user_phone);
        click(root, R.id.btn_alter_verify);
        waitFor("SMS code", () -> server.lastCode("13800000002") != null);
        return host;
    }

    /**
     * Also checks that a one-character name is refused on the device with a toast and never sent:
     * the log holds exactly one editUser call carrying name=, which is the accepted name.
     */
    @Test
    public void olderAccountPageChangesPhoneAndName() throws Exception {
        View root = olderPhonePageAfterAskingForACode().getWindow().getDecorView();
        assertEquals("13800000002", text(root, R.id.ed_old_phone));
        sms("验证码" + server.lastCode("13800000002"));
        type(root, R.id.ed_alter_phone, "13900000022");
        click(root, R.id.btn_alter);
        waitFor("phone saved", () -> root.findViewById(R.id.tv_user_phone) != null && text(root, R.id.tv_user_phone).equals("13900000022"));
        assertEquals("13900000022", server.findBy("carriers", "user_id", "10002").getString("carrier_phone"));

        click(root, R.id.layout_user_names);
        type(root, R.id.setting_name_edit, "李");
        click(root, R.id.setting_y);
        assertEquals("姓名格式有误", ShadowToast.getTextOfLatestToast());
        // \w is ASCII in the test JVM (Android's regex takes Chinese letters as word characters too).
        type(root, R.id.setting_name_edit, "LiMing");
        click(root, R.id.setting_y);
        waitFor("name saved", () -> root.findViewById(R.id.tv_user_names) != null && text(root, R.id.tv_user_names).equals("LiMing"));
        assertEquals("LiMing", server.findBy("carriers", "user_id", "10002").getString("carrier_name"));
        assertEquals(1, server.log.stream().filter(line -> line.startsWith("call /driver/editUser ") && line.contains("name=")).count());
    }

    /**
     * Pressing back during the code countdown returns to the account page, and three more seconds
     * of countdown ticks must run without throwing after the phone form is gone.
     */
    @Test
    public void leavingThePhonePageWithBackDuringTheCountdown() throws Exception {
        MainFragmentActivity host = olderPhonePageAfterAskingForACode();
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(host.getWindow().getDecorView().findViewById(R.id.layout_user_phone));
    }

    /**
     * Mismatched passwords are refused with a toast before any request. After that, the server's
     * refusal for a phone already in use must show in a dialog, the carrier count stays 3 and the
     * screen stays open.
     */
    @Test
    public void registeringATakenPhoneShowsTheServersReasonInTheDialog() throws Exception {
        RegActivity reg = launch(RegActivity.class);
        View root = reg.getWindow().getDecorView();
        type(root, R.id.txt_login_code, "13800000001");
        type(root, R.id.txt_reg_name, "张三");
        type(root, R.id.txt_pwd, "abc123");
        type(root, R.id.txt_confirm_pwd, "abc124");
        click(root, R.id.btn_reg);
        assertEquals("两次输入的密码不同，请重新输入", ShadowToast.getTextOfLatestToast());
        type(root, R.id.txt_confirm_pwd, "abc123");
        click(root, R.id.note_verify_this);
        waitFor("SMS code", () -> server.lastCode("13800000001") != null);
        type(root, R.id.note_verify, server.lastCode("13800000001"));
        click(root, R.id.btn_reg);

        dialogSaying("该手机号已注册");
        assertEquals(3, server.data.getJSONArray("carriers").length());
        assertFalse(reg.isFinishing());
    }

    /**
     * Giving the carrier another device mark makes the login after the reset ask for SMS
     * verification; confirming the dialog opens a popup with its own code and login buttons. After
     * the second login the server row holds this device's UUID, and two login calls have been
     * made.
     */
    @Test
    public void loginFromAnotherDeviceAfterAResetAsksForAnSmsCodeFirst() throws Exception {
        server.findBy("carriers", "user_id", "10001").put("device_mark", "another-phone");
        NewPassWordActivity newPwd = resetPasswordToNewpass1();

        dialogSaying("您在新的设备上登录，请先进行短信验证");
        confirm();
        View popup = latestPopup().getContentView();
        click(popup, R.id.message_get_note_verify);
        waitFor("second SMS code", () -> server.lastCode("13800000001") != null);
        sms("验证码" + server.lastCode("13800000001"));
        click(popup, R.id.message_login);

        CarStatusActivity home = follow(CarStatusActivity.class);
        assertEquals("10001", ((UserInfo) home.getIntent().getParcelableExtra("user")).getUserId());
        assertEquals(Utils.getUUID(newPwd), server.findBy("carriers", "user_id", "10001").getString("device_mark"));
        assertEquals(2, calls("/driver/userLogin"));
    }

    /**
     * Here PhoneSettingActivity starts without the "type" extra. A code that differs from the
     * issued one is refused with a toast and no editUser call is made, so the phone stays the same
     * on the server and on the device.
     */
    @Test
    public void aWrongCodeLeavesThePhoneAsItWas() throws Exception {
        logIn("13800000002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhoneSettingActivity.class).putExtra("content", "13800000002");
        ActivityController<PhoneSettingActivity> screen = Robolectric.buildActivity(PhoneSettingActivity.class, start).setup();
        PhoneSettingActivity setting = screen.get();
        View root = setting.getWindow().getDecorView();
        click(root, R.id.btn_alter_verify);
        waitFor("SMS code", () -> server.lastCode("13800000002") != null);
        // Picks a code that cannot match: "111111" if the server issued "000000", otherwise
        // "000000".
        type(root, R.id.ed_alter_verify, "000000".equals(server.lastCode("13800000002")) ? "111111" : "000000");
        type(root, R.id.ed_alter_phone, "13900000022");
        click(root, R.id.btn_yes);

        waitFor("refusal", () -> "修改失败，验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setting.isFinishing());
        assertEquals(0, calls("/driver/editUser"));
        assertEquals("13800000002", server.findBy("carriers", "user_id", "10002").getString("carrier_phone"));
        assertEquals("13800000002", UserService.getUser(setting).getTel());

        // Asked again once the countdown is over, then left: one receiver for the SMS, and none after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        click(root, R.id.btn_alter_verify);
        assertEquals(1, smsReceivers());
        // Pausing, stopping and destroying the screen must unregister its SMS receiver.
        screen.pause().stop().destroy();
        assertEquals(0, smsReceivers());
    }

    /** A test above keeps file:// Uris inside the app, as a device does for an app that targets Android 7.0 and up. */
    @After
    public void fileUrisMayLeaveAgain() {
        // Death on file Uri exposure is a process-wide StrictMode setting, so it is switched off
        // after every test, whether or not that test turned it on.
        StrictMode.disableDeathOnFileUriExposure();
    }

    // ---- helpers ----

    /** The forgotten-password screens for 13800000001: its SMS code, then "newpass1" twice and log in; returns the new-password screen. */
    static NewPassWordActivity resetPasswordToNewpass1() {
        // Shared by two tests. The login at the end takes whichever path the server decides on, so
        // callers check what follows.
        ResetPassWordActivity reset = launch(ResetPassWordActivity.class);
        View root = reset.getWindow().getDecorView();
        type(root, R.id.txt_reset_password_code, "13800000001");
        click(root, R.id.reset_password_note_verify_this);
        waitFor("SMS code", () -> server.lastCode("13800000001") != null);
        type(root, R.id.reset_password_note_verify, server.lastCode("13800000001"));
        click(root, R.id.btn_reset_password);
        NewPassWordActivity newPwd = follow(NewPassWordActivity.class);
        View form = newPwd.getWindow().getDecorView();
        type(form, R.id.txt_new_password, "newpass1");
        type(form, R.id.txt_sure_new_password, "newpass1");
        click(form, R.id.btn_login);
        return newPwd;
    }

    /** The receivers registered for incoming SMS. */
    static long smsReceivers() {
        // Counts the application's registered receivers whose filter has the SMS action, to check
        // that repeated requests and screen destruction leave no extra receiver.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(SmsReciver.ACTION)).count();
    }

    /**
     * Sets the text directly instead of typing keys; text watchers on the field still run.
     */
    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** An SMS arrives as the phone delivers it: one GSM deliver PDU in UCS-2. */
    static void sms(String body) {
        // UCS-2 text here is UTF-16 big-endian, two bytes per Chinese character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header entry is the body's byte count, written as a single byte, so a body must
        // stay within 255 bytes, about 127 characters.
        int[] head = {0x00, 0x04, 0x08, 0x81, 0x01, 0x96, 0x00, 0x00, 0x00, 0x08, 0x62, 0x10, 0x61, 0x22, 0x00, 0x00, 0x00, text.length};
        for (int b : head) {
            pdu.write(b);
        }
        pdu.write(text, 0, text.length);
        Intent intent = new Intent(SmsReciver.ACTION);
        // The PDU goes into a one-element "pdus" array with format "3gpp", the form the platform's
        // SMS broadcast uses.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling lets the registered receivers handle the broadcast before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps an item of the picture menu that is showing. */
    static void menuItem(int position) {
        // performItemClick gets a freshly built row view so the menu's listener sees a real view
        // at that position.
        ListView menu = (ListView) latestPopup().getContentView().findViewById(R.id.lv_popup_menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Acts as the camera: writes a JPEG to the file named in EXTRA_OUTPUT, and answers OK. */
    private static MediaRows media;

    /**
     * Must run right after the click that asked for the camera. The result has no data Intent
     * because the photo is in the file named by EXTRA_OUTPUT.
     */
    static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(media.file(output).toPath(), jpeg());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Acts as the gallery: answers the pick with a file Uri of a JPEG. */
    static void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        File picture = File.createTempFile("album", ".jpg");
        picture.deleteOnExit();
        Files.write(picture.toPath(), jpeg());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Acts as the crop screen: answers with the cropped picture under "data", as asked by return-data. */
    static void crop(Activity activity) throws Exception {
        // The cropped bitmap is decoded from the same JPEG bytes and passed as a Parcelable extra.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", started.intent.getAction());
        byte[] bytes = jpeg();
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog with the message (a progress dialog may show first). */
    static void dialogSaying(String message) {
        // The instanceof check skips any progress dialog shown first; String.valueOf turns the
        // CharSequence message, or null, into text for the comparison.
        waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
    }

    /** The pages' own loads still on their way are answered within the test that made them. */
    @After
    public void letLateAnswersArrive() {
        // The condition becomes true only after 500 ms of wall-clock time, so waitFor keeps
        // running for at least that long.
        long until = System.currentTimeMillis() + 500;
        waitFor("late answers", () -> System.currentTimeMillis() > until);
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Fails the test if no dialog was shown; idling afterwards runs the button's handler.
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
