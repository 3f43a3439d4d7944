/*
 * Robolectric tests that drive the driver and vehicle certification screens through their views,
 * as a user would, against the test server in AppTestSupport. Each test logs in, often saves a
 * bound truck through UserService, and opens MyAuthentication or one of its twin activities. It
 * fills fields and adds photos through the slot's popup menu, answering as a camera or album app
 * would, then confirms the dialog. Results are read back from the server's carriers rows and from
 * what UserService saved. Set up the truck before calling openAuth, because openAuth waits for the
 * vehicle tab only when car info is already saved.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrera.comm.http.ApiClient;
import com.dalrera.dt.activity.AddCarNumberActivity;
import com.dalrera.dt.activity.CarAuthActivity;
import com.dalrera.dt.activity.DriverAuthActivity;
import com.dalrera.dt.activity.MyAuthentication;
import com.dalrera.dt.activity.PhotoDisplayActivity;
import com.dalrera.dt.base.MsgManageService;
import com.dalrera.dt.base.MsgReceiver;
import com.dalrera.dt.fragment.CarAuthFragment;
import com.dalrera.dt.fragment.DriverAuthFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.service.UserService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;


import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the older driver and vehicle certification (MyAuthentication's two tabs and their twin screens). */
@RunWith(RobolectricTestRunner.class)
public class CertificationJobsTest extends AppTestSupport {

    /**
     * Eighteen characters and accepted by the form; the seventeen-character value in the
     * field-check test is this one without its last digit, and that one is refused.
     */
    private static final String ID_NO = "350102198001011234";
    /**
     * Photo slots in the order the driver photo fields are checked after submit. The loops use the
     * index's parity to take some photos by camera and some from the album, so both paths are
     * exercised in one submission.
     */
    private static final int[] DRIVER_SLOTS = {R.id.driver_auth_personal_animation, R.id.driver_auth_front_animation,
            R.id.driver_auth_back_animation, R.id.driver_auth_driver_animation, R.id.driver_auth_qualification_animation};
    /**
     * The six vehicle photo slots, in the order of frontPhotoPath through truckPathNoPic in the
     * submitted record.
     */
    private static final int[] CAR_SLOTS = {R.id.car_auth_front_animation, R.id.car_auth_side_animation, R.id.car_auth_back_animation,
            R.id.car_auth_driver_license_animation, R.id.car_auth_policy_animation, R.id.car_auth_transport_animation};

    // ---- the tabs ----

    @Test
    public void tabsSwitchByRadioAndBySwipe() {
        // The bound truck makes openAuth wait for the vehicle tab as well, so both tabs have
        // loaded before any assertion.
        driverWithTruck("13800000002", "闽D12345");
        // Index 1 is the vehicle tab, which is why the pager starts on item 1 and the second radio
        // button is checked.
        MyAuthentication auth = openAuth(1).get();
        View root = auth.getWindow().getDecorView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.my_account_viewpager);
        assertEquals("我的认证", text(root, R.id.action_function_tv_title));
        assertEquals("司机认证", text(root, R.id.my_account_basic));
        assertEquals("车辆认证", text(root, R.id.my_account_personal));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) root.findViewById(R.id.my_account_personal)).isChecked());
        click(root, R.id.my_account_basic);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1); // a swipe, as the pager reports it
        assertTrue(((RadioButton) root.findViewById(R.id.my_account_personal)).isChecked());
    }

    // ---- driver certification ----

    @Test
    public void driverCertificationUploadsFivePhotosAndIsSubmittedForReview() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        // -1 sends no "index" extra; the driver page is found by fragment class, whichever tab is
        // showing.
        ActivityController<MyAuthentication> auth = openAuth(-1);
        View page = page(auth, DriverAuthFragment.class);
        fillDriver(page, "李四", ID_NO, "13800000002", "QC350100");
        // A failed pick first, so the later successful upload in the same slot must clear the
        // failure mark that addPhoto checks.
        addUnreadablePhoto(auth.get(), page, DRIVER_SLOTS[0]);
        for (int i = 0; i < DRIVER_SLOTS.length; i++) {
            // Even indexes 0, 2 and 4 go through the camera; 1 and 3 go through the album.
            addPhoto(auth.get(), page, DRIVER_SLOTS[i], i % 2 == 0);
        }
        click(page, R.id.driver_auth_btn_apply_driver);
        confirm();
        waitFor("under review", () -> text(page, R.id.driver_auth_btn_apply_driver).equals("审核中"));
        assertFalse(page.findViewById(R.id.driver_auth_btn_apply_driver).isEnabled());
        assertFalse(page.findViewById(R.id.driver_auth_et_realy_name).isEnabled());
        // The tests address the driver logged in as 13800000002 as user_id 10002 in the server's
        // carriers table.
        JSONObject sent = carrier("10002").getJSONObject("driver_auth");
        assertEquals("D", sent.getString("status"));
        assertEquals("李四", sent.getString("name"));
        assertEquals(ID_NO, sent.getString("idno"));
        assertEquals("QC350100", sent.getString("qualNo"));
        for (String photo : new String[]{"personalPhoto", "idfrontpic", "idbackpic", "driverlicPhoto", "qualPhoto"}) {
            // Each photo URL starts with the server's upload file prefix, so every field was
            // filled from an upload and not left empty.
            assertTrue(photo, sent.getString(photo).startsWith(server.url() + "/files/auth_"));
        }
        // After the server accepts the submission, the app also keeps the review status "D"
        // locally.
        assertEquals("D", UserService.getUser(auth.get()).getCarrierStatus());
    }

    @Test
    public void driverFormIsCheckedFieldByFieldBeforeAnythingIsSent() {
        driverWithTruck("13800000002", "闽D12345");
        View page = page(openAuth(0), DriverAuthFragment.class);
        // The checks run in turn: a 17-character ID fails first, then a 10-digit phone, and with
        // every field right the missing personal photo is reported.
        fillDriver(page, "李四", "35010219800101123", "13800000002", "QC350100");
        click(page, R.id.driver_auth_btn_apply_driver);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        fillDriver(page, "李四", ID_NO, "1380000000", "QC350100");
        click(page, R.id.driver_auth_btn_apply_driver);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fillDriver(page, "李四", ID_NO, "13800000002", "QC350100");
        click(page, R.id.driver_auth_btn_apply_driver);
        assertEquals("请上传个人照片", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so each refusal above came from the form's own checks.
        assertEquals(0, calls("/driver/driverauth"));
    }

    @Test
    public void refusedDriverCertificationShowsTheReasonAndReCertifyingReloadsItForEditing() throws Exception {
        driverWithTruck("13800000003", "闽D12345");
        // A single uploaded picture stands in for all five photo fields of the refused record.
        String photo = upload("10003");
        JSONObject refused = new JSONObject().put("name", "王五").put("idno", ID_NO).put("phone", "13800000003").put("qualNo", "QC1")
                .put("status", "N").put("remark", "驾驶证照片模糊");
        for (String key : new String[]{"personalPhoto", "idfrontpic", "idbackpic", "driverlicPhoto", "qualPhoto"}) {
            refused.put(key, photo);
        }
        carrier("10003").put("driver_auth", refused);
        ActivityController<MyAuthentication> auth = openAuth(0);
        View page = page(auth, DriverAuthFragment.class);
        // The refusal text is followed by a newline and then the server's remark.
        waitFor("refusal", () -> text(page, R.id.driver_auth_tv_status_desc).equals("审核未通过，\n可能的原因：驾驶证照片模糊"));
        assertEquals("王五", text(page, R.id.driver_auth_et_realy_name));
        assertFalse(page.findViewById(R.id.driver_auth_et_realy_name).isEnabled());

        click(page, R.id.driver_auth_btn_apply_driver);
        confirm();
        waitFor("reloaded for editing", () -> page.findViewById(R.id.driver_auth_et_realy_name).isEnabled());
        // Two lookups: one when the screen opened and one when re-certifying reloaded the record
        // for editing.
        assertEquals(2, calls("/driver/lastAppDriverAuth"));
        assertEquals("QC1", text(page, R.id.driver_auth_et_qualification));

        // The photo can be looked at again.
        click(page.findViewById(R.id.driver_auth_driver_animation), R.id.view_riv_img);
        menu(0);
        Intent view = shadowOf(auth.get()).getNextStartedActivityForResult().intent;
        assertEquals(photo, view.getStringExtra("url"));
        Robolectric.buildActivity(PhotoDisplayActivity.class, view).setup();
        // The server logs a download by file name, the part of the URL after its last slash.
        waitFor("photo download", () -> server.log.contains("download " + photo.substring(photo.lastIndexOf('/') + 1)));
    }

    @Test
    public void theDriversCertificationResultPushedReachesTheDriverTabAlone() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        // The driver and truck T1 are both under review ("D"), so each tab shows its button as
        // under review.
        carrier("10002").put("driver_auth", new JSONObject().put("name", "李四").put("status", "D"))
                .put("truck_auths", new JSONObject().put("T1", new JSONObject().put("truckPlate", "闽D12345").put("status", "D")));
        ActivityController<MyAuthentication> auth = openAuth(0);
        View driver = page(auth, DriverAuthFragment.class);
        View car = page(auth, CarAuthFragment.class);
        waitFor("both under review", () -> text(driver, R.id.driver_auth_btn_apply_driver).equals("审核中")
                && text(car, R.id.car_auth_btn_apply_car).equals("审核中"));

        // The certifiers refuse the driver, and the old push service hands on their result.
        carrier("10002").getJSONObject("driver_auth").put("status", "N").put("remark", "证件不清晰");
        // Only the driver's result is pushed; the car tab and the saved car status must stay as
        // they were.
        pushDriverResult("N", "证件不清晰");
        waitFor("driver reloaded", () -> text(driver, R.id.driver_auth_tv_status_desc).equals("审核未通过，\n可能的原因：证件不清晰"));
        assertEquals("审核中", text(car, R.id.car_auth_btn_apply_car));
        assertEquals("D", UserService.getCarInfo(app()).getCarStatus());
    }

    @Test
    public void driverAuthActivityKeepsTheQualificationNumberApartFromItsPhotoAndSubmits() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        // The standalone driver screen, built without extras.
        ActivityController<DriverAuthActivity> screen = Robolectric.buildActivity(DriverAuthActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        assertEquals("司机认证", text(root, R.id.action_function_tv_title));
        fillDriver(root, "李四", ID_NO, "13800000002", "QC350100");
        addUnreadablePhoto(screen.get(), root, DRIVER_SLOTS[0]);
        // Reverse order with odd indexes by camera, so slots 3 and 1 use the camera here, the
        // opposite of the tab test.
        for (int i = DRIVER_SLOTS.length - 1; i >= 0; i--) {
            addPhoto(screen.get(), root, DRIVER_SLOTS[i], i % 2 == 1);
        }
        // Away to another app and back: the draft brings the form back as it was.
        screen.pause().resume();
        assertEquals("QC350100", text(root, R.id.driver_auth_et_qualification));
        // Turned sideways: the new screen gets the draft too.
        View turned = screen.recreate().get().getWindow().getDecorView();
        assertEquals("QC350100", text(turned, R.id.driver_auth_et_qualification));
        click(turned, R.id.driver_auth_btn_apply_driver);
        confirm();
        waitFor("under review", () -> text(turned, R.id.driver_auth_btn_apply_driver).equals("审核中"));
        JSONObject sent = carrier("10002").getJSONObject("driver_auth");
        assertEquals("QC350100", sent.getString("qualNo"));
        assertTrue(sent.getString("qualPhoto").startsWith(server.url() + "/files/auth_"));
    }

    // ---- vehicle certification ----

    @Test
    public void vehicleCertificationOfTheBoundTruckUploadsSixPhotosAndIsSubmittedForReview() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        ActivityController<MyAuthentication> auth = openAuth(1);
        View page = page(auth, CarAuthFragment.class);
        assertEquals("闽D12345", text(page, R.id.car_auth_et_plate_number));
        assertEquals("黄色", text(page, R.id.car_auth_sp_car_color));
        for (int slot : CAR_SLOTS) { // a slot shows before its photo is taken
            assertNotNull(((ImageView) page.findViewById(slot).findViewById(R.id.view_riv_img)).getDrawable());
        }
        ((TextView) page.findViewById(R.id.car_auth_et_load_transport_number)).setText("闽交运管350100");
        addUnreadablePhoto(auth.get(), page, CAR_SLOTS[0]);
        for (int i = 0; i < CAR_SLOTS.length; i++) {
            // Odd indexes 1, 3 and 5 go through the camera.
            addPhoto(auth.get(), page, CAR_SLOTS[i], i % 2 == 1);
        }
        click(page, R.id.car_auth_btn_apply_car);
        confirm();
        waitFor("under review", () -> text(page, R.id.car_auth_btn_apply_car).equals("审核中"));
        assertFalse(page.findViewById(R.id.car_auth_et_load_transport_number).isEnabled());
        JSONObject sent = carrier("10002").getJSONObject("truck_auths").getJSONObject("T1");
        assertEquals("D", sent.getString("status"));
        assertEquals("闽D12345", sent.getString("truckPlate"));
        assertEquals("黄色", sent.getString("truckPlateColor"));
        assertEquals("闽交运管350100", sent.getString("roadTransPermitsNo"));
        for (String photo : new String[]{"frontPhotoPath", "sidePhotoPath", "backPhotoPath", "drivinglicPath", "truckPolicyPath", "truckPathNoPic"}) {
            assertTrue(photo, sent.getString(photo).startsWith(server.url() + "/files/auth_"));
        }
    }

    @Test
    public void withoutABoundTruckTheVehicleTabOffersBinding() throws Exception {
        // No truck is bound here, so openAuth below does not wait for a vehicle answer.
        logIn("13800000002");
        // Clears the main screen that login started, so follow below sees only the start that the
        // binding link causes.
        shadowOf(app()).clearNextStartedActivities();
        View page = page(openAuth(1), CarAuthFragment.class);
        assertEquals(View.GONE, page.findViewById(R.id.car_auth_ll_info).getVisibility());
        click(page, R.id.car_auth_tv_bundingcar);
        follow(AddCarNumberActivity.class);
        // Without a bound truck the tab never asks for the last vehicle certification.
        assertEquals(0, calls("/driver/lastAppTruckAuth"));
        // A passing driver result does not hide the binding link while no truck is bound.
        pushDriverResult("Y", "");
        assertEquals(View.VISIBLE, page.findViewById(R.id.car_auth_tv_bundingcar).getVisibility());
    }

    @Test
    public void aPassedVehicleCertificationShowsTheServersPermitAndCanBeRedone() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        // Status "Y" is passed; the permit number should come from this record.
        carrier("10002").put("truck_auths", new JSONObject().put("T1", new JSONObject().put("truckPlate", "闽D12345")
                .put("truckPlateColor", "黄色").put("roadTransPermitsNo", "闽交运管350100").put("status", "Y")));
        View page = page(openAuth(1), CarAuthFragment.class);
        waitFor("passed", () -> text(page, R.id.car_auth_tv_status_desc).equals("审核已通过，可再次审核"));
        assertEquals("闽交运管350100", text(page, R.id.car_auth_et_load_transport_number));
        assertFalse(page.findViewById(R.id.car_auth_et_load_transport_number).isEnabled());
        click(page, R.id.car_auth_btn_apply_car);
        confirm();
        assertTrue(page.findViewById(R.id.car_auth_et_load_transport_number).isEnabled());
        // Redoing clears the locally kept car status to an empty string.
        assertEquals("", UserService.getCarInfo(app()).getCarStatus());
    }

    @Test
    public void theVehicleDraftIsKeptForItsTruckOnlyAndEachDriverHasHisOwn() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        ActivityController<MyAuthentication> first = openAuth(1);
        View page = page(first, CarAuthFragment.class);
        ((TextView) page.findViewById(R.id.car_auth_et_load_transport_number)).setText("闽交运管350100");
        // The whole lifecycle runs to destroy; the draft must outlive the screen.
        first.pause().stop().destroy();

        View again = page(openAuth(1), CarAuthFragment.class);
        assertEquals("闽交运管350100", text(again, R.id.car_auth_et_load_transport_number));

        // Saving T2 replaces the bound truck, and the draft kept for T1 must not show for it.
        bindTruck("T2", "闽A88888");
        View other = page(openAuth(1), CarAuthFragment.class);
        assertEquals("闽A88888", text(other, R.id.car_auth_et_plate_number));
        assertEquals("", text(other, R.id.car_auth_et_load_transport_number));
    }

    @Test
    public void carAuthActivitySubmitsTheBoundTruck() throws Exception {
        driverWithTruck("13800000002", "闽D12345");
        ActivityController<CarAuthActivity> screen = Robolectric.buildActivity(CarAuthActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        assertEquals("闽D12345", text(root, R.id.car_auth_et_plate_number));
        ((TextView) root.findViewById(R.id.car_auth_et_load_transport_number)).setText("闽交运管350100");
        addUnreadablePhoto(screen.get(), root, CAR_SLOTS[0]);
        for (int i = 0; i < CAR_SLOTS.length; i++) {
            // Even indexes 0, 2 and 4 go through the camera, the opposite of the vehicle tab test.
            addPhoto(screen.get(), root, CAR_SLOTS[i], i % 2 == 0);
        }
        // Turned sideways: the new screen gets the draft.
        View turned = screen.recreate().get().getWindow().getDecorView();
        assertEquals("闽交运管350100", text(turned, R.id.car_auth_et_load_transport_number));
        click(turned, R.id.car_auth_btn_apply_car);
        confirm();
        waitFor("under review", () -> text(turned, R.id.car_auth_btn_apply_car).equals("审核中"));
        JSONObject sent = carrier("10002").getJSONObject("truck_auths").getJSONObject("T1");
        assertEquals("闽交运管350100", sent.getString("roadTransPermitsNo"));
        assertEquals("黄色", sent.getString("truckPlateColor"));
        assertTrue(sent.getString("truckPathNoPic").startsWith(server.url() + "/files/auth_"));
    }

    // ---- helpers ----


    private MediaRows media;

    @Before
    public void useMediaStore() {
        // A new provider for each test under the media store authority, so row numbers start again
        // from 1 and each test's rows are its own.
        media = mediaStore();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The server's carriers row whose user_id matches; tests read it and also change it before a
     * screen loads it.
     */
    private static JSONObject carrier(String userId) {
        return server.findBy("carriers", "user_id", userId);
    }

    /** Logged in by phone and code, with a truck bound as the binding screens leave it. */
    private static void driverWithTruck(String tel, String plate) {
        logIn(tel);
        shadowOf(app()).clearNextStartedActivities();
        // Fixed id T1, which the server's truck_auths map uses as its key for this truck.
        bindTruck("T1", plate);
    }

    private static void bindTruck(String id, String plate) {
        CarInfo car = new CarInfo();
        car.setCarId(id);
        car.setCarNo(plate);
        // The colour the vehicle tab shows and sends as truckPlateColor.
        car.setCarNoColor("黄色");
        UserService.saveCarInfo(app(), car);
    }

    /** MyAuthentication started as Android would with the "index" extra (-1: none), once both tabs have their answers. */
    private static ActivityController<MyAuthentication> openAuth(int index) {
        Intent intent = new Intent(app(), MyAuthentication.class);
        // Negative means no extra, so the activity picks its own starting tab.
        if (index >= 0) {
            intent.putExtra("index", index);
        }
        ActivityController<MyAuthentication> auth = Robolectric.buildActivity(MyAuthentication.class, intent).setup();
        View driver = page(auth, DriverAuthFragment.class);
        // The status line is empty until the last certification answer arrives, so any text means
        // the driver tab has loaded.
        waitFor("last driver certification", () -> !text(driver, R.id.driver_auth_tv_status_desc).isEmpty());
        // The vehicle tab asks the server only when a truck is bound; waiting without one would
        // time out.
        if (UserService.getCarInfo(app()) != null) {
            View car = page(auth, CarAuthFragment.class);
            waitFor("last vehicle certification", () -> !text(car, R.id.car_auth_tv_status_desc).isEmpty());
        }
        return auth;
    }

    /**
     * Returns the view of the first fragment of the given type that the fragment manager holds,
     * and fails the test if none is found.
     */
    private static View page(ActivityController<MyAuthentication> auth, Class<? extends Fragment> type) {
        for (Fragment fragment : auth.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * All four driver fields; the ids are the same on the tab page and on DriverAuthActivity, so
     * both can be filled this way.
     */
    private static void fillDriver(View root, String name, String idNo, String tel, String qualification) {
        ((TextView) root.findViewById(R.id.driver_auth_et_realy_name)).setText(name);
        ((TextView) root.findViewById(R.id.driver_auth_et_idcards)).setText(idNo);
        ((TextView) root.findViewById(R.id.driver_auth_et_tel)).setText(tel);
        ((TextView) root.findViewById(R.id.driver_auth_et_qualification)).setText(qualification);
    }

    /** Picks an item of the photo menu: 0 view, 1 album, 2 camera. */
    private static void menu(int item) {
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.lv_popup_menu);
        // Position and id are both the item index; the clicked view is null because the list's
        // listener is what gets exercised.
        list.performItemClick(null, item, item);
        // Runs the work posted by the item click, such as starting the camera or album activity,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the slot, takes its photo by camera or album as those apps answer, and waits for its upload. */
    private void addPhoto(Activity host, View root, int slot, boolean camera) throws Exception {
        View animation = root.findViewById(slot);
        click(animation, R.id.view_riv_img);
        menu(camera ? 2 : 1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera's output Uri is a media row from MediaRows; the JPEG is written to the
            // file behind it, and the answer intent stays null.
            Files.write(media.file(output).toPath(), jpeg());
        } else {
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            File picture = File.createTempFile("album", ".jpg");
            picture.deleteOnExit();
            Files.write(picture.toPath(), jpeg());
            answer = new Intent().setData(Uri.fromFile(picture));
        }
        // Counted before the result is delivered, so the wait sees only the upload this photo
        // causes.
        long uploads = calls("/upload/uploadImage");
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, answer);
        View loading = animation.findViewById(R.id.view_pb_animation);
        // Both conditions matter: the request has reached the server and the slot's progress view
        // is hidden.
        waitFor("upload", () -> calls("/upload/uploadImage") > uploads && loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, animation.findViewById(R.id.view_iv_animation_fail).getVisibility());
    }

    /** The album answers with a picture that can't be read: the slot is marked failed, as a failed upload marks it. */
    private static void addUnreadablePhoto(Activity host, View root, int slot) {
        View animation = root.findViewById(slot);
        click(animation, R.id.view_riv_img);
        menu(1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // A path that does not exist, so reading the picture fails before any upload.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/album.jpg"))));
        assertEquals("图片读取失败，请重新选择或重拍", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, animation.findViewById(R.id.view_pb_animation).getVisibility());
        assertEquals(View.VISIBLE, animation.findViewById(R.id.view_iv_animation_fail).getVisibility());
    }

    /** The certifiers' result on the driver, as the old push service hands it on. */
    private static void pushDriverResult(String isPass, String remark) throws Exception {
        // The result is URL-encoded JSON carried as the content of a type "5" message.
        String content = URLEncoder.encode(new JSONObject().put("ispass", isPass).put("remark", remark).toString(), "UTF-8");
        new MsgReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, new JSONObject().put("type", "5").put("content", content).toString()));
        // The receiver only starts MsgManageService; the test builds that service from the started
        // intent and runs it itself.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MsgManageService.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted before the service runs, so the wait below needs a new notification.
        int shown = shadowOf(notifications).size();
        // Start flags 0 and start id 1, as a first start would have.
        Robolectric.buildService(MsgManageService.class, started).create().startCommand(0, 1);
        waitFor("notified", () -> shadowOf(notifications).size() > shown);
        // Runs what the service posted to the main looper, such as the tab reload, before the
        // caller checks the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the most recent alert dialog, then the work it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A picture put on the server through the app's own upload; gives its URL. */
    private static String upload(String userId) throws Exception {
        // A plain Activity is enough as the context ApiClient needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the callback lambda can set the result that the wait below
        // polls.
        final String[] url = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        Map<String, byte[]> files = new HashMap<>();
        files.put("img", jpeg());
        // The upload's result info carries the file URL that the server returned.
        ApiClient.upload(activity, "upload.uploadImage", params, files, result -> url[0] = result.getInfo());
        waitFor("upload", () -> url[0] != null);
        return url[0];
    }
}
