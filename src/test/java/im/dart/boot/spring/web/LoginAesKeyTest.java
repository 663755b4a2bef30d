/*
 * Runs the example app with per-login AES keys on and checks one round trip. It logs in, takes the
 * returned token and key, and sends an encrypted echo body under that token. Then it decrypts the
 * reply's encrypt field with the same key.
 */
package im.dart.boot.spring.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import im.dart.boot.common.util.AES2Utils;
import im.dart.boot.common.util.JsonUtils;
import im.dart.boot.example.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * 每个登录使用自己的 key
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "dart.web.login-aes-key=true")
class LoginAesKeyTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void echoUsesTheLoginsKey() throws Exception {
        JsonNode login = JsonUtils.safeToObj(WebJobsTest.post(rest, "/user/login", "{\"name\":\"amy\"}").getBody());
        // Written in the name:value header form that WebJobsTest.post splits.
        String token = "token:" + login.path("token").asText();
        String key = login.path("aesKey").asText();
        // Encrypted bodies travel as a JSON object whose _d field holds the Base64 cipher text.
        String sent = "{\"_d\":\"" + AES2Utils.encrypt("{\"a\":1}", key) + "\"}";
        JsonNode r = JsonUtils.safeToObj(WebJobsTest.post(rest, "/user/echo", sent, token).getBody());
        // The echo reply must use the login's own key both ways, or decryption fails.
        assertEquals("{\"a\":1}", AES2Utils.decrypt(r.path("encrypt").asText(), key));
    }

}
