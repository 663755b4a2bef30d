/*
 * Contract for a return code: a number plus its message text.
 */
package im.dart.boot.common.data;

/**
 * 返回码
 */
public interface Code {

    int getCode();

    String getMsg();

}
