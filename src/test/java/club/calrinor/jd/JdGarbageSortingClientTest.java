/*
 * Tests the client's four lookups against an HttpServer on a free loopback port, with jd.baseUrl
 * pointed at its /jdai/ path. Each test first stores a canned JSON reply through answer(), then
 * calls the client, then uses sent() to check the path, appkey, md5 sign and cityId of the request
 * the handler recorded. Requests ending in .png get the test PNG and are not recorded, so an
 * image-URL lookup can download a picture without overwriting the recorded API call. The reply and
 * recorded fields are static and shared, so each test sets its reply right before its own call.
 */
package club.calrinor.jd;

import club.calrinor.jd.api.impl.JdGarbageSortingServiceImpl;
import club.calrinor.jd.domian.GarbageInfo;
import club.calrinor.jd.exception.JdGarbageSortingException;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * <p>通过 Client 调用四种查询，对着测试内的 HTTP 服务检查请求与结果</p>
 */
public class JdGarbageSortingClientTest {

    private static final String APP_KEY = "test-app";
    private static final String SECRET_KEY = "test-secret";
    private static final JdGarbageSortingClient client = new JdGarbageSortingClient(APP_KEY, SECRET_KEY);

    private static HttpServer server;
    private static byte[] png;
    private static String base;
    /**
     * These fields are volatile because the server's handler thread writes them and the test
     * thread reads them.
     */
    private static volatile String reply;
    private static volatile String path;
    private static volatile Map<String, String> query;
    private static volatile JSONObject body;

    @BeforeClass
    public static void start() throws Exception {
        // A new TYPE_INT_RGB image starts with every pixel 0, which is black, so only (1,1)
        // differs; assertSentImage relies on both colours.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, Color.RED.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImgUtil.writePng(image, out);
        png = out.toByteArray();

        // Port 0 lets the system choose a free port; the real one is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = png;
            // The .png download made by searchByImageUrl is skipped here, so the recorded path,
            // query and body stay those of the API call.
            if (!exchange.getRequestURI().getPath().endsWith(".png")) {
                path = exchange.getRequestURI().getPath();
                query = HttpUtil.decodeParamMap(exchange.getRequestURI().getRawQuery(), "UTF-8");
                body = JSONUtil.parseObj(IoUtil.read(exchange.getRequestBody(), "UTF-8"));
                answer = reply.getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The client therefore calls /jdai/<api>, which is the path sent() expects.
        System.setProperty("jd.baseUrl", base + "jdai/");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * The confidence is concatenated as a Java double, so 0.9 becomes the JSON number 0.9.
     */
    private static String item(String name, double confidence) {
        return "{\"garbage_name\":\"" + name + "\",\"cate_name\":\"可回收物\",\"city_id\":\"310000\","
                + "\"city_name\":\"上海\",\"ps\":\"投入蓝色桶\",\"confidence\":" + confidence + "}";
    }

    /**
     * answer("10000", 0) with no items gives
     * {"code":"10000","result":{"status":0,"garbage_info":[]}}.
     */
    private static void answer(String code, int status, String... items) {
        reply = "{\"code\":\"" + code + "\",\"result\":{\"status\":" + status + ",\"garbage_info\":["
                + String.join(",", items) + "]}}";
    }

    /** 检查签名与城市，返回发出的 JSON 请求体 */
    private static JSONObject sent(String api, String cityId) {
        assertEquals("/jdai/" + api, path);
        assertEquals(APP_KEY, query.get("appkey"));
        // The sign must equal md5 of the secret key followed by the timestamp taken from the same
        // query.
        assertEquals(SecureUtil.md5(SECRET_KEY + query.get("timestamp")), query.get("sign"));
        assertEquals(cityId, body.getStr("cityId"));
        return body;
    }

    private static void assertBottle(GarbageInfo info) {
        assertEquals("塑料瓶", info.getGarbageName());
        assertEquals("可回收物", info.getCateName());
        assertEquals("310000", info.getCityId());
        assertEquals("上海", info.getCityName());
        assertEquals("投入蓝色桶", info.getPs());
        // A delta of 0 demands exactly 0.9.
        assertEquals(0.9, info.getConfidence(), 0);
    }

    /** 发出的图片应仍是那张 4x4、(1,1) 为红色的图 */
    private static void assertSentImage() {
        // Pixels are compared instead of bytes, so the check holds however the image was encoded
        // before sending.
        BufferedImage image = ImgUtil.toImage(sent("garbageImageSearch", "310000").getStr("imgBase64"));
        assertEquals(4, image.getWidth());
        assertEquals(Color.RED.getRGB(), image.getRGB(1, 1));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(0, 0));
    }

    @Test
    public void searchByText() throws Exception {
        answer("10000", 0, item("塑料瓶", 0.9));
        assertBottle(client.searchByText("塑料瓶"));
        assertEquals("塑料瓶", sent("garbageTextSearch", "310000").getStr("text"));
    }

    @Test
    public void searchByImageUrl() throws Exception {
        answer("10000", 0, item("塑料瓶", 0.9));
        // The URL ends in .png, so the handler serves the test image for it.
        assertBottle(client.searchByImageUrl(base + "red.png"));
        assertSentImage();
    }

    @Test
    public void searchByImagePath() throws Exception {
        File file = File.createTempFile("red", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), png);
        answer("10000", 0, item("塑料瓶", 0.9));
        assertBottle(client.searchByImagePath(file.getAbsolutePath()));
        assertSentImage();
    }

    @Test
    public void searchByBase64() throws Exception {
        answer("10000", 0, item("塑料瓶", 0.9));
        assertBottle(client.searchByBase64("aGVsbG8="));
        // The base64 string reaches the request body unchanged.
        assertEquals("aGVsbG8=", sent("garbageImageSearch", "310000").getStr("imgBase64"));
    }

    @Test
    public void keepsFirstOfHighestConfidenceFromPointSeven() throws Exception {
        // 0.65 falls below 0.7 and 0.8 is lower than 0.9; of the two 0.9 items the first listed,
        // 塑料瓶, is the one returned, not 玻璃瓶.
        answer("10000", 0, item("电池", 0.65), item("塑料瓶", 0.9), item("玻璃瓶", 0.9), item("纸盒", 0.8));
        assertBottle(client.searchByText("瓶"));
    }

    @Test
    public void returnsNullWhenNothingRecognised() throws Exception {
        // 0.69 sits just under the 0.7 threshold, so null is expected; the status 1 reply with no
        // items also gives null.
        answer("10000", 0, item("电池", 0.69));
        assertNull(client.searchByText("电池"));
        answer("10000", 1);
        assertNull(client.searchByText("未知"));
    }

    @Test
    public void failedCodeThrowsWithResponse() {
        answer("10001", 0);
        try {
            client.searchByText("塑料瓶");
            fail();
        } catch (JdGarbageSortingException e) {
            // A code other than 10000 raises an exception whose message is 查询失败， followed by the
            // raw reply text.
            assertEquals("查询失败，" + reply, e.getMessage());
        }
    }

    @Test
    public void rejectsBadInput() throws Exception {
        // The .png suffix lets the image type be found, but the content is text, so decoding fails
        // with 图片处理错误.
        File notImage = File.createTempFile("text", ".png");
        notImage.deleteOnExit();
        Files.write(notImage.toPath(), "no image".getBytes("UTF-8"));
        // Whitespace alone counts as no text, not only the empty string.
        assertRejected("无文本", () -> client.searchByText(" "));
        assertRejected("无图片", () -> client.searchByBase64(""));
        assertRejected("图片地址不能为空", () -> client.searchByImageUrl(""));
        assertRejected("图片路径不能为空", () -> client.searchByImagePath(null));
        // This path has no extension, so no image type can be derived from it.
        assertRejected("图片类型获取失败", () -> client.searchByImagePath("/tmp/red"));
        assertRejected("图片处理错误", () -> client.searchByImagePath(notImage.getAbsolutePath()));
    }

    /**
     * Lets each rejected call be passed as a lambda that may throw JdGarbageSortingException.
     */
    private interface Search {
        GarbageInfo run() throws JdGarbageSortingException;
    }

    private static void assertRejected(String message, Search search) {
        // Clearing path stops a request from an earlier test from counting; if it is still null
        // afterwards, no API request was made.
        path = null;
        try {
            search.run();
            fail(message);
        } catch (JdGarbageSortingException e) {
            assertEquals(message, e.getMessage());
        }
        assertNull("nothing is sent", path);
    }

    @Test
    public void serviceSendsItsOwnCityId() throws Exception {
        answer("10000", 0, item("塑料瓶", 0.9));
        // The service is built directly with 110000, unlike the client, whose requests carry
        // 310000 in the other tests.
        new JdGarbageSortingServiceImpl(APP_KEY, SECRET_KEY, "110000").searchByText("塑料瓶");
        sent("garbageTextSearch", "110000");
    }
}
