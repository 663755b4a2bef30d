package im.dart.boot.spring.web.constant;

/**
 * Web 常量
 */
public class WebConst {

    /**
     * 登录 AesKey 的缓存 key
     *
     * @param token 登录 token
     * @return 缓存 key
     */
    public static String CACHE_AES_KEY(String token) {
        return "AES_KEY:" + token;
    }

    /**
     * 跨域允许的 headers
     *
     * @return 逗号分隔
     */
    public static String allowHeaders() {
        return "token,ask,didKey,webFinger,Content-Type";
    }

}
