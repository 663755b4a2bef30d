/*
 * Unchecked exception carrying a return Code; its message is that code's message text.
 */
package im.dart.boot.common.exception;

import im.dart.boot.common.data.Code;

/**
 * 框架异常，携带返回码
 */
public class DartException extends RuntimeException {

    private final Code errorCode;

    public DartException(Code errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode;
    }

    public Code getErrorCode() {
        return errorCode;
    }

}
