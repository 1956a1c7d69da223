/*
 * Reads an image from a URL or a local path and re-encodes it as a base64 string in the format
 * named by its extension. Blank input and a missing extension are rejected before any read, and
 * every read or encode failure is logged and rethrown as JdGarbageSortingException.
 */
package club.calrinor.utils;

import club.calrinor.jd.exception.JdGarbageSortingException;

import cn.hutool.core.img.ImgUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.awt.image.BufferedImage;
import java.net.URL;

public class ImageUtil {
    private static final Log log = LogFactory.get(ImageUtil.class.getName());

    /**
     * 图片地址转 base64 字符串
     *
     * @param url 图片地址
     * @return base64 字符串
     */
    public static String imageUrlToBase64(String url) throws JdGarbageSortingException {
        if (StrUtil.isBlank(url)) {
            throw new JdGarbageSortingException("图片地址不能为空");
        }
        // The query string is cut off first and the text after the last dot is lowercased, e.g.
        // "img/a.PNG?w=1" gives "png"; with no dot, the whole pre-query string is taken.
        String imageType = url.split("\\?")[0].substring(url.split("\\?")[0].lastIndexOf(".") + 1).toLowerCase();
        if (StrUtil.isBlank(imageType)) {
            throw new JdGarbageSortingException("图片类型获取失败");
        }
        try {
            BufferedImage image = ImgUtil.read(new URL(url));
            // The decoded image is re-encoded in the extension's format, so the output is not the
            // original file bytes.
            return ImgUtil.toBase64(image, imageType);
        } catch (Exception e) {
            log.error(e);
            throw new JdGarbageSortingException("图片处理错误");
        }
    }

    /**
     * 获取本地图片的绝对路径获取 base64
     *
     * @param path 图片路径
     * @return base64 字符串
     */
    public static String imagePathToBase64(String path) throws JdGarbageSortingException {
        if (StrUtil.isBlank(path)) {
            throw new JdGarbageSortingException("图片路径不能为空");
        }
        // The extension comes from the file name alone; file content is not checked until
        // ImgUtil.read.
        String imageType = FileUtil.extName(path);
        if (StrUtil.isBlank(imageType)) {
            throw new JdGarbageSortingException("图片类型获取失败");
        }
        try {
            BufferedImage image = ImgUtil.read(path);
            return ImgUtil.toBase64(image, imageType);
        } catch (Exception e) {
            // The cause is only logged, and the thrown exception carries a fixed message.
            log.error(e);
            throw new JdGarbageSortingException("图片处理错误");
        }
    }
}
