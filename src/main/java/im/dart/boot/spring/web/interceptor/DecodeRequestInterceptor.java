/*
 * Runs as a Spring MVC handler interceptor that hands each request it sees to
 * HttpCodeUtils.decode, so an AES-encrypted JSON body can be swapped for its plaintext before the
 * controller reads it.
 */
package im.dart.boot.spring.web.interceptor;

import im.dart.boot.spring.web.util.HttpCodeUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 接口请求的时候解码
 */
@Component
public class DecodeRequestInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(DecodeRequestInterceptor.class);

    @Autowired
    private HttpCodeUtils httpCodeUtils;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        // 数据解码
        httpCodeUtils.decode(request);

        // Returning true always lets the handler run. A decode failure surfaces only as the
        // exception that decode throws.
        return true;
    }

}
