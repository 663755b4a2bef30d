/*
 * Symmetric AES helpers that turn strings into Base64 cipher text and back, plus a generator of
 * random keys. Each call builds a fresh Cipher from the key's UTF-8 bytes, so the key string must
 * encode to 16, 24 or 32 bytes; getKey's ASCII letters and digits give exactly 16, i.e. AES-128.
 */
package im.dart.boot.common.util;

import im.dart.boot.common.constant.Charsets;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，key 为其 UTF-8 字节，密文为标准 Base64
 */
public class AES2Utils {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成随机 key
     *
     * @return 16 位字母数字
     */
    public static String getKey() {
        StringBuilder sb = new StringBuilder();
        // Sixteen picks from the 62-symbol alphabet, each drawn by SecureRandom.
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String encrypt(String data, String key) throws GeneralSecurityException {
        // PKCS5 padding rounds up to whole 16-byte blocks: the 7-byte text {"a":1} becomes one
        // block, which Base64 writes as 24 characters.
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(Charsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decrypt(String data, String key) throws GeneralSecurityException {
        // Malformed Base64 throws an unchecked IllegalArgumentException; a wrong key usually
        // surfaces as a padding failure, which is a GeneralSecurityException.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data));
        return new String(bytes, Charsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // A key whose UTF-8 length is not 16, 24 or 32 bytes makes init throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(Charsets.UTF_8), "AES"));
        return cipher;
    }

}
