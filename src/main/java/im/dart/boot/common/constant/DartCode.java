/*
 * Lists the framework's built-in return codes, each pairing a numeric code with a message through
 * the Code interface. exception() wraps the chosen constant in a DartException whose message is
 * that same text, e.g. NOT_FOUND.exception() gives message "not found".
 */
package im.dart.boot.common.constant;

import im.dart.boot.common.data.Code;
import im.dart.boot.common.exception.DartException;

/**
 * 框架返回码
 */
public enum DartCode implements Code {

    SUCCESS(200, "success"),
    SERIALIZE_ERROR(400, "serialize error"),
    NOT_FOUND(404, "not found"),
    SERVER_ERROR(500, "server error");

    private final int code;
    private final String msg;

    DartCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    /**
     * 生成携带该返回码的异常
     *
     * @return 异常
     */
    public DartException exception() {
        return new DartException(this);
    }

}
