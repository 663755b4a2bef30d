/*
 * Mutable bean holding one request's log record: request id, login id, uri, method, ip, device id,
 * fingerprint, token, agent, headers and body, all as strings, on top of Base. Every accessor just
 * reads or writes its field, with no validation, defaults or derived values, so each field stays
 * null until set.
 */
package im.dart.boot.spring.web.data;

import im.dart.boot.common.data.Base;

/**
 * 请求记录实体
 */
public class ReqLogData extends Base {

    // 请求记录ID
    private String reqId;
    // 请求人ID
    private String loginId;
    // 请求地址
    private String uri;
    // 请求方式
    private String reqMethod;
    // IP
    private String ip;
    // DeviceId
    private String did;
    // 设备指纹
    private String finger;
    // 请求token
    private String token;
    // 请求agent
    private String agent;
    // 请求头
    private String reqHeaders;
    // 请求体
    private String reqBody;

    /**
     * Getters return the stored values unchanged; none of them computes or normalizes anything.
     */
    public String getReqId() {
        return reqId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getUri() {
        return uri;
    }

    public String getReqMethod() {
        return reqMethod;
    }

    public String getIp() {
        return ip;
    }

    public String getDid() {
        return did;
    }

    public String getFinger() {
        return finger;
    }

    public String getToken() {
        return token;
    }

    public String getAgent() {
        return agent;
    }

    /**
     * Headers are kept as one string; this class imposes no format on it.
     */
    public String getReqHeaders() {
        return reqHeaders;
    }

    /**
     * Body is whatever text the setter received and may be null.
     */
    public String getReqBody() {
        return reqBody;
    }

    /**
     * Setters accept null or empty values without checks; no field is required here.
     */
    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setReqMethod(String reqMethod) {
        this.reqMethod = reqMethod;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setReqHeaders(String reqHeaders) {
        this.reqHeaders = reqHeaders;
    }

    public void setReqBody(String reqBody) {
        this.reqBody = reqBody;
    }

}
