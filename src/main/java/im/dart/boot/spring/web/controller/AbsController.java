package im.dart.boot.spring.web.controller;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.util.AES2Utils;
import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.UUID;
import im.dart.boot.spring.web.cache.SessionCache;
import im.dart.boot.spring.web.constant.WebConst;
import im.dart.boot.spring.web.data.UserLoginData;
import im.dart.boot.spring.web.util.RequestUtils;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基本类，提供常用的请求、缓存与登录数据方法
 */
public abstract class AbsController {

    private static final Logger log = LoggerFactory.getLogger(AbsController.class);

    @Autowired
    protected HttpServletRequest request;

    /**
     * 放入缓存
     * 
     * @param key   key
     * @param value value
     */
    protected void putCache(String key, Serializable value) {
        SessionCache.put(key, value);
    }

    /**
     * 取出缓存
     * 
     * @param <T> T
     * @param key key
     * @return 泛型 T
     */
    protected <T extends Serializable> T getCache(String key) {
        return SessionCache.get(key);
    }

    /**
     * 放入 Session
     * 
     * @param key   key
     * @param value value
     */
    protected void putSession(String key, Serializable value) {
        request.getSession(true).setAttribute(key, value);
    }

    /**
     * 取出 Session
     * 
     * @param <T> T
     * @param key key
     * @return -
     */
    protected <T extends Serializable> T getSession(String key) {
        return RequestUtils.getSession(request, key);
    }

    /**
     * 取出 request 数据
     * 
     * @param key key
     * @return -
     */
    protected String getRequest(String key) {
        return RequestUtils.getRequest(request, key);
    }

    /**
     * 取出 header 数据
     * 
     * @param key key
     * @return -
     */
    protected String getHeader(String key) {
        return request.getHeader(key);
    }

    /**
     * 取出 cookie 数据
     * 
     * @param key key
     * @return -
     */
    protected String getCookie(String key) {
        return RequestUtils.getCookie(request, key);
    }

    /**
     * 取出 body request 原数据
     * 
     * @return -
     */
    public String readRequestBody() {
        return RequestUtils.readRequestBody(request);
    }

    /**
     * 获取 request ip
     * 
     * @return -
     */
    protected String getRequestIP() {
        return RequestUtils.getRequestIP(request);
    }

    /**
     * 删除登录数据
     */
    public void removeLoginData() {
        String token = getRequest("token");
        if (Checker.isEmpty(token)) {
            return;
        }
        putCache(token, null);
    }

    /**
     * token 设置登录数据
     * 
     * @param data UserLoginData
     */
    public void putLoginData(UserLoginData data) {
        if (Checker.isEmpty(data)) {
            return;
        }
        String token = data.getToken();
        if (Checker.isEmpty(token)) {
            token = UUID.ulid();
            data.setToken(token);
        }
        String aesKey = data.getAesKey();
        if (Checker.isEmpty(aesKey)) {
            aesKey = AES2Utils.getKey();
            data.setAesKey(aesKey);
        }
        putCache(WebConst.CACHE_AES_KEY(token), aesKey);
        putCache(token, data);
    }

    /**
     * 通过 token 获取登录数据
     * 
     * @param <T> 登录数据类型
     * @return 登录数据，无 token 时为 null
     */
    @SuppressWarnings("unchecked")
    public <T extends UserLoginData> T getUserLoginData() {
        String token = getRequest("token");
        if (Checker.isEmpty(token)) {
            return null;
        }
        return (T) getCache(token);
    }

    /**
     * 通过 token 获取登录数据
     * 
     * @return 登录数据，不存在时抛出 NOT_FOUND
     */
    protected UserLoginData getUserLoginDataOrThrow() {
        UserLoginData data = getUserLoginData();
        if (Checker.isEmpty(data)) {
            throw DartCode.NOT_FOUND.exception();
        }
        return data;
    }

    /**
     * 通过 token 获取当前登录 id
     * 
     * @return 登录 id
     */
    protected Serializable getLoginId() {
        UserLoginData data = getUserLoginDataOrThrow();
        return data.getId();
    }

}
