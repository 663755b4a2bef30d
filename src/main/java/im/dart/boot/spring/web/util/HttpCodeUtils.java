/*
 * Decrypts incoming JSON request bodies and encrypts outgoing response data with AES keys chosen
 * through AesConfig. For requests, the URL mappings received through ScanUrlEvent decide whether
 * to decrypt; for responses, the handler method's UrlMapping annotation decides. decode must run
 * before the controller reads the body, because it replaces the body of a
 * ReadHttpServletRequestWrapper with the plaintext. encode moves a Result's data into its encrypt
 * field. Both paths pick the key in getLoginAesKey and, when a log service exists, update the log
 * record whose id RequestUtils.log stored in thread-local state.
 */
package im.dart.boot.spring.web.util;

import com.fasterxml.jackson.databind.JsonNode;

import im.dart.boot.common.constant.Charsets;
import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.data.Result;
import im.dart.boot.common.thread.ThreadLocalExtendUtils;
import im.dart.boot.common.thread.ThreadLocalUtils;
import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.JsonUtils;
import im.dart.boot.common.util.Runner;
import im.dart.boot.spring.web.annotation.UrlMapping;
import im.dart.boot.spring.web.cache.SessionCache;
import im.dart.boot.spring.web.config.AesConfig;
import im.dart.boot.spring.web.config.ScanUrlEvent;
import im.dart.boot.spring.web.config.ScanUrlMapping;
import im.dart.boot.spring.web.constant.WebConst;
import im.dart.boot.spring.web.context.ReadHttpServletRequestWrapper;
import im.dart.boot.spring.web.data.UrlMappingData;
import im.dart.boot.spring.web.data.UserLoginData;
import im.dart.boot.spring.web.service.IRequestLogService;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.stereotype.Component;

/**
 * 解码数据
 */
@Component
public class HttpCodeUtils implements ApplicationListener<ScanUrlEvent> {

    private static final Logger log = LoggerFactory.getLogger(HttpCodeUtils.class);

    /**
     * A request body to decrypt is a JSON object carrying the ciphertext string under this field,
     * for example {"_d": "..."}; any other fields are ignored.
     */
    private static final String ENCODE_FIELD = "_d";

    @Autowired
    private AesConfig aesConfig;

    @Autowired(required = false)
    private IRequestLogService requestLogService;

    /**
     * Set by onApplicationEvent. fetchInMapping dereferences it, so the ScanUrlEvent must have
     * been published before JSON requests reach the mapping lookup in decode.
     */
    private ScanUrlMapping mapping;

    /**
     * Aes key
     *
     * @param request 请求
     * @return AesKey
     */
    private String getLoginAesKey(HttpServletRequest request) {
        // 登录Key
        if (aesConfig.isLoginAesKey()) {
            // With per-login keys on, the key follows the token, which is found in the session,
            // then a header, then a cookie. A key cached under WebConst.CACHE_AES_KEY(token) wins;
            // otherwise the key of the UserLoginData cached under the token is used. A missing
            // request, token or login yields null.
            if (Checker.isEmpty(request)) {
                return null;
            }
            String token = RequestUtils.getRequest(request, "token");
            if (Checker.isEmpty(token)) {
                return null;
            }
            // 缓存中的 AesKey
            String key = SessionCache.get(WebConst.CACHE_AES_KEY(token));
            if (Checker.isNotEmpty(key)) {
                return key;
            }
            UserLoginData data = SessionCache.get(token);
            if (Checker.isEmpty(data)) {
                return null;
            }
            return data.getAesKey();
        }
        // 默认使用配置文件
        return aesConfig.getAesKey();
    }

    @Override
    public void onApplicationEvent(ScanUrlEvent event) {
        this.mapping = event.getMapping();
    }

    /**
     * 查找匹配 url 的映射
     *
     * @param path url
     * @return 匹配的映射，没有时为 null
     */
    private UrlMappingData fetchInMapping(String path) {

        Collection<UrlMappingData> mappings = this.mapping.urlMappings();
        if (Checker.isEmpty(mappings)) {
            return null;
        }

        // findAny on a parallel stream may return any matching entry, so when patterns overlap,
        // which mapping decides encryption is not fixed.
        return mappings.parallelStream().filter(m -> m.match(path)).findAny().orElse(null);
    }

    /**
     * Asynchronously writes the decrypted request body (req true) or the response JSON (req false)
     * onto the record named by the thread-local REQUEST_ID. It does nothing when there is no log
     * service, when canLog refuses the uri, or when no id was set.
     */
    private void changeRequestLog(final String uri, final boolean req, final String body) {
        if (Checker.isEmpty(this.requestLogService)) {
            return;
        }
        if (!RequestUtils.canLog(uri)) {
            return;
        }
        String reqId = (String) ThreadLocalUtils.get("REQUEST_ID");

        if (Checker.isEmpty(reqId)) {
            return;
        }
        ThreadLocalExtendUtils.executeForSystemExecutor(() -> {

            // RequestUtils.log queues the save of this record on the same executor. The one-second
            // wait normally lets that save finish before this update.
            Runner.sleep(1000);
            if (req) {
                requestLogService.updateRequestBody(reqId, body);
            } else {
                requestLogService.updateResponse(reqId, body);
            }
        });
    }

    /**
     * 解密数据
     *
     * @param request 请求
     */
    public void decode(HttpServletRequest request) {
        // Each early return leaves the request untouched: no key configured, ask header equal to
        // ASK_FALSE, a non-JSON content type, an unmapped or unencrypted path, or no non-empty _d
        // field.
        if (!aesConfig.hasKey()) {
            return;
        }
        String safeKey = RequestUtils.getHeader(request, "ask");
        if (Objects.equals("ASK_FALSE", safeKey)) {
            return;
        }

        // 检查请求数据类型
        String contentType = request.getContentType();
        if (Checker.isEmpty(contentType)) {
            return;
        }
        // contains rather than equals, so "application/json;charset=UTF-8" also passes.
        if (!contentType.contains("application/json")) {
            return;
        }

        // 参数数据要求解密
        UrlMappingData mapping = this.fetchInMapping(request.getServletPath());
        if (Checker.isEmpty(mapping)) {
            return;
        }
        if (!mapping.isRequestEncrypted()) {
            return;
        }

        String json = RequestUtils.readRequestBody(request);

        if (Checker.isEmpty(json)) {
            return;
        }

        JsonNode obj = JsonUtils.safeToObj(json);
        if (Checker.isEmpty(obj)) {
            return;
        }
        String fieldVal = JsonUtils.getStringValue(obj, ENCODE_FIELD);
        if (Checker.isEmpty(fieldVal)) {
            return;
        }
        // Only this wrapper type can have its body replaced; for any other request, nothing
        // further happens.
        if (request instanceof ReadHttpServletRequestWrapper) {
            try {

                log.debug("Decode Receive Data: {}", fieldVal);
                String key = this.getLoginAesKey(request);
                String data = aesConfig.decode(fieldVal, key);
                log.debug("Decode Receive Data Finished : {}", data);
                ((ReadHttpServletRequestWrapper) request).setBody(data.getBytes(Charsets.UTF_8));
                // The plaintext, not the ciphertext, is what goes into the log.
                this.changeRequestLog(request.getRequestURI(), true, data);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // Any decryption failure is logged and rethrown as the SERIALIZE_ERROR exception,
                // which leaves preHandle.
                throw DartCode.SERIALIZE_ERROR.exception();
            }
        }

    }

    /**
     * 处理
     *
     * @param body    返回数据
     * @param method   接口方法
     * @param request 请求
     * @return 处理后的数据
     */
    public Object encode(Object body, Method method, ServerHttpRequest request) {
        // Logged before any key or annotation check, so the log always holds the unencrypted
        // response.
        this.changeRequestLog(request.getURI().getPath(), false, JsonUtils.safeToJson(body));
        if (!aesConfig.hasKey()) {
            return body;
        }
        UrlMapping mapping = method.getAnnotation(UrlMapping.class);
        if (Checker.isEmpty(mapping) || !mapping.responseEncrypted()) {
            return body;
        }
        try {
            Result<?> result;
            // A body that is not a Result is wrapped with Result.of, so an encrypted response
            // always leaves as a Result.
            if (body instanceof Result) {
                result = (Result<?>) body;
            } else {
                result = Result.of(body);
            }
            if (Checker.isEmpty(result)) {
                return body;
            }
            Object data = result.getData();
            // Empty data returns the original body, not the wrapper built above.
            if (Checker.isEmpty(data)) {
                return body;
            }

            String json = JsonUtils.safeToJson(data);
            // Needs a servlet-based request. A failed cast is caught below, like any other
            // failure, and the body goes out unencrypted.
            ServletServerHttpRequest req = (ServletServerHttpRequest) request;
            String key = this.getLoginAesKey(req.getServletRequest());
            String encodeData = aesConfig.encode(json, key);
            // The same Result instance gets the ciphertext in encrypt and its data cleared, then
            // is returned.
            result.setEncrypt(encodeData);
            result.clearData();
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return body;
    }

}
