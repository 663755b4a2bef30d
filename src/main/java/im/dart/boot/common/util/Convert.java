/*
 * Turns any object into its string form, keeping null as null.
 */
package im.dart.boot.common.util;

/**
 * 类型转换
 */
public class Convert {

    public static String toStr(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

}
