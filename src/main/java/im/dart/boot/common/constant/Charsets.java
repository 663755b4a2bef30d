/*
 * Holds the UTF-8 charset constant that the string and crypto helpers use.
 */
package im.dart.boot.common.constant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符集常量
 */
public class Charsets {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

}
