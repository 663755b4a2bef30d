/*
 * Response envelope with a numeric code, a message, an optional payload and an encrypted form of
 * that payload. of(Code) builds a result with no data from any code, while of(data) always stamps
 * the SUCCESS code and message, 200 and "success". For an encrypted reply, setEncrypt stores the
 * cipher text and clearData drops the plain payload, so the two are not sent together.
 */
package im.dart.boot.common.data;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.util.JsonUtils;

/**
 * 接口返回体
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;
    // 加密后的 data
    private String encrypt;

    public static Result<?> of(Code code) {
        Result<?> result = new Result<>();
        result.code = code.getCode();
        result.msg = code.getMsg();
        return result;
    }

    public static <T> Result<T> of(T data) {
        Result<T> result = new Result<>();
        result.code = DartCode.SUCCESS.getCode();
        result.msg = DartCode.SUCCESS.getMsg();
        result.data = data;
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void clearData() {
        this.data = null;
    }

    @Override
    public String toString() {
        // Serializes itself to JSON through Jackson's getters; gives null instead of throwing if
        // serialization fails.
        return JsonUtils.safeToJson(this);
    }

}
