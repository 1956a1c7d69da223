/*
 * Turns an image or a text description into a garbage-category result through a signed HTTP POST.
 * The three image entry points reduce their input to a base64 string and meet in
 * garbageImageSearch, while searchByText builds its own body; both paths then call requestGet for
 * the signed URL and requestToSend for the call and parsing. The instance holds only the key pair
 * and the city id, fixed at construction, so one object can serve many calls. Blank input, a
 * failed code or an image error raise JdGarbageSortingException, while a non-zero status or no
 * confident match returns null.
 */
package club.calrinor.jd.api.impl;

import club.calrinor.jd.api.JdGarbageSortingService;
import club.calrinor.jd.domian.GarbageInfo;
import club.calrinor.jd.exception.JdGarbageSortingException;
import club.calrinor.utils.ImageUtil;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

/**
 * <p>京东垃圾分类查询接口实现类</p>
 */
public class JdGarbageSortingServiceImpl implements JdGarbageSortingService {

    private final String appKey;
    private final String secretKey;
    private final String cityId;
    private static final String SEARCH_SUCCESS_CODE = "10000";
    private static final String CODE_FIELD = "code";
    private static final String RESULT_FIELD = "result";
    private static final int SUCCESS_STATUS = 0;
    private static final String STATUS_FIELD = "status";
    private static final String GARBAGE_INFO_FIELD = "garbage_info";
    private static final String CONFIDENCE_FIELD = "confidence";

    /**
     * 构造函数，城市 id 为空时使用默认的城市id
     *
     * @param appKey    京东AppKey
     * @param secretKey 京东SecretKey
     * @param cityId    城市 id
     */
    public JdGarbageSortingServiceImpl(String appKey, String secretKey, String cityId) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        // A null, empty or whitespace-only city id falls back to DEFAULT_CITY_ID;
        // JdGarbageSortingClient always passes null, so its requests use the default.
        this.cityId = StrUtil.isNotBlank(cityId) ? cityId : DEFAULT_CITY_ID;
    }

    /**
     * 通过图片地址获取垃圾分类信息
     *
     * @param url 图片地址
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 异常
     */
    @Override
    public GarbageInfo searchByImageUrl(String url) throws JdGarbageSortingException {
        // ImageUtil throws on a blank URL or a failed download, so garbageImageSearch only sees a
        // base64 string produced from a real image.
        String base = ImageUtil.imageUrlToBase64(url);
        return garbageImageSearch(base);
    }


    /**
     * 通过图片绝对路径获取垃圾分类信息
     *
     * @param path 图片绝对路径
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 异常
     */
    @Override
    public GarbageInfo searchByImagePath(String path) throws JdGarbageSortingException {
        String base = ImageUtil.imagePathToBase64(path);
        return garbageImageSearch(base);
    }


    /**
     * 通过图片 base64 获取垃圾分类信息
     *
     * @param base64 base64 编码的图片
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 异常
     */
    @Override
    public GarbageInfo searchByBase64(String base64) throws JdGarbageSortingException {
        // The string is passed on unchecked apart from the blank test in garbageImageSearch.
        return garbageImageSearch(base64);
    }

    /**
     * 通过文字描述查询垃圾分类信息
     *
     * @param text 文字描述
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 异常
     */
    @Override
    public GarbageInfo searchByText(String text) throws JdGarbageSortingException {

        // Rejected before any request is built, so no signed URL or HTTP call is made for blank
        // text.
        if (StrUtil.isBlank(text)) {
            throw new JdGarbageSortingException("无文本");
        }

        JSONObject param = JSONUtil.createObj();
        param.put("text", text);
        param.put("cityId", cityId);

        return requestToSend(requestGet(GARBAGE_TEXT_SEARCH), param.toString());
    }

    /**
     * 组装带签名的请求 url
     *
     * @param apiUrl 接口名称
     * @return url
     */
    private String requestGet(String apiUrl) {

        // The timestamp is in milliseconds, and the same value goes both into the signature and
        // into the query, so the two always match.
        long timestamp = DateUtil.current(false);
        // The sign is the MD5 hex of secretKey followed by the timestamp digits, e.g. for
        // timestamp 1700 it is md5(secretKey + "1700").
        String sign = SecureUtil.md5(secretKey + timestamp);
        // The system property jd.baseUrl, when set, replaces BASE_URL; the interface name is
        // appended directly, so the base must end with a slash.
        return System.getProperty("jd.baseUrl", BASE_URL) + apiUrl + String.format(QUERY, appKey, timestamp, sign);
    }

    private GarbageInfo garbageImageSearch(String base) throws JdGarbageSortingException {
        if (StrUtil.isBlank(base)) {
            throw new JdGarbageSortingException("无图片");
        }

        JSONObject param = JSONUtil.createObj();
        param.put("imgBase64", base);
        param.put("cityId", cityId);

        // The JSON body carries imgBase64 and cityId, mirroring the text and cityId pair sent by
        // searchByText.
        return requestToSend(requestGet(GARBAGE_IMAGE_SEARCH), param.toString());
    }

    /**
     * 进行 Http 请求
     *
     * @param url   路径
     * @param param 参数（json 类型）
     * @return 返回垃圾信息
     * @throws JdGarbageSortingException 异常
     */
    private GarbageInfo requestToSend(String url, String param) throws JdGarbageSortingException {
        String response = HttpUtil.post(url, param);

        JSONObject object = JSONUtil.parseObj(response);

        // The code is compared as a string, so a numeric 10000 in the response also matches; on
        // any other code the whole raw response is put into the exception message.
        if (!SEARCH_SUCCESS_CODE.equals(object.getStr(CODE_FIELD))) {
            throw new JdGarbageSortingException("查询失败，" + response);
        }

        JSONObject result = object.getJSONObject(RESULT_FIELD);
        // The outer code only says the call was accepted; a non-zero inner status means no
        // recognition result, which is reported as null rather than as an exception.
        if (SUCCESS_STATUS != result.getInt(STATUS_FIELD)) {
            return null;
        }

        JSONArray garbageInfo = result.getJSONArray(GARBAGE_INFO_FIELD);

        // A fresh GarbageInfo starts with confidence 0, so the first item that passes the 0.7
        // threshold always replaces it.
        GarbageInfo info = new GarbageInfo();

        // 取置信度不低于 0.7 的结果中置信度最高的一项
        for (int i = 0; i < garbageInfo.size(); i++) {
            JSONObject item = garbageInfo.getJSONObject(i);
            double confidence = item.getDouble(CONFIDENCE_FIELD);
            if (confidence < 0.7) {
                continue;
            }

            // The strict comparison keeps the earlier item on a tie. For confidences 0.65, 0.8 and
            // 0.9, the first is skipped, the second replaces the empty start object and the third
            // replaces the second.
            if (confidence > info.getConfidence()) {
                info = item.toBean(GarbageInfo.class);
            }
        }
        // When no item reaches 0.7, info is still the empty start object with a null cateName, so
        // the caller gets null; the same holds when the best item has a blank category.
        if (StrUtil.isBlank(info.getCateName())) {
            return null;
        }
        return info;
    }


}
