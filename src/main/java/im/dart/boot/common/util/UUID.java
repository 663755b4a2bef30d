package im.dart.boot.common.util;

import io.azam.ulidj.ULID;

/**
 * 唯一 ID
 */
public class UUID {

    /**
     * @return ULID，26 位
     */
    public static String ulid() {
        return ULID.random();
    }

    /**
     * @return 随机 UUID，无 "-"
     */
    public static String uidStr() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

}
