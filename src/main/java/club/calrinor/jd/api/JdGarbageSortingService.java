package club.calrinor.jd.api;

import club.calrinor.jd.domian.GarbageInfo;
import club.calrinor.jd.exception.JdGarbageSortingException;

/**
 * <p>京东垃圾分类查询接口</p>
 */
public interface JdGarbageSortingService {

    /**
     * 接口根地址
     */
    String BASE_URL = "https://aiapi.jd.com/jdai/";

    /**
     * 参数拼接
     */
    String QUERY = "?appkey=%s&timestamp=%s&sign=%s";

    /**
     * 默认城市id，上海地区
     */
    String DEFAULT_CITY_ID = "310000";

    /**
     * 接口名称 - 通过图片识别垃圾分类
     */
    String GARBAGE_IMAGE_SEARCH = "garbageImageSearch";

    /**
     * 接口名称 - 通过描述识别垃圾分类
     */
    String GARBAGE_TEXT_SEARCH = "garbageTextSearch";


    /**
     * 通过图片地址查询垃圾分类信息
     *
     * @param url 图片地址
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    GarbageInfo searchByImageUrl(String url) throws JdGarbageSortingException;


    /**
     * 通过图片绝对路径查询垃圾分类信息
     *
     * @param path 图片绝对路径
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    GarbageInfo searchByImagePath(String path) throws JdGarbageSortingException;


    /**
     * 通过图片 base64 字符串获取垃圾分类信息
     *
     * @param base64 base64 字符串
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    GarbageInfo searchByBase64(String base64) throws JdGarbageSortingException;

    /**
     * 通过文字描述查询垃圾分类信息
     *
     * @param text 文字描述
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    GarbageInfo searchByText(String text) throws JdGarbageSortingException;
}
