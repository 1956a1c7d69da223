package club.calrinor.jd;

import club.calrinor.jd.api.JdGarbageSortingService;
import club.calrinor.jd.api.impl.JdGarbageSortingServiceImpl;
import club.calrinor.jd.domian.GarbageInfo;
import club.calrinor.jd.exception.JdGarbageSortingException;

/**
 * <p>自定义京东垃圾分类查询 Client</p>
 */
public class JdGarbageSortingClient {

    /**
     * Assigned once in the constructor; each method below only delegates and adds no checks of its
     * own.
     */
    private JdGarbageSortingService jdGarbageSortingService;

    public JdGarbageSortingClient(String appKey, String secretKey) {
        // The city id is always passed as null, so every query made through this client uses
        // DEFAULT_CITY_ID; no other city can be chosen here.
        jdGarbageSortingService = new JdGarbageSortingServiceImpl(appKey, secretKey, null);
    }

    /**
     * 通过图片地址查询垃圾分类信息
     *
     * @param url 图片地址
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    public GarbageInfo searchByImageUrl(String url) throws JdGarbageSortingException {
        return jdGarbageSortingService.searchByImageUrl(url);
    }


    /**
     * 通过图片绝对路径查询垃圾分类信息
     *
     * @param path 图片绝对路径
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    public GarbageInfo searchByImagePath(String path) throws JdGarbageSortingException {
        return jdGarbageSortingService.searchByImagePath(path);
    }


    /**
     * 通过图片 base64 字符串获取垃圾分类信息
     *
     * @param base64 base64 字符串
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    public GarbageInfo searchByBase64(String base64) throws JdGarbageSortingException {
        return jdGarbageSortingService.searchByBase64(base64);
    }

    /**
     * 通过文字描述查询垃圾分类信息
     *
     * @param text 文字描述
     * @return 垃圾分类信息
     * @throws JdGarbageSortingException 自定义异常
     */
    public GarbageInfo searchByText(String text) throws JdGarbageSortingException {
        return jdGarbageSortingService.searchByText(text);
    }

}
