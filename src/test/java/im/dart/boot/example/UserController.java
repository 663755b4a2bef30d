/*
 * Example endpoints under /user for login, session lookup, logout and an echo used by the
 * encryption tests. Each method's UrlMapping path is joined to the class path, and its flags turn
 * off request decryption or response encryption where plain JSON is needed.
 */
package im.dart.boot.example;

import im.dart.boot.spring.web.annotation.UrlMapping;
import im.dart.boot.spring.web.controller.AbsController;
import im.dart.boot.spring.web.data.UserLoginData;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口
 */
@RestController
@UrlMapping("/user")
public class UserController extends AbsController {

    /**
     * Both directions are plain so a client can read its token and key before it holds any key.
     */
    @UrlMapping(value = "/login", requestEncrypted = false, responseEncrypted = false)
    public UserLoginData login(@RequestBody Map<String, String> body) {
        UserLoginData data = new UserLoginData();
        data.setId(body.get("name"));
        putLoginData(data);
        return data;
    }

    @UrlMapping(value = "/info", responseEncrypted = false)
    public UserLoginData info() {
        // The tests expect code 404 here once the login is gone.
        return getUserLoginDataOrThrow();
    }

    @UrlMapping("/logout")
    public void logout() {
        removeLoginData();
    }

    @UrlMapping("/echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        // Returns the decoded map unchanged, so tests can compare round trips.
        return body;
    }

}
