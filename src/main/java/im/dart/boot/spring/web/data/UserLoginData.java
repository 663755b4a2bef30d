/*
 * Serializable login record holding the user's id, session token and per-login AES key; the
 * example login sets only the id before handing it on.
 */
package im.dart.boot.spring.web.data;

import im.dart.boot.common.data.Base;

import java.io.Serializable;

/**
 * 登录数据
 */
public class UserLoginData extends Base {

    // 登录ID
    private Serializable id;
    // 登录token
    private String token;
    // 登录AesKey
    private String aesKey;

    public Serializable getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getAesKey() {
        return aesKey;
    }

    /**
     * The id can be any Serializable, such as the String name in the example login.
     */
    public void setId(Serializable id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

}
