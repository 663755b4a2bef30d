/*
 * Turns exceptions that escape controllers into a JSON Result body written straight to the servlet
 * response. Spring picks the most specific handler: DartException supplies its own Code,
 * JsonProcessingException maps to SERIALIZE_ERROR, and any other Exception maps to SERVER_ERROR.
 * All three handlers log and then funnel into write, which serializes Result.of(code) and only
 * touches the HTTP status for a 401 code.
 */
package im.dart.boot.spring.web.config;

import com.fasterxml.jackson.core.JsonProcessingException;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.data.Code;
import im.dart.boot.common.data.Result;
import im.dart.boot.common.exception.DartException;
import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.JsonUtils;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 公共异常处理
 */
@ControllerAdvice
public class ExceptionGlobalHandler {

    private final static Logger log = LoggerFactory.getLogger(ExceptionGlobalHandler.class);

    /**
     * 自己定义的异常的处理
     *
     * @param e 异常体
     */
    @ExceptionHandler(DartException.class)
    public void processException(HttpServletResponse response, DartException e) throws Throwable {
        // The Code carried by the exception is serialized as-is, so its code and message reach the
        // client.
        Code code = e.getErrorCode();
        log.warn("ExceptionConfigHandler DartException : {}", JsonUtils.safeToJson(code));
        write(response, code);
    }

    @ExceptionHandler(JsonProcessingException.class)
    public void handleJsonProcessingException(HttpServletResponse response, JsonProcessingException e)
            throws Throwable {
        log.error("Json convert error ：{}", e.getMessage(), e);
        write(response, DartCode.SERIALIZE_ERROR);
    }

    @ExceptionHandler(Exception.class)
    public void handleException(HttpServletResponse response, Exception e) throws Throwable {
        log.error("ExceptionConfigHandler HandleException", e);
        write(response, DartCode.SERVER_ERROR);
    }

    private void write(HttpServletResponse response, Code code) throws Throwable {
        // An empty code writes nothing, leaving the response body empty.
        if (Checker.isEmpty(code)) {
            return;
        }
        // Only a code equal to 401 is copied into the HTTP status; every other code leaves the
        // status as it already was and signals the error only in the body.
        if (code.getCode() == HttpServletResponse.SC_UNAUTHORIZED) {
            response.setStatus(code.getCode());
        }
        // Set before getWriter is called, since the writer's character encoding is fixed once the
        // writer has been obtained.
        response.setHeader("Content-Type", "application/json;charset=UTF-8");
        response.getWriter().write(Result.of(code).toString());
    }

}
