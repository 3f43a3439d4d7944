/*
 * Exercises the shared pieces below the screens directly: ApiClient requests sent to the test
 * server, ApiClient.toHttpResult on raw strings, the ADImgScroll image pager, and the GoodsService
 * and GoodsListService local tables. The answer helper turns the callback of
 * ApiClient.requestQuietly into a returned HttpResult, so a test can issue several requests in
 * sequence.
 */
package com.dalrera.dt;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrera.comm.adscroll.ADImgScroll;
import com.dalrera.comm.http.ApiClient;
import com.dalrera.comm.http.DefaultHttpRequest;
import com.dalrera.dt.pojo.GoodsListInfo;
import com.dalrera.dt.pojo.HttpResult;
import com.dalrera.dt.service.GoodsListService;
import com.dalrera.dt.service.GoodsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts the older screens share: ApiClient over the old transport, and the local cache tables. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest extends AppTestSupport {

    private HttpResult answer(String method, Map<String, String> params) {
        // The callback writes into this one-element array. The wait is labelled with the method
        // name and ends once the array is filled.
        final HttpResult[] result = new HttpResult[1];
        ApiClient.requestQuietly(RuntimeEnvironment.getApplication(), method, params, r -> result[0] = r);
        waitFor(method, () -> result[0] != null);
        return result[0];
    }

    @Test
    public void apiClientPostsDriverMethodsToTheOldPathsAndReadsTheOldAnswer() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "10001");
        params.put("orderId", "O20240501001");
        params.put("agree", "Y");
        params.put("reason", "");
        // The dotted method name is posted to the path /driver/replyTransportOrder, as the log
        // check below shows.
        HttpResult accepted = answer("driver.replyTransportOrder", params);
        assertEquals("1", accepted.getResult());
        assertEquals("已接受运单", accepted.getInfo());
        assertEquals(1, server.log.stream().filter(line -> line.startsWith("call /driver/replyTransportOrder ")).count());

        // The same reply sent a second time gets result "2" with its own message, so the server
        // keeps state between calls and a repeat is not counted as a new acceptance.
        HttpResult again = answer("driver.replyTransportOrder", params);
        assertEquals("2", again.getResult());
        assertEquals("该运单已回复", again.getInfo());
    }

    @Test
    public void oldJsonMapsIntoHttpResult() {
        // result maps to getResult, resultInfo to getInfo, and the rs array to getRsObj as a List
        // of Maps keyed by the JSON field names.
        HttpResult areas = ApiClient.toHttpResult("{\"result\":\"1\",\"resultInfo\":\"查询成功\",\"rs\":[{\"CODE\":\"350100\",\"TEXT\":\"福州市\"}]}");
        assertEquals("1", areas.getResult());
        assertEquals("查询成功", areas.getInfo());
        List<?> rows = (List<?>) areas.getRsObj();
        assertEquals("福州市", ((Map<?, ?>) rows.get(0)).get("TEXT"));
    }

    @Test
    public void noServerAndBadAnswersComeBackAsResultTwo() {
        // Nothing listens on port 1 of the loopback address, so the post fails. The result is "2"
        // with the network message and no rs object.
        HttpResult down = ApiClient.toHttpResult(DefaultHttpRequest.executePostByStream("http://127.0.0.1:1/driver/getArea", new HashMap<>(), null));
        assertEquals("2", down.getResult());
        assertEquals("连接异常,请检查网络是否正常。", down.getInfo());
        assertNull(down.getRsObj());

        // A body that is not JSON also gives result "2", but with the parse-failure message.
        HttpResult garbled = ApiClient.toHttpResult("<html>502</html>");
        assertEquals("2", garbled.getResult());
        assertEquals("数据解析失败", garbled.getInfo());
    }

    @Test
    public void twoAdsFillThePagesOnBothSidesOfTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADImgScroll ads = new ADImgScroll(activity, null);
        LinearLayout dots = new LinearLayout(activity);
        activity.setContentView(ads, new ViewGroup.LayoutParams(400, 200));
        ads.setData(activity, dots, new String[]{server.url() + "/files/ad1.jpg", server.url() + "/files/ad2.jpg"}, new String[]{"", ""});
        ads.initIndicators();
        ads.setCurrentItem(1);
        // Running the main looper's queued work lays out the pages. Auto-scroll is then stopped so
        // the page count stays fixed when read.
        shadowOf(Looper.getMainLooper()).idle();
        ads.stopAutoScroll();
        // With two ads there are three pages: the current one and one on each side. There is one
        // indicator dot per ad.
        assertEquals(3, ads.getChildCount());
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void cacheTablesKeepWhatIsWritten() {
        GoodsService goods = new GoodsService(RuntimeEnvironment.getApplication());
        goods.addCollect("10001", "G1");
        assertTrue(goods.isCollected("10001", "G1"));
        goods.removeCollect("10001", "G1");
        assertTrue(!goods.isCollected("10001", "G1"));

        Map<String, String> set = new HashMap<>();
        set.put("time", "2024-05-01 08:00:00");
        set.put("cid", "C1");
        set.put("from", "福州");
        set.put("to", "厦门");
        goods.insertSet(set);
        // The saved row is read back under different keys, so the "to" value written comes out as
        // "setto".
        List<Map<String, String>> sets = goods.querySets("C1");
        assertEquals(1, sets.size());
        assertEquals("厦门", sets.get(0).get("setto"));
        // A set is deleted by its cid together with its time value.
        goods.deleteSet("C1", "2024-05-01 08:00:00");
        assertEquals(0, goods.querySets("C1").size());

        GoodsListService list = new GoodsListService(RuntimeEnvironment.getApplication());
        GoodsListInfo row = new GoodsListInfo();
        row.setUserId("10001");
        row.setGid("G2");
        row.setGoodsSize("12");
        row.setSizeType("吨");
        list.insert(row);
        List<Map<String, String>> rows = list.queryByUserId("10001");
        assertEquals(1, rows.size());
        // GoodsListInfo's size and size type are stored in the columns G_SIZE and G_SIZE_TYPE.
        assertEquals("12", rows.get(0).get("G_SIZE"));
        assertEquals("吨", rows.get(0).get("G_SIZE_TYPE"));
        list.deleteByUserId("10001");
        assertEquals(0, list.queryByUserId("10001").size());
    }
}
