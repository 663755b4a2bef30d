/*
 * Binds the dart.web properties that control payload encryption and exposes AES encode and decode
 * over AES2Utils. A fixed aesKey and per-login keys are the two settings; hasKey reports whether
 * either turns encryption on.
 */
package im.dart.boot.spring.web.config;

import im.dart.boot.common.util.AES2Utils;
import im.dart.boot.common.util.Checker;

import java.security.GeneralSecurityException;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * AES 配置：dart.web.aes-key、dart.web.login-aes-key
 */
@Component
@ConfigurationProperties(prefix = "dart.web")
public class AesConfig {

    // 配置的 key
    private String aesKey;
    // 每个登录使用自己的 key
    private boolean loginAesKey = false;

    public String getAesKey() {
        return aesKey;
    }

    public boolean isLoginAesKey() {
        return loginAesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setLoginAesKey(boolean loginAesKey) {
        this.loginAesKey = loginAesKey;
    }

    /**
     * @return 是否需要加解密
     */
    public boolean hasKey() {
        // True when per-login keys are on even if no aesKey is set; a null or empty aesKey counts
        // as absent.
        return loginAesKey || Checker.isNotEmpty(aesKey);
    }

    /**
     * The key goes straight to AES2Utils, so its UTF-8 form must be 16, 24 or 32 bytes.
     */
    public String encode(String data, String key) throws GeneralSecurityException {
        return AES2Utils.encrypt(data, key);
    }

    public String decode(String data, String key) throws GeneralSecurityException {
        return AES2Utils.decrypt(data, key);
    }

}
