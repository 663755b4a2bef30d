/*
 * Static helpers that read values from a servlet request and record the request. getRequest looks
 * up a key in the session, then the headers, then the cookies. getRequestIP and getDomain derive
 * the client address and the server origin. log prints a summary, saves a ReqLogData
 * asynchronously and stores its id as thread-local REQUEST_ID, which HttpCodeUtils later uses to
 * attach request and response bodies. canLog decides which URIs may have their bodies recorded.
 */
package im.dart.boot.spring.web.util;

import im.dart.boot.common.thread.ThreadLocalExtendUtils;
import im.dart.boot.common.thread.ThreadLocalUtils;
import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.Convert;
import im.dart.boot.common.util.JsonUtils;
import im.dart.boot.common.util.Runner;
import im.dart.boot.common.util.UUID;
import im.dart.boot.spring.web.cache.SessionCache;
import im.dart.boot.spring.web.data.ReqLogData;
import im.dart.boot.spring.web.data.UserLoginData;
import im.dart.boot.spring.web.service.IRequestLogService;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求帮助类
 */
public class RequestUtils {

    private static final Logger log = LoggerFactory.getLogger(RequestUtils.class);

    /**
     * 是否可以记录请求数据
     *
     * @param uri 请求Url
     * @return 是否可以存储 Boolean
     */
    public static boolean canLog(String uri) {
        if (Checker.isEmpty(uri)) {
            log.warn("URI Empty");
            return false;
        }
        // Matches by suffix: "/api/user/login" and "/x/change/pass" are refused, but "/api/login2"
        // is allowed. A refused URI keeps no body in its record and gets no later updates.
        if (uri.endsWith("/login") || uri.endsWith("/change/pass")) {
            return false;
        }
        return true;
    }

    /**
     * 设置用户的信息
     *
     * @param request 请求
     * @return 用户ID
     */
    public static Serializable setLoginInfo(HttpServletRequest request) {
        // Resolves the logged-in user from the token through the session cache and returns null if
        // any step comes up empty. On success it stores the id as thread-local "updater".
        String token = RequestUtils.getRequest(request, "token");
        if (Checker.isEmpty(token)) {
            return null;
        }
        // The cache read and cast run inside Runner.safeRun.
        UserLoginData data = Runner.safeRun(() -> (UserLoginData) SessionCache.get(token));
        if (Checker.isEmpty(data)) {
            return null;
        }
        Serializable id = data.getId();

        if (Checker.isEmpty(id)) {
            return null;
        }
        log.debug("Login User ID : {}", id);

        ThreadLocalUtils.put("updater", data.getId());

        return id;
    }

    /**
     * 打印请求对象
     *
     * @param request 请求对象
     */
    public static void log(IRequestLogService requestLogService, HttpServletRequest request, Serializable loginId, String body) {
        // The summary line is written on every call; the stored record is built only when a log
        // service is passed.
        String uri = request.getRequestURI();
        String method = request.getMethod();
        String ip = RequestUtils.getRequestIP(request);
        String userAgent = RequestUtils.getUserAgent(request);
        String token = RequestUtils.getRequest(request, "token");
        String did = RequestUtils.getRequest(request, "didKey");
        String apiSafe = RequestUtils.getRequest(request, "ask");
        String webFinger = RequestUtils.getRequest(request, "webFinger");

        // token 不直接写入日志
        log.info("Request=> URI: [{} - {}] => IP : [{}] => DID: [{}] => Finger: [{}] => token: [{}] => Safe: [{}] =>  agent: [{}]",
                method, uri, ip, did, webFinger, Checker.isEmpty(token) ? token : "***", apiSafe, userAgent);
        if (Checker.isEmpty(requestLogService)) {
            return;
        }

        // Every header, including a token header, becomes part of one JSON string. For a repeated
        // header name, getHeader keeps only its first value.
        Map<String, Object> headers = new HashMap<>();

        Enumeration<String> headerNames = request.getHeaderNames();
        if (Checker.isNotEmpty(headerNames)) {
            while (headerNames.hasMoreElements()) {
                String key = headerNames.nextElement();
                headers.put(key, request.getHeader(key));
            }
        }

        // A fresh id per request links this record to the later updates from HttpCodeUtils.
        String reqId = UUID.uidStr();

        ReqLogData data = new ReqLogData();
        data.setReqId(reqId);
        data.setReqHeaders(JsonUtils.safeToJson(headers));
        // A body from a URI that canLog refuses is left out. A body equal to the literal text
        // "null" is stored as null.
        if (RequestUtils.canLog(uri)) {
            // body 数据
            data.setReqBody(Objects.equals("null", body) ? null : body);
        }
        data.setLoginId(Convert.toStr(loginId));
        // 基本字段
        data.setReqMethod(method);
        data.setUri(uri);
        data.setIp(ip);
        data.setDid(did);
        data.setFinger(webFinger);
        data.setToken(token);
        data.setAgent(userAgent);

        // Runs on the system executor, so the request thread does not wait for storage.
        ThreadLocalExtendUtils.executeForSystemExecutor(() -> requestLogService.save(data));

        // HttpCodeUtils.changeRequestLog skips its updates when this id is absent, which happens
        // whenever log returned early for lack of a service.
        ThreadLocalUtils.put("REQUEST_ID", reqId);

    }

    /**
     * 获取所有Request 请求， 包含session、header、cookie
     *
     * @param request 请求
     * @param key     key
     * @return 值
     */
    public static String getRequest(HttpServletRequest request, String key) {
        // The first non-empty source wins. A session attribute shadows a header of the same name,
        // which in turn shadows a cookie; the result is null when none has the key.
        String value = RequestUtils.getSession(request, key);
        if (Checker.isNotEmpty(value)) {
            return value;
        }

        value = RequestUtils.getHeader(request, key);
        if (Checker.isNotEmpty(value)) {
            return value;
        }

        // 最后是cookie
        return RequestUtils.getCookie(request, key);
    }

    /**
     * 获取 Session 中的值
     *
     * @param request 请求对象
     * @param key     key
     * @return 值
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getSession(HttpServletRequest request, String key) {
        // getSession() with no argument creates a session when none exists, so every getRequest
        // lookup may start one. Because the cast is unchecked, the attribute must match the type
        // the caller assigns it to.
        return (T) request.getSession().getAttribute(key);
    }


    /**
     * 获取 Request Header 中的值
     *
     * @param request 请求
     * @param key     key
     * @return 值
     */
    public static String getHeader(HttpServletRequest request, String key) {
        return request.getHeader(key);
    }

    /**
     * 获取 Cookie 中的值
     *
     * @param request 请求
     * @return 值
     */
    public static String getCookie(HttpServletRequest request, String key) {
        Cookie[] cookies = request.getCookies();
        if (Checker.isEmpty(cookies)) {
            return null;
        }
        // Returns the value of the first cookie whose name matches exactly, case included.
        for (Cookie cookie : cookies) {
            if (Objects.equals(key, cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * 获取User-Agent
     *
     * @param request 请求对象
     * @return User-Agent
     */
    public static String getUserAgent(HttpServletRequest request) {
        return request.getHeader("User-Agent");
    }

    /**
     * 获取请求URL
     *
     * @param request 请求对象
     * @return 请求URL
     */
    public static String getRequestUrl(HttpServletRequest request) {
        return request.getRequestURL().toString();
    }

    /**
     * 获取请求URI
     *
     * @param request 请求对象
     * @return 请求URI
     */
    public static String getRequestUri(HttpServletRequest request) {
        return request.getRequestURI();
    }

    /**
     * 获取请求servletPath
     *
     * @param request 请求对象
     * @return servletPath
     */
    public static String getServletPath(HttpServletRequest request) {
        return request.getServletPath();
    }

    /**
     * 获取请求contextPath
     *
     * @param request 请求对象
     * @return contextPath
     */
    public static String getContextPath(HttpServletRequest request) {
        return request.getContextPath();
    }

    /**
     * 获取请求domain
     *
     * @param request 请求对象
     * @return domain
     */
    public static String getDomain(HttpServletRequest request) {
        int port = request.getServerPort();
        String scheme = request.getScheme();
        String start = String.format("%s://%s", scheme, request.getServerName());
        if (port == 80 && "HTTP".equalsIgnoreCase(scheme)) {
            return start;
        }
        if (port == 443 && "HTTPS".equalsIgnoreCase(scheme)) {
            return start;
        }
        return String.format("%s:%s", start, port);
    }

    /**
     * 获取请求主机IP地址,如果通过代理进来，则透过防火墙获取真实IP地址
     *
     * @param request 请求对象
     * @return IP地址
     * @link X-Forwarded-For:
     * Squid 服务代理
     * @link Proxy-Client-IP: apache 服务代理
     * @link WL-Proxy-Client-IP: weblogic 服务代理
     */
    public static String getRequestIP(HttpServletRequest request) {
        // Falls through x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP and then the remote
        // address, skipping a value that is empty or is "unknown" in any case.
        String ip = request.getHeader("x-forwarded-for");
        if (Checker.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (Checker.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (Checker.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        if (Checker.isEmpty(ip)) {
            ip = "127.0.0.1";
        } else {
            // A forwarded chain "A, B" keeps only "A", the first hop.
            if (ip.indexOf(",") > 0) {
                ip = ip.substring(0, ip.indexOf(","));
            }
        }
        return ip;
    }

    /**
     * 读取请求体
     *
     * @param request 请求
     * @return 请求体
     */
    public static String readRequestBody(HttpServletRequest request) {
        // Reads line by line, so a two-line body comes back as one line with the break removed. On
        // an exception the error is logged and whatever was read so far is returned; an empty body
        // gives "".
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = request.getReader();
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception ex) {
            log.error("readRequestBody", ex);
        }
        return sb.toString();
    }

}
