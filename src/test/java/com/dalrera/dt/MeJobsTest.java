/*
 * Robolectric tests of the "me" tab and carrier certification: the profile refresh, menu routing
 * by certification status, the two-step certification with photos and a draft, the result screen,
 * and the result broadcast. Screens are reached by clicks and then picked up with follow, open or
 * nextStarted from the application's queue of started activities. takePhoto and pickPhoto play the
 * camera and the gallery by answering the activity's pending start-for-result, and allowCamera
 * must run before takePhoto because it sets the media rows takePhoto writes into. Step one's
 * fields are kept in a JSON draft per user in the DRAFT preferences, read by draft() and
 * waitForDraft() and written by saveDraft().
 */
package com.dalrera.dt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrera.dt.activity.CarAuthenticationActivity;
import com.dalrera.dt.activity.CarrierAuthenticationActivity;
import com.dalrera.dt.activity.LoginActivity;
import com.dalrera.dt.activity.MainActivity;
import com.dalrera.dt.activity.MessageListActivity;
import com.dalrera.dt.activity.ResultActivity;
import com.dalrera.dt.activity.SettingActivity;
import com.dalrera.dt.activity.YBWalletActivity;
import com.dalrera.dt.common.Constant;
import com.dalrera.dt.http.DefaultHttpUtils;
import com.dalrera.dt.pojo.UserInfo;
import com.dalrera.dt.service.UserService;
import com.dalrera.dt.utils.JsonUtil;
import com.dalrera.dt.utils.MapUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends AppTestSupport {

    /**
     * Name of the preferences file holding the certification draft; each entry is keyed by user id
     * and holds a JSON map of step-one fields and photo URLs.
     */
    private static final String DRAFT = "com.dalrera.dt.hzService.personalauth";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar is decoded as on a device
    public void meTabRefreshesTheProfileAndShowsBalanceAndUnreadCount() throws Exception {
        MainActivity main = mainAs("13800000001");
        // The picture is uploaded through the app's own client so the server holds it and can
        // serve it back.
        String avatar = upload(main);
        server.findBy("carriers", "user_id", "10001").put("carrier_name", "张大伟").put("carrier_avatar", avatar);
        // Three unread messages are stored for user 10001 in the read-count preferences, and the
        // tab shows that count.
        main.getSharedPreferences("com.weimincarrier.did_read", Context.MODE_PRIVATE).edit().putInt("10001", 3).commit();
        View root = main.getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        waitFor("profile", () -> text(root, R.id.user_name).equals("张大伟"));
        waitFor("balance", () -> text(root, R.id.user_money).equals("1280.50"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.wallet_mohe_layout).getVisibility());
        // Badges are compared by the resource id their drawable was created from, which tells the
        // certified and uncertified icons apart.
        assertEquals(R.mipmap.me_me_badge_generalcertification, imageRes(root, R.id.user_authentication_state));
        assertEquals(R.mipmap.me_me_badge_vipgeneralcertification, imageRes(root, R.id.user_vip_authentication_state));
        assertEquals("3", text(root, R.id.my_message_num));
        // The avatar's file name is the part of the URL after the last '/', so a URL ending in
        // "/img/a.jpg" looks for "download a.jpg" in the server log.
        waitFor("avatar download", () -> server.log.contains("download " + avatar.substring(avatar.lastIndexOf('/') + 1)));
        assertEquals(avatar, UserService.getUser(main).getImg());
        // The avatar counts as shown once the view holds a decoded bitmap not made from the
        // default avatar resource.
        waitFor("avatar shown", () -> ((ImageView) root.findViewById(R.id.user_head)).getDrawable() instanceof BitmapDrawable
                && imageRes(root, R.id.user_head) != R.mipmap.icon_avatar);

        // Shown again, the tab asks again.
        server.findBy("carriers", "user_id", "10001").put("carrier_name", "张三");
        // Leaving the tab and coming back sends a new profile request, so the changed name
        // appears.
        click(root, R.id.button_tab_waybill);
        click(root, R.id.button_tab_my);
        waitFor("profile again", () -> text(root, R.id.user_name).equals("张三"));
    }

    @Test
    public void meRowsOfACertifiedCarrier() {
        MainActivity main = mainAs("13800000001");
        View root = main.getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        click(root, R.id.wallet_layout);
        assertEquals(YBWalletActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(root, R.id.authentication_layout);
        // For a certified carrier the certification row starts nothing.
        assertNull(nextStarted());
        click(root, R.id.news_layout);
        assertEquals(MessageListActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(root, R.id.setting_layout);
        Intent setting = nextStarted();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // The settings screen gets its title through an extra.
        assertEquals("设置", setting.getStringExtra("title"));
        click(root, R.id.customer_service_layout);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void anUncertifiedCarrierIsPromptedAndSentToCertification() throws Exception {
        MainActivity main = mainAs("13800000002");
        // Window focus is what shows the certification prompt for this uncertified carrier; the
        // test closes it first.
        main.onWindowFocusChanged(true);
        click(latestPopup().getContentView(), R.id.judge_close);
        View root = main.getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        // The wallet extras are hidden for an uncertified carrier.
        assertEquals(View.GONE, root.findViewById(R.id.wallet_mohe_layout).getVisibility());
        assertEquals(R.mipmap.me_me_badge_generalcertification2, imageRes(root, R.id.user_authentication_state));
        click(root, R.id.wallet_layout);
        // Tapping the wallet shows the same prompt, and confirming it opens certification instead
        // of the wallet.
        click(latestPopup().getContentView(), R.id.judge_determine);
        assertEquals(CarrierAuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(root, R.id.authentication_layout);
        assertEquals(CarrierAuthenticationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCarrierUnderReviewIsShownTheResult() throws Exception {
        // Submitted on another device.
        server.findBy("carriers", "user_id", "10002").put("carrier_status", "D");
        MainActivity main = mainAs("13800000002");
        View root = main.getWindow().getDecorView();
        click(root, R.id.button_tab_my);
        click(root, R.id.authentication_layout);
        Intent result = nextStarted();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Certification is not offered again; the result screen gets the status under "ispass".
        assertEquals("D", result.getStringExtra("ispass"));
    }

    @Test
    public void certificationStepOneUploadsThePhotosAndKeepsADraft() throws Exception {
        MainActivity main = mainAs("13800000002");
        View mainRoot = main.getWindow().getDecorView();
        click(mainRoot, R.id.button_tab_my);
        click(mainRoot, R.id.authentication_layout);
        // open() is used instead of follow() so the test can later destroy this screen through its
        // controller.
        ActivityController<CarrierAuthenticationActivity> first = open(CarrierAuthenticationActivity.class);
        View root = first.get().getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.carrier_name_edit)).setText("李四");
        ((TextView) root.findViewById(R.id.carrier_id_card_no_edit)).setText("350102198001011234");
        // Grants the camera permission and creates the media rows before the photo button is
        // tapped.
        allowCamera();
        click(root, R.id.carrier_authentication_head);
        click(latestPopup().getContentView(), R.id.Photograph);
        takePhoto(first.get());
        // The photo is uploaded and its URL saved in the draft under "verification_avatar".
        String head = waitForDraft(main, "verification_avatar");
        waitFor("portrait shown", () -> server.log.contains("download " + head.substring(head.lastIndexOf('/') + 1)));
        // Destroying the first screen makes the next visit rebuild its fields from the draft.
        first.pause().stop().destroy();

        // Next visit: the draft is back, and the ID card comes from the album.
        click(mainRoot, R.id.authentication_layout);
        CarrierAuthenticationActivity again = open(CarrierAuthenticationActivity.class).get();
        View againRoot = again.getWindow().getDecorView();
        assertEquals("李四", text(againRoot, R.id.carrier_name_edit));
        assertEquals("350102198001011234", text(againRoot, R.id.carrier_id_card_no_edit));
        click(againRoot, R.id.id_card_image);
        click(latestPopup().getContentView(), R.id.album);
        pickPhoto(again);
        // The album photo is stored under "id_photo", while the portrait URL stays as it was.
        String card = waitForDraft(main, "id_photo");
        waitFor("ID card shown", () -> server.log.contains("download " + card.substring(card.lastIndexOf('/') + 1)));
        assertEquals(head, draft(main).get("verification_avatar"));
        click(againRoot, R.id.next_step);
        // Step two is started with an empty "isLogin", and step one finishes.
        assertEquals("", follow(CarAuthenticationActivity.class).getIntent().getStringExtra("isLogin"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void certificationStepTwoSubmitsAndShowsUnderReview() throws Exception {
        MainActivity main = mainAs("13800000002");
        // Two uploads give real server URLs for the step-one photos that step two submits.
        saveDraft(main, "real_name", "李四", "id_no", "350102198001011234",
                "verification_avatar", upload(main), "id_photo", upload(main));
        View mainRoot = main.getWindow().getDecorView();
        click(mainRoot, R.id.button_tab_my);
        click(mainRoot, R.id.authentication_layout);
        // The step-one screen reads the draft and goes straight to step two.
        click(follow(CarrierAuthenticationActivity.class).getWindow().getDecorView(), R.id.next_step);
        CarAuthenticationActivity step2 = follow(CarAuthenticationActivity.class);
        View root = step2.getWindow().getDecorView();

        click(root, R.id.license_plate);
        // The plate is entered one key at a time from the popup grid; each pick adds one
        // character.
        for (String key : new String[]{"闽", "D", "1", "2", "3", "4", "5"}) {
            pick(R.id.licenseplate_popupwindow_gv_item, key);
        }
        assertEquals("闽D12345", text(root, R.id.license_plate));
        click(root, R.id.car_type);
        pick(R.id.cartype_popupwindow_gv_item, "厢式车");
        click(root, R.id.car_length);
        // Car type and length popups share one grid id; the length label here is "9.6米".
        pick(R.id.cartype_popupwindow_gv_item, "9.6米");
        assertEquals("厢式车", text(root, R.id.car_type));
        assertEquals("9.6米", text(root, R.id.car_length));
        allowCamera();
        click(root, R.id.drivers_license_image);
        click(latestPopup().getContentView(), R.id.Photograph);
        takePhoto(step2);
        String licence = waitForDraft(step2, "driver_license_photo");

        click(root, R.id.submit_authentication);
        ResultActivity result = follow(ResultActivity.class);
        assertEquals("D", result.getIntent().getStringExtra("ispass"));
        assertEquals(result.getString(R.string.authentication_result_text), text(result.getWindow().getDecorView(), R.id.result_text));
        JSONObject carrier = server.findBy("carriers", "user_id", "10002");
        assertEquals("D", carrier.getString("carrier_status"));
        assertEquals("闽D12345", carrier.getString("number_plate"));
        assertEquals("厢式车", carrier.getString("vehicle_type"));
        // The server stores the length as the number alone, without the unit shown in the picker.
        assertEquals("9.6", carrier.getString("vehicle_length"));
        assertEquals("李四", carrier.getString("real_name"));
        assertEquals("李四", carrier.getString("carrier_name"));
        assertEquals(licence, carrier.getString("driver_license_photo"));
        // The local user's status is also set to "D".
        assertEquals("D", UserService.getUser(result).getCarrierStatus());
    }

    @Test
    public void certificationStepTwoRefusesMissingFields() throws Exception {
        MainActivity main = mainAs("13800000002");
        // Step two is opened directly, with no draft saved yet.
        CarAuthenticationActivity step2 = launch(CarAuthenticationActivity.class);
        View root = step2.getWindow().getDecorView();
        click(root, R.id.submit_authentication);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // Each saveDraft call replaces the whole draft, so the next call repeats the name along
        // with the new id number.
        saveDraft(main, "real_name", "李四");
        // The screen checks the draft again on each submit, so the next missing field is named:
        // name, then id number, then vehicle type.
        click(root, R.id.submit_authentication);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        saveDraft(main, "real_name", "李四", "id_no", "350102198001011234");
        click(root, R.id.submit_authentication);
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the certification update on the server.
        assertFalse(server.log.stream().anyMatch(line -> line.startsWith("call yunba.carrier.v1.user.auth.update")));
    }

    @Test
    public void aFailedCertificationFromLoginShowsTheReasonAndOffersServiceAndReCertification() {
        // Logging in as a carrier whose certification failed opens the result screen with the
        // server's reason.
        logIn("13800000003");
        ResultActivity result = follow(ResultActivity.class);
        View root = result.getWindow().getDecorView();
        waitFor("reason", () -> text(root, R.id.result_text).equals("行驶证照片不清晰"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.result_authentication).getVisibility());
        click(root, R.id.action_function_tv_right);
        assertEquals("tel:4000000000", nextStarted().getDataString());
        click(root, R.id.result_authentication);
        // Re-certification from this screen starts step one with "isLogin" set to "Y" and finishes
        // the result screen.
        assertEquals("Y", follow(CarrierAuthenticationActivity.class).getIntent().getStringExtra("isLogin"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void leavingAFailedCertificationFromLoginLogsOut() {
        logIn("13800000003");
        ResultActivity result = follow(ResultActivity.class);
        View root = result.getWindow().getDecorView();
        waitFor("reason", () -> text(root, R.id.result_text).equals("行驶证照片不清晰"));
        // Going back from this screen leads to the login screen.
        click(root, R.id.action_function_iv_return);
        follow(LoginActivity.class);
        UserInfo user = UserService.getUser(result);
        assertEquals("13800000003", user.getTel());
        // The phone number stays stored, while the token and user id become empty strings.
        assertEquals("", user.getToken());
        assertEquals("", user.getUserId());
    }

    @Test
    public void aPassedCertificationIsShownOncePerUser() throws Exception {
        // The certifiers pass the carrier.
        server.findBy("carriers", "user_id", "10002").put("carrier_status", "Y").put("comment", "认证通过，欢迎使用");
        MainActivity main = mainAs("13800000002");
        main.onWindowFocusChanged(true);
        ResultActivity result = follow(ResultActivity.class);
        View root = result.getWindow().getDecorView();
        waitFor("result", () -> text(root, R.id.result_text).equals("认证通过，欢迎使用"));
        // A passed result offers no re-certification.
        assertEquals(View.GONE, root.findViewById(R.id.result_authentication).getVisibility());
        // A second main screen gaining focus starts nothing, so the passed result is not shown
        // again.
        launch(MainActivity.class).onWindowFocusChanged(true);
        assertNull(nextStarted());
    }

    @Test
    public void theAuthResultBroadcastOpensTheResultScreen() {
        MainActivity main = mainAs("13800000001");
        // The broadcast's "ispass" and "info" extras are passed on to the result screen.
        main.sendBroadcast(new Intent(Constant.DRIVER_AUTH_ISPASS).putExtra("ispass", "N").putExtra("info", "身份证照片模糊"));
        ResultActivity result = follow(ResultActivity.class);
        assertEquals("N", result.getIntent().getStringExtra("ispass"));
        assertEquals("身份证照片模糊", text(result.getWindow().getDecorView(), R.id.result_text));
    }

    // ---- helpers ----

    private static Intent nextStarted() {
        // Idling first lets posted starts reach the queue; the call takes one start off the queue,
        // or null if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Like follow, but gives the controller, so the test can leave the screen as Android would. */
    private static <T extends Activity> ActivityController<T> open(Class<T> expected) {
        // The array lets the lambda store the intent it finds.
        final Intent[] next = new Intent[1];
        // Each poll takes one start off the queue, so the first start recorded is the one checked
        // against the expected class.
        waitFor("start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // The screen is built from the very intent the app started, so its extras are the app's
        // own.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    private static int imageRes(View root, int id) {
        // Resource id the image view's drawable was created from, which the tests compare with
        // mipmap ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }


    /** The app's own picture upload, for a picture the test needs on the server; gives its URL. */
    private static String upload(Context context) throws Exception {
        final String[] url = new String[1];
        Map<String, String> map = new HashMap<>();
        map.put("imgname", "test");
        // The picture goes out as Base64 without line breaks in the "img" field.
        map.put("img", android.util.Base64.encodeToString(jpeg(), android.util.Base64.NO_WRAP));
        // The callback stores the returned URL; waiting on it makes this a blocking call for the
        // test.
        DefaultHttpUtils.upPicPostByStream(context, "yunba.common.v1.upload.image.base64", map, result -> url[0] = (String) result.getRsObj());
        waitFor("upload", () -> url[0] != null);
        return url[0];
    }


    /**
     * Media rows set by allowCamera; takePhoto looks up the file behind the camera's output Uri in
     * them.
     */
    private MediaRows media;

    private void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        media = mediaStore();
    }

    /** Acts as the camera: writes a JPEG to the file of the media row named in EXTRA_OUTPUT, and answers OK. */
    private void takePhoto(Activity activity) throws Exception {
        // Must follow a tap that started the camera for a result; the check fails for any other
        // action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written where the app asked the camera to save, since the camera answer
        // carries no data.
        Files.write(media.file(output).toPath(), jpeg());
        // Clears the application's queue so a later nextStarted or open does not return the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /** Acts as the gallery: answers the pick with a file Uri of a JPEG. */
    private static void pickPhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        // A temporary JPEG stands for the chosen picture and is deleted when the JVM exits.
        File picture = File.createTempFile("album", ".jpg");
        picture.deleteOnExit();
        Files.write(picture.toPath(), jpeg());
        // Clears the application's queue so the gallery intent is not mistaken for the next
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Clicks the cell showing the text in the popup's grid. */
    private static void pick(int gridId, String label) {
        GridView grid = (GridView) latestPopup().getContentView().findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell view is built and searched for a TextView with the label, since the label
            // may sit inside a layout.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (shows(cell, label)) {
                // The position is passed as the id as well; idling lets the popup's choice reach
                // the form.
                grid.performItemClick(cell, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A label that no cell shows fails the test.
        throw new AssertionError("no cell " + label);
    }

    private static boolean shows(View view, String label) {
        // Depth-first: a TextView matches on its exact text, and a group matches if any child
        // does.
        if (view instanceof TextView) {
            return label.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> draft(Context context) {
        // Read under the current user's id; no entry gives an empty map.
        String json = context.getSharedPreferences(DRAFT, Context.MODE_PRIVATE).getString(UserService.getUser(context).getUserId(), "");
        return json.isEmpty() ? new HashMap<>() : JsonUtil.jsonToMap(json);
    }

    private static String waitForDraft(Context context, String key) {
        // Waits until the key holds a non-empty value, which happens once the photo upload has
        // finished.
        waitFor("draft " + key, () -> !MapUtils.getString(draft(context), key).isEmpty());
        return draft(context).get(key);
    }

    /** The draft as step 1 leaves it. */
    private static void saveDraft(Context context, String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate key and value, so ("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count fails with ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        SharedPreferences sp = context.getSharedPreferences(DRAFT, Context.MODE_PRIVATE);
        // Overwrites the current user's whole draft entry, so keys not passed are dropped.
        sp.edit().putString(UserService.getUser(context).getUserId(), JsonUtil.beanToJson(map)).commit();
    }
}
