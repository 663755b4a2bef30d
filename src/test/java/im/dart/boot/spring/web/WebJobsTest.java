/*
 * Integration tests that start the example app on a random port and drive it over HTTP. They cover
 * URL scanning, CORS preflight, login by token header or cookie, request decryption, response
 * encryption, request logging, exception codes, and the order in which client IP and request
 * values are looked up. Without per-login keys the tests expect encryption under KEY, so CIPHER is
 * the cipher text of {"a":1}. The log service is a spy, so its real logging still runs; verify
 * with a timeout waits for calls that may land after the response returns.
 */
package im.dart.boot.spring.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.fasterxml.jackson.databind.JsonNode;

import im.dart.boot.common.data.Code;
import im.dart.boot.common.exception.DartException;
import im.dart.boot.common.util.AES2Utils;
import im.dart.boot.common.util.JsonUtils;
import im.dart.boot.example.ExampleApplication;
import im.dart.boot.example.ExampleRequestLogService;
import im.dart.boot.spring.web.config.ExceptionGlobalHandler;
import im.dart.boot.spring.web.config.ScanUrlMapping;
import im.dart.boot.spring.web.constant.WebConst;
import im.dart.boot.spring.web.data.ReqLogData;
import im.dart.boot.spring.web.util.HttpCodeUtils;
import im.dart.boot.spring.web.util.RequestUtils;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 经由示例应用的真实端口测试各项功能
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebJobsTest {

    /**
     * Sixteen ASCII characters, so AES-128; the assertions assume the app encrypts with this key.
     */
    static final String KEY = "0123456789abcdef";
    // openssl: echo -n '{"a":1}' | openssl enc -aes-128-ecb -K $(echo -n 0123456789abcdef | xxd -p) | base64
    static final String CIPHER = "4Bu2yOikMUYfFkhodEsv7w==";
    /**
     * A header in post's name:value form; the tests use it to send a plain body that is not
     * decrypted.
     */
    static final String ASK_FALSE = "ask:ASK_FALSE";

    @Autowired
    TestRestTemplate rest;

    @Autowired
    HttpCodeUtils httpCodeUtils;

    @Autowired
    ExceptionGlobalHandler exceptionGlobalHandler;

    @SpyBean
    ExampleRequestLogService logService;

    /**
     * POST json，headers 为 "name:value"
     */
    static ResponseEntity<String> post(TestRestTemplate rest, String path, String body, String... headers) {
        // Content type is always JSON, so the JSON converter and advice apply.
        HttpHeaders h = new HttpHeaders();
        h.setContentType(MediaType.APPLICATION_JSON);
        for (String header : headers) {
            // Splits at the first colon only, so "Cookie:token=x" gives header Cookie with value
            // token=x; a string with no colon throws StringIndexOutOfBoundsException.
            h.add(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1));
        }
        // TestRestTemplate does not throw on error statuses, so tests read the code from the body.
        return rest.postForEntity(path, new HttpEntity<>(body, h), String.class);
    }

    JsonNode json(String path, String body, String... headers) {
        // Null when the body is missing or is not JSON.
        return JsonUtils.safeToObj(post(rest, path, body, headers).getBody());
    }

    @Test
    void startScansTheExamplesPathsAndAnswersJson() {
        // Reads HttpCodeUtils' private mapping field by reflection to reach the scan results.
        ScanUrlMapping mapping = (ScanUrlMapping) ReflectionTestUtils.getField(httpCodeUtils, "mapping");
        assertNotNull(mapping.fetchByUrL("/user/login"));
        // Four: the example controller's login, info, logout and echo.
        assertEquals(4, mapping.urlMappings().size());
        ResponseEntity<String> r = post(rest, "/user/echo", "{\"a\":1}", ASK_FALSE);
        // Even with an encrypted payload, the reply is still JSON.
        assertTrue(MediaType.APPLICATION_JSON.isCompatibleWith(r.getHeaders().getContentType()));
    }

    @Test
    void corsHeadersAndOptionsStopsAtTheFilter() {
        HttpHeaders h = new HttpHeaders();
        h.setOrigin("http://a.test");
        h.set("Access-Control-Request-Headers", "x-foo");
        // A preflight: OPTIONS carrying an Origin and a requested header.
        ResponseEntity<String> r = rest.exchange("/user/echo", HttpMethod.OPTIONS, new HttpEntity<>(h), String.class);
        assertEquals("http://a.test", r.getHeaders().getAccessControlAllowOrigin());
        // The requested headers come first, followed by the library's fixed list.
        assertEquals("x-foo," + WebConst.allowHeaders(), r.getHeaders().getFirst("Access-Control-Allow-Headers"));
        assertTrue(r.getHeaders().getAccessControlAllowMethods().contains(HttpMethod.POST));
        assertTrue(r.getHeaders().getAccessControlAllowCredentials());
        // Spring MVC 会以 Allow 头应答 OPTIONS
        assertTrue(r.getHeaders().getAllow().isEmpty());
        // No body, since the preflight is answered before any controller runs.
        assertNull(r.getBody());
        // 未配置的域名不允许跨域
        h.setOrigin("http://b.test");
        r = rest.exchange("/user/echo", HttpMethod.OPTIONS, new HttpEntity<>(h), String.class);
        // The rejected origin is not echoed back.
        assertNull(r.getHeaders().getAccessControlAllowOrigin());
    }

    @Test
    void loginInfoLogout() {
        JsonNode login = json("/user/login", "{\"name\":\"tom\"}");
        String token = login.path("token").asText();
        // 26 characters, the same length as UUID.ulid output.
        assertEquals(26, token.length());
        // 16 characters, like AES2Utils.getKey output.
        assertEquals(16, login.path("aesKey").asText().length());
        assertEquals("tom", json("/user/info", null, "token:" + token).path("id").asText());
        // The same token is also accepted as a cookie.
        assertEquals("tom", json("/user/info", null, "Cookie:token=" + token).path("id").asText());
        post(rest, "/user/logout", null, "token:" + token);
        // After logout the token no longer resolves, and the body carries 404.
        assertEquals(404, json("/user/info", null, "token:" + token).path("code").asInt());
    }

    @Test
    void encryptedRequestReachesEchoDecrypted() throws Exception {
        String sent = "{\"_d\":\"" + CIPHER + "\"}";
        // Without ask the _d payload is decrypted to {"a":1} before echo, and the echoed map is
        // encrypted again.
        assertEquals("{\"a\":1}", AES2Utils.decrypt(json("/user/echo", sent).path("encrypt").asText(), KEY));
        // With ASK_FALSE nothing is decrypted, so echo returns the _d wrapper itself,
        // re-encrypted.
        assertEquals(sent, AES2Utils.decrypt(json("/user/echo", sent, ASK_FALSE).path("encrypt").asText(), KEY));
    }

    @Test
    void responseCarriesEncryptInsteadOfData() {
        JsonNode r = json("/user/echo", "{\"a\":1}", ASK_FALSE);
        assertEquals(200, r.path("code").asInt());
        // data is cleared and appears as JSON null.
        assertTrue(r.path("data").isNull());
        // ECB with no IV is deterministic: the same text and key always yield CIPHER.
        assertEquals(CIPHER, r.path("encrypt").asText());
    }

    @Test
    void requestLogGetsSaveAndUpdates() {
        String sent = "{\"_d\":\"" + CIPHER + "\"}";
        post(rest, "/user/echo", sent);
        // Waits up to 5 seconds for save; argThat skips records of requests from other tests in
        // the shared context.
        verify(logService, timeout(5000)).save(argThat(d -> sent.equals(d.getReqBody())));
        ArgumentCaptor<ReqLogData> saved = ArgumentCaptor.forClass(ReqLogData.class);
        // Captures every save so far, to pick out this request's record.
        verify(logService, atLeastOnce()).save(saved.capture());
        ReqLogData data = saved.getAllValues().stream().filter(d -> sent.equals(d.getReqBody())).findAny().get();
        assertEquals("/user/echo", data.getUri());
        assertEquals("POST", data.getReqMethod());
        // Loopback, since the test client runs on the same host.
        assertEquals("127.0.0.1", data.getIp());
        assertTrue(data.getReqHeaders().contains("application/json"));
        // The decrypted body comes later as an update under the same request id.
        verify(logService, timeout(5000)).updateRequestBody(data.getReqId(), "{\"a\":1}");
        // The logged response is the plain JSON, not the cipher text that was sent.
        verify(logService, timeout(5000)).updateResponse(data.getReqId(), "{\"a\":1}");

        post(rest, "/user/login", "{\"name\":\"log\"}");
        // Login turns off request encryption, and its save records no request body.
        verify(logService, timeout(5000)).save(argThat(d -> "/user/login".equals(d.getUri()) && d.getReqBody() == null));
    }

    @Test
    void exceptionsAnswerTheirCode() throws Throwable {
        // A body that is not JSON fails parsing and answers code 500.
        assertEquals(500, json("/user/echo", "not json").path("code").asInt());

        MockHttpServletResponse response = new MockHttpServletResponse();
        // Calls the handler directly with an ad hoc Code that is not a DartCode constant.
        exceptionGlobalHandler.processException(response, new DartException(new Code() {
            public int getCode() {
                return 401;
            }

            public String getMsg() {
                return "unauthorized";
            }
        }));
        assertEquals(401, response.getStatus());
        // The code becomes both the HTTP status and the code in the body.
        assertEquals(401, JsonUtils.safeToObj(response.getContentAsString()).path("code").asInt());
    }

    @Test
    void requestIpAndValueOrder() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.0.0.9");
        // With no proxy headers, the remote address is used.
        assertEquals("10.0.0.9", RequestUtils.getRequestIP(request));
        request.addHeader("x-forwarded-for", "unknown");
        request.addHeader("Proxy-Client-IP", "10.0.0.2");
        // An x-forwarded-for of "unknown" is skipped in favour of Proxy-Client-IP.
        assertEquals("10.0.0.2", RequestUtils.getRequestIP(request));
        MockHttpServletRequest forwarded = new MockHttpServletRequest();
        forwarded.addHeader("x-forwarded-for", "192.168.10.1, 10.0.0.1");
        // From a comma-separated list, the first entry is taken as the client.
        assertEquals("192.168.10.1", RequestUtils.getRequestIP(forwarded));

        request.setCookies(new Cookie("token", "cookie"));
        // With only a cookie, the cookie value is found.
        assertEquals("cookie", RequestUtils.getRequest(request, "token"));
        request.addHeader("token", "header");
        // A header beats the cookie.
        assertEquals("header", RequestUtils.getRequest(request, "token"));
        request.getSession().setAttribute("token", "session");
        // A session attribute beats both header and cookie.
        assertEquals("session", RequestUtils.getRequest(request, "token"));
    }

}
