/*
 * Tests binding a truck to the logged-in user and editing it, through Robolectric against the
 * shared server data. The two-step path checks a plate on one screen and fills in details on the
 * next; the one form binds in a single screen; the older flow does the same inside the fragment
 * host. Settings screens then edit single fields, the area and a photo. Each test checks the
 * trucks records on the server, the car kept locally through UserService and the screen started
 * next; on refusals it checks the toast and a zero call count for the request path.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrera.dt.activity.AddCarActivity;
import com.dalrera.dt.activity.AddCarInfoActivity;
import com.dalrera.dt.activity.AddCarNumberActivity;
import com.dalrera.dt.activity.CarSettingActivity;
import com.dalrera.dt.activity.CarSettingItemActivity;
import com.dalrera.dt.activity.MainFragmentActivity;
import com.dalrera.dt.activity.SetFromToActivity;
import com.dalrera.dt.activity.SiteDestinationActivity;
import com.dalrera.dt.fragment.AddCarMainFragment;
import com.dalrera.dt.fragment.CarSettingFragment;
import com.dalrera.dt.fragment.SetFromToFragment;
import com.dalrera.dt.fragment.SettingFragment;
import com.dalrera.dt.pojo.CarInfo;
import com.dalrera.dt.service.UserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17 (older version): binding a truck, in two steps, in one form or in the fragment host, and its settings. */
@RunWith(RobolectricTestRunner.class)
public class TruckJobsTest extends AppTestSupport {

    /** Logged in through the login screen, the main screen it opens set aside. */
    private static void loggedIn(String tel) {
        // Clears the starts left by logging in, so checks on getNextStartedActivity see only what
        // the tested screen opens.
        logIn(tel);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /**
     * Live server record by TRUCK_ID, so checks see the changes the app has made.
     */
    private static JSONObject truck(String id) {
        return server.findBy("trucks", "TRUCK_ID", id);
    }

    /** The user's car as the app keeps it once the server's truck is bound (TK1001: GPS, seeking goods). */
    private static CarInfo keepCar(String truckId) {
        // Copies the server's truck fields into a CarInfo and saves it as the kept car. optString
        // gives an empty string for an absent field, and HAS_GPS and IS_BINDING_GPS become true
        // only for Y.
        JSONObject t = truck(truckId);
        CarInfo car = new CarInfo();
        car.setCarId(truckId);
        car.setCarNo(t.optString("TRUCK_PLATE"));
        car.setCarNoColor(t.optString("TRUCK_PLATE_COLOR"));
        car.setModel(t.optString("TRUCK_TYPE"));
        car.setBrand(t.optString("TRUCK_BRAND"));
        car.setCarLength(t.optString("TRUCK_LENGTH"));
        car.setCarWeight(t.optString("TRUCK_TON"));
        car.setContacts(t.optString("CONTACTS"));
        car.setContactTel(t.optString("CONTACT_TEL"));
        car.setOftenRunArea(t.optString("OFTEN_RUN_AREA"));
        car.setHasGps("Y".equals(t.optString("HAS_GPS")));
        car.setBindingGps("Y".equals(t.optString("IS_BINDING_GPS")));
        UserService.saveCarInfo(RuntimeEnvironment.getApplication(), car);
        return car;
    }

    /**
     * Result data as the area picker returns it: the chosen provinces under siteprovince.
     */
    private static Intent picked(String... provinces) {
        return new Intent().putStringArrayListExtra("siteprovince", new ArrayList<>(Arrays.asList(provinces)));
    }

    /**
     * Runs step one with the given addType and plate, follows to step two and asserts that step
     * one closed itself.
     */
    private static AddCarInfoActivity stepTwoFor(String plate, String addType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCarNumberActivity.class).putExtra("addType", addType);
        AddCarNumberActivity number = Robolectric.buildActivity(AddCarNumberActivity.class, intent).setup().get();
        View root = number.getWindow().getDecorView();
        type(root, R.id.edt_car_number, plate);
        click(root, R.id.btn_add_car_next);
        AddCarInfoActivity info = follow(AddCarInfoActivity.class);
        assertTrue(number.isFinishing());
        return info;
    }

    // ---- jobs ----

    @Test
    public void twoStepsLookThePlateUpAndBindTheGpsTruckByItsTerminal() throws Exception {
        loggedIn("13800000002");
        // The plate is typed with a lower-case letter and comes back upper-case in the kept car.
        AddCarInfoActivity info = stepTwoFor("闽d88888", "1");
        View root = info.getWindow().getDecorView();
        // This plate's truck has GPS on the server, so the terminal layout shows and the plain one
        // is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_bind_gps).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_unbind_gps).getVisibility());
        // the truck has no contact yet: the user's own name and phone stand in
        assertEquals("13800000002", text(root, R.id.edt_business_contract_tel));

        type(root, R.id.edt_gps_info, "GPS200002");
        type(root, R.id.edt_car_owner, "厦门顺通运输有限公司");
        type(root, R.id.edt_car_owner_tel, "05925551234");
        click(root, R.id.tv_car_daily);
        ShadowActivity.IntentForResult site = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(SiteDestinationActivity.class.getName(), site.intent.getComponent().getClassName());
        // The picked provinces are joined with a comma, first in the field and later on both the
        // kept car and the server record.
        shadowOf(info).receiveResult(site.intent, Activity.RESULT_OK, picked("福建省", "江西省"));
        assertEquals("福建省,江西省", text(root, R.id.tv_car_daily));
        // Cleared so that the final null check sees only what the binding itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(root, R.id.btn_binding_truck);
        waitFor("binding", info::isFinishing);

        CarInfo car = UserService.getCarInfo(info);
        assertEquals("TK1003", car.getCarId());
        assertEquals("闽D88888", car.getCarNo());
        assertTrue(car.hasGps());
        assertEquals("福建省,江西省", car.getOftenRunArea());
        // The truck's bound list holds exactly one entry after binding. The wrong-terminal test
        // checks that the same list stays empty.
        assertEquals("[\"10002\"]", truck("TK1003").getJSONArray("bound").toString());
        assertEquals("福建省,江西省", truck("TK1003").optString("OFTEN_RUN_AREA"));
        assertNull("only a binding to seek goods goes on to the route", shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void oneFormBindsAGpsTruckAndOpensTheFragmentHome() throws Exception {
        loggedIn("13800000002");
        // The one form binds a new plate with its GPS terminal and then opens the fragment home.
        AddCarActivity add = launch(AddCarActivity.class);
        View root = add.getWindow().getDecorView();
        type(root, R.id.txt_add_car_no, "闽C55555");
        type(root, R.id.add_GPS_LOGIN, "GPS300003");
        type(root, R.id.add_egal_person, "陈师傅");
        type(root, R.id.add_egal_person_phone, "13800000002");
        click(root, R.id.btn_add_car);
        waitFor("binding", add::isFinishing);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // The record is found by plate because the app creates it. Its terminal and GPS flag come
        // from the form.
        JSONObject added = server.findBy("trucks", "TRUCK_PLATE", "闽C55555");
        assertEquals("GPS300003", added.optString("TERMINAL_NO"));
        assertEquals("Y", added.optString("HAS_GPS"));
        assertEquals("[\"10002\"]", added.getJSONArray("bound").toString());
    }

    @Test
    public void olderFlowBindsAPlainTruckAndGoesOnToTheRoute() throws Exception {
        loggedIn("13800000002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        click(host.getWindow().getDecorView(), R.id.set_load);   // seek goods without a truck: add one first
        // The main fragment is swapped for the add-car wizard in the same activity.
        Fragment wizard = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(AddCarMainFragment.class, wizard.getClass());
        View first = wizard.getView();
        type(first, R.id.txt_add_car_no, "粤B23456");
        click(first, R.id.btn_next);
        // The plain step counts as shown once its model spinner exists in the host.
        waitFor("plain step", () -> host.findViewById(R.id.add_car_sp_car_model) != null);
        View plain = host.findViewById(R.id.sub_fragment);
        // the server's record of the plate fills the form; the types come from the dictionary
        assertEquals("江淮", text(plain, R.id.ed_car_brand));
        assertEquals("4.2", text(plain, R.id.ed_car_length));
        Spinner model = (Spinner) plain.findViewById(R.id.add_car_sp_car_model);
        // The spinner adapter is set only when the dictionary answer arrives, so the selected type
        // is read after that.
        waitFor("truck types", () -> model.getAdapter() != null);
        assertEquals("厢式车", model.getSelectedItem());
        type(plain, R.id.ed_load_weight, "2.5");
        click(plain, R.id.btn_binding_truck);
        // the truck's contact is not the user: confirm
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming continues the binding. The wait ends when the route fragment replaces the
        // wizard.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("route step", () -> host.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SetFromToFragment);

        CarInfo car = UserService.getCarInfo(host);
        assertEquals("TK1004", car.getCarId());
        // The weight typed in the form replaces the old value on both the kept car and the server.
        assertEquals("2.5", car.getCarWeight());
        assertEquals("2.5", truck("TK1004").optString("TRUCK_TON"));
        assertEquals("[\"10002\"]", truck("TK1004").getJSONArray("bound").toString());
    }

    @Test
    public void truckSettingsEditAFieldTheAreaAndAPhoto() throws Exception {
        loggedIn("13800000001");
        // The settings screen reads the kept car, so the car must be saved before launch.
        keepCar("TK1002");
        CarSettingActivity settings = launch(CarSettingActivity.class);
        View root = settings.getWindow().getDecorView();
        assertEquals("高栏车", text(root, R.id.ed_car_model));
        assertEquals("东风", text(root, R.id.tv_car_brand));
        assertEquals("闽A66666", text(root, R.id.tv_license_plate_number));
        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());

        // one field: the brand, saved on the server and kept locally
        click(root, R.id.car_set_car_brand);
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        // The item editor is built with the intent that settings started, which names the field to
        // edit.
        CarSettingItemActivity item = Robolectric.buildActivity(CarSettingItemActivity.class, edit.intent).setup().get();
        View itemRoot = item.getWindow().getDecorView();
        assertEquals("东风", text(itemRoot, R.id.setting_edit));
        assertEquals(View.GONE, itemRoot.findViewById(R.id.title).getVisibility());
        type(itemRoot, R.id.setting_edit, "福田");
        click(itemRoot, R.id.yes);
        waitFor("saved", item::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        assertEquals("福田", truck("TK1002").optString("TRUCK_BRAND"));
        // The result is delivered by hand with no data. The brand shown afterwards comes from the
        // kept car that the editor updated.
        shadowOf(settings).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("福田", text(root, R.id.tv_car_brand));

        // the usual area, from the area picker
        click(root, R.id.car_set_car_daily);
        ShadowActivity.IntentForResult site = shadowOf(settings).getNextStartedActivityForResult();
        // Picking an area saves it at once. The wait polls the kept car, and the server record
        // must then match.
        shadowOf(settings).receiveResult(site.intent, Activity.RESULT_OK, picked("福建省", "浙江省"));
        waitFor("area saved", () -> "福建省,浙江省".equals(UserService.getCarInfo(settings).getOftenRunArea()));
        assertEquals("福建省,浙江省", truck("TK1002").optString("OFTEN_RUN_AREA"));

        // the side photo, picked from the gallery and uploaded
        click(root, R.id.layout_side);
        android.widget.ListView menu = (android.widget.ListView) latestPopup().getContentView().findViewById(R.id.lv_popup_menu);
        // Menu item 1 picks from the gallery, as the ACTION_PICK check confirms.
        shadowOf(menu).performItemClick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        // The kept side photo URL stays empty until the upload answers. It then equals the
        // server's path, which starts with the truck id and side.
        waitFor("photo uploaded", () -> !UserService.getCarInfo(settings).getSidePhotoUrl().isEmpty());
        String url = UserService.getCarInfo(settings).getSidePhotoUrl();
        assertEquals(url, truck("TK1002").optString("SIDE_PHOTO_PATH"));
        assertTrue(url.startsWith(server.url() + "/files/TK1002_side_"));
    }

    @Test
    public void olderSettingsEditTheModelFromTheDictionary() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        // The older settings fragment replaces the main fragment, and idling the looper shows it
        // before anything is read.
        host.changeFragment(new CarSettingFragment(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = host.getWindow().getDecorView();
        assertEquals("高栏车", text(root, R.id.ed_car_model));
        click(root, R.id.ed_car_model);
        Fragment setting = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(SettingFragment.class, setting.getClass());
        Spinner model = (Spinner) setting.getView().findViewById(R.id.setting_car_model);
        waitFor("truck types", () -> model.getAdapter() != null && model.getAdapter().getCount() > 0);
        assertEquals("高栏车", model.getSelectedItem());
        // getPosition finds the dictionary entry by its text.
        model.setSelection(((ArrayAdapter<String>) model.getAdapter()).getPosition("平板车"));
        // The driver goes back before the answer comes: the change is kept all the same.
        setting.getView().findViewById(R.id.yes).performClick();
        host.getSupportFragmentManager().popBackStackImmediate();
        waitFor("saved", () -> "平板车".equals(UserService.getCarInfo(host).getModel()));
        assertEquals("平板车", truck("TK1002").optString("TRUCK_TYPE"));
    }

    @Test
    public void olderSettingsAskForAModelWhenTheDictionaryHasNone() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        // An empty truck_types dictionary leaves the spinner with an empty adapter, so yes has no
        // model to send. It shows a toast, and the zero editTruck count shows no request was made.
        server.data.put("truck_types", new JSONArray());
        MainFragmentActivity host = launch(MainFragmentActivity.class);
        host.changeFragment(new CarSettingFragment(), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(host.getWindow().getDecorView(), R.id.ed_car_model);
        Fragment setting = host.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        Spinner model = (Spinner) setting.getView().findViewById(R.id.setting_car_model);
        waitFor("truck types", () -> model.getAdapter() != null);
        click(setting.getView(), R.id.yes);
        assertEquals("请输入车辆类型", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/driver/editTruck"));
    }

    // ---- rules and error paths ----

    @Test
    public void aPlateOutOfPatternIsRefusedBeforeAnyCall() throws Exception {
        loggedIn("13800000002");
        AddCarNumberActivity number = launch(AddCarNumberActivity.class);
        View root = number.getWindow().getDecorView();
        // A plate one character short and a plate with the province last are both refused before
        // the existence check request.
        type(root, R.id.edt_car_number, "闽A1234");
        click(root, R.id.btn_add_car_next);
        assertEquals("车牌号输入有误", ShadowToast.getTextOfLatestToast());
        type(root, R.id.edt_car_number, "A12345闽");
        click(root, R.id.btn_add_car_next);
        assertEquals("车牌号输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/driver/existsTruck"));
    }

    @Test
    public void aWrongTerminalIsRefusedAndNothingIsBound() throws Exception {
        loggedIn("13800000002");
        // With addType 2 the terminal typed does not match the truck, and the server refuses the
        // binding.
        AddCarInfoActivity info = stepTwoFor("闽D88888", "2");
        View root = info.getWindow().getDecorView();
        type(root, R.id.edt_gps_info, "GPS999999");
        type(root, R.id.edt_car_owner, "厦门顺通运输有限公司");
        type(root, R.id.edt_car_owner_tel, "05925551234");
        click(root, R.id.btn_binding_truck);
        waitFor("refusal", () -> "GPS终端号与车辆不符".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!info.isFinishing());
        // After the refusal nothing is kept locally, and the server's bound list stays empty.
        assertNull(UserService.getCarInfo(info));
        assertEquals(0, truck("TK1003").getJSONArray("bound").length());
    }

    @Test
    public void aPlainBindingToSeekGoodsGoesOnToTheRouteScreen() throws Exception {
        loggedIn("13800000002");
        AddCarInfoActivity info = stepTwoFor("闽F10001", "2");
        View root = info.getWindow().getDecorView();
        // A plate with no GPS truck on the server shows the plain layout, whose type spinner fills
        // from the dictionary.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_unbind_gps).getVisibility());
        Spinner type = (Spinner) root.findViewById(R.id.sp_add__car_type);
        waitFor("truck types", () -> type.getAdapter() != null && type.getAdapter().getCount() > 0);
        // A non-numeric length is refused with a toast. Once it is numeric, binding asks for
        // confirmation before it goes on.
        type(root, R.id.edt_car_length, "abc");
        type(root, R.id.edt_car_weight, "10");
        click(root, R.id.btn_binding_truck);
        waitFor("refusal", () -> "车长和载重须为数字".equals(ShadowToast.getTextOfLatestToast()));
        type(root, R.id.edt_car_length, "7.6");
        type(root, R.id.edt_business_contract_tel_no_gps, "13911112222");
        click(root, R.id.btn_binding_truck);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("binding", info::isFinishing);
        // With addType 2 a plain binding opens the route screen, unlike the addType 1 GPS binding.
        assertEquals(SetFromToActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        JSONObject added = server.findBy("trucks", "TRUCK_PLATE", "闽F10001");
        assertEquals("N", added.optString("HAS_GPS"));
        assertEquals("13911112222", added.optString("CONTACT_TEL"));
        // The kept car takes the id the server assigned to the new record.
        assertEquals(added.optString("TRUCK_ID"), UserService.getCarInfo(info).getCarId());
    }

    @Test
    public void theOneFormAsksForAMissingPhoneAndRefusesABadOne() throws Exception {
        loggedIn("13800000002");
        AddCarActivity add = launch(AddCarActivity.class);
        View root = add.getWindow().getDecorView();
        type(root, R.id.txt_add_car_no, "闽C55555");
        type(root, R.id.add_GPS_LOGIN, "GPS300003");
        type(root, R.id.add_egal_person, "陈师傅");
        // The missing phone is reported first, then a seven-digit number is refused as invalid.
        // Neither attempt reaches addUserTruck.
        click(root, R.id.btn_add_car);
        assertEquals("请输入车主联系电话", ShadowToast.getTextOfLatestToast());
        type(root, R.id.add_egal_person_phone, "1380000");
        click(root, R.id.btn_add_car);
        assertEquals("输入的手机号码无效，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/driver/addUserTruck"));
    }

    @Test
    public void anItemEditChecksNumbersAndAServerRefusalKeepsTheLocalCar() throws Exception {
        loggedIn("13800000001");
        keepCar("TK1002");
        // Tag cLength opens the editor on the truck length, filled in from the kept car.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSettingItemActivity.class).putExtra("tag", "cLength");
        CarSettingItemActivity item = Robolectric.buildActivity(CarSettingItemActivity.class, intent).setup().get();
        View root = item.getWindow().getDecorView();
        assertEquals("6.8", text(root, R.id.setting_edit));
        // 1.2.3 is refused locally, with no editTruck call.
        type(root, R.id.setting_edit, "1.2.3");
        click(root, R.id.yes);
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("/driver/editTruck"));

        // the truck let go of meanwhile: the server refuses and the screen stays
        truck("TK1002").getJSONArray("bound").remove(0);
        // .5 passes the local check, so the refusal comes from the server, whose bound list lost
        // its entry. The button is enabled again and the kept length stays unchanged.
        type(root, R.id.setting_edit, ".5");
        click(root, R.id.yes);
        waitFor("refusal", () -> "车辆不存在或未绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!item.isFinishing());
        assertTrue(root.findViewById(R.id.yes).isEnabled());
        assertEquals("6.8", UserService.getCarInfo(item).getCarLength());
    }

    /** A picture on the device, as the gallery hands it back. */
    private static Uri photo() throws Exception {
        // Writes a 40 by 30 JPEG filled with one colour into the cache dir and returns its file
        // Uri. Each call overwrites the same truck.jpg.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "truck.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
