/*
 * 示例程序：用 JdGarbageSortingClient 按 text、url、path 或 base64 查询一次，并打印结果。
 *
 * 用法：java -Djd.baseUrl=http://127.0.0.1:PORT/jdai/ -cp target/classes:hutool-all.jar example/Example.java
 *       APPKEY SECRETKEY text|url|path|base64 VALUE
 */

import club.calrinor.jd.JdGarbageSortingClient;
import club.calrinor.jd.domian.GarbageInfo;
import club.calrinor.jd.exception.JdGarbageSortingException;

public class Example {

    public static void main(String[] args) {
        // args[0] and args[1] are the app key and secret key, args[2] picks the lookup and args[3]
        // is its value; with fewer arguments the program ends with ArrayIndexOutOfBoundsException.
        JdGarbageSortingClient client = new JdGarbageSortingClient(args[0], args[1]);
        GarbageInfo info;
        try {
            switch (args[2]) {
                case "text":
                    info = client.searchByText(args[3]);
                    break;
                case "url":
                    info = client.searchByImageUrl(args[3]);
                    break;
                case "path":
                    info = client.searchByImagePath(args[3]);
                    break;
                case "base64":
                    info = client.searchByBase64(args[3]);
                    break;
                default:
                    // Kinds are matched exactly and case-sensitively, so "Text" ends up here.
                    throw new IllegalArgumentException("kind must be text, url, path or base64: " + args[2]);
            }
        } catch (JdGarbageSortingException e) {
            System.out.println(e.getMessage());
            // Returning here keeps info definitely assigned on the printing line below.
            return;
        }
        // Null means nothing was recognised, for example when every candidate scores below 0.7.
        System.out.println(info == null ? "未识别到垃圾分类" : info);
    }
}
