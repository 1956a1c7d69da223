/*
 * 京东 AI 开放平台垃圾分类接口的替身（stand-in），只供本机运行与试用，并非真实平台。
 * 监听 127.0.0.1，实现 garbageTextSearch 与 garbageImageSearch：校验 appkey 与签名，
 * 文本按名称相似度、图片按平均颜色与小表中物品颜色的接近程度给出置信度。
 *
 * 用法：java -cp hutool-all.jar stubs/JdAiPlatformStub.java PORT APPKEY SECRETKEY
 */

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.text.TextSimilarity;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public class JdAiPlatformStub {

    /** 城市 id -> 城市名与四类垃圾的名称：0 干/其他，1 湿/厨余，2 可回收，3 有害 */
    private static final Map<String, String[]> CITIES = Map.of(
            "310000", new String[]{"上海", "干垃圾", "湿垃圾", "可回收物", "有害垃圾"},
            "110000", new String[]{"北京", "其他垃圾", "厨余垃圾", "可回收物", "有害垃圾"});

    private static final String[] PS = {
            "难以回收的生活垃圾，尽量沥干水分后投放",
            "易腐烂的生活垃圾，去除包装、沥干水分后投放",
            "适宜回收利用的物品，清洁干燥后投放",
            "对人体或环境有害的物品，轻放并保持完整后投放"};

    private static final Object[][] ITEMS = {
            {"餐巾纸", 0, new Color(240, 240, 235)},
            {"烟头", 0, new Color(210, 150, 90)},
            {"陶瓷碗", 0, new Color(120, 160, 200)},
            {"苹果核", 1, new Color(200, 30, 30)},
            {"香蕉皮", 1, new Color(230, 200, 40)},
            {"菜叶", 1, new Color(60, 150, 50)},
            {"塑料瓶", 2, new Color(180, 220, 240)},
            {"旧报纸", 2, new Color(150, 150, 140)},
            {"纸箱", 2, new Color(160, 110, 60)},
            {"废电池", 3, new Color(30, 30, 30)},
            {"过期药品", 3, new Color(150, 60, 160)}};

    private static final double MAX_DISTANCE = Math.sqrt(3) * 255;

    private static String appKey;
    private static String secretKey;

    public static void main(String[] args) throws Exception {
        appKey = args[1];
        secretKey = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/jdai/", JdAiPlatformStub::handle);
        server.start();
        System.out.println("JD AI stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/jdai/");
    }

    private static void handle(HttpExchange exchange) {
        try {
            String api = StrUtil.subAfter(exchange.getRequestURI().getPath(), "/jdai/", false);
            Map<String, String> query = HttpUtil.decodeParamMap(exchange.getRequestURI().getRawQuery(), "UTF-8");
            JSONObject body = JSONUtil.parseObj(IoUtil.read(exchange.getRequestBody(), "UTF-8"));
            byte[] answer = answer(api, query, body).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static JSONObject answer(String api, Map<String, String> query, JSONObject body) {
        if (!appKey.equals(query.get("appkey"))) {
            return error("10001", "appkey 无效");
        }
        if (!SecureUtil.md5(secretKey + query.get("timestamp")).equals(query.get("sign"))) {
            return error("10002", "签名错误");
        }
        String cityId = body.getStr("cityId");
        String[] city = CITIES.get(cityId);
        if (city == null) {
            return error("10003", "不支持的城市 id：" + cityId);
        }
        if ("garbageTextSearch".equals(api)) {
            String text = body.getStr("text");
            if (StrUtil.isBlank(text)) {
                return error("10003", "缺少参数 text");
            }
            return result(cityId, city, item -> TextSimilarity.similar(text, (String) item[0]));
        }
        if ("garbageImageSearch".equals(api)) {
            if (StrUtil.isBlank(body.getStr("imgBase64"))) {
                return error("10003", "缺少参数 imgBase64");
            }
            BufferedImage image;
            try {
                image = ImgUtil.toImage(body.getStr("imgBase64"));
            } catch (Exception e) {
                image = null;
            }
            if (image == null) {
                return error("10003", "imgBase64 不是图片");
            }
            Color mean = meanColor(image);
            return result(cityId, city, item -> 1 - distance(mean, (Color) item[2]) / MAX_DISTANCE);
        }
        return error("10004", "未知接口：" + api);
    }

    /** 给每个物品打分，按分数从高到低列出得分大于 0 的物品；一个都没有时 status 为 1 */
    private static JSONObject result(String cityId, String[] city, ToDoubleFunction<Object[]> score) {
        JSONArray list = JSONUtil.createArray();
        for (Object[] item : ITEMS) {
            double confidence = NumberUtil.round(score.applyAsDouble(item), 4).doubleValue();
            if (confidence > 0) {
                int kind = (Integer) item[1];
                list.add(JSONUtil.createObj().put("garbage_name", item[0]).put("cate_name", city[kind + 1])
                        .put("city_id", cityId).put("city_name", city[0]).put("ps", PS[kind])
                        .put("confidence", confidence));
            }
        }
        list.sort((a, b) -> Double.compare(((JSONObject) b).getDouble("confidence"),
                ((JSONObject) a).getDouble("confidence")));
        JSONObject result = JSONUtil.createObj().put("status", list.isEmpty() ? 1 : 0).put("garbage_info", list);
        return JSONUtil.createObj().put("code", "10000").put("msg", "查询成功").put("result", result);
    }

    private static JSONObject error(String code, String msg) {
        return JSONUtil.createObj().put("code", code).put("msg", msg);
    }

    private static Color meanColor(BufferedImage image) {
        long r = 0, g = 0, b = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                Color c = new Color(image.getRGB(x, y));
                r += c.getRed();
                g += c.getGreen();
                b += c.getBlue();
            }
        }
        long n = (long) image.getWidth() * image.getHeight();
        return new Color((int) (r / n), (int) (g / n), (int) (b / n));
    }

    private static double distance(Color a, Color b) {
        int r = a.getRed() - b.getRed(), g = a.getGreen() - b.getGreen(), bl = a.getBlue() - b.getBlue();
        return Math.sqrt(r * r + g * g + bl * bl);
    }
}
