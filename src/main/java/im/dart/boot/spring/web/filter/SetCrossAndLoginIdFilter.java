/*
 * Servlet filter registered as a Spring component with the lowest order value, so it runs ahead of
 * other ordered filters. For each request it adds CORS headers, ends OPTIONS requests without
 * calling the chain, stores login info via RequestUtils.setLoginInfo, reads non-multipart bodies
 * through a ReadHttpServletRequestWrapper, logs the request through the optional
 * IRequestLogService, and finally passes the wrapper, or the original request when none was built,
 * down the chain.
 */
package im.dart.boot.spring.web.filter;

import im.dart.boot.common.util.Checker;
import im.dart.boot.spring.web.constant.WebConst;
import im.dart.boot.spring.web.context.ReadHttpServletRequestWrapper;
import im.dart.boot.spring.web.service.IRequestLogService;
import im.dart.boot.spring.web.util.RequestUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 设置跨域和用户属性。
 **/
@Component
@Order(Integer.MIN_VALUE)
public class SetCrossAndLoginIdFilter implements Filter {

    private final static Logger log = LoggerFactory.getLogger(SetCrossAndLoginIdFilter.class);

    /**
     * Optional: stays null when no IRequestLogService bean exists and is handed to
     * RequestUtils.log as it is.
     */
    @Autowired(required = false)
    private IRequestLogService requestLogService;

    // 允许跨域的域名，逗号分隔
    @Value("${dart.web.allow-origins:}")
    private List<String> allowOrigins;

    /**
     * Computed once when the class loads and appended to every Access-Control-Allow-Headers value.
     */
    private final static String ALLOW_HEADERS = WebConst.allowHeaders();

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain)
            throws IOException, ServletException {

        // The casts assume an HTTP container; a non-HTTP request would fail here with
        // ClassCastException.
        HttpServletResponse response = (HttpServletResponse) res;
        HttpServletRequest request = (HttpServletRequest) req;
        // set cross
        originCross(request, response);
        // option check
        if (request.getMethod().equals(RequestMethod.OPTIONS.toString())) {
            // Preflight requests stop here with only the CORS headers set: no controller runs, and
            // no login info or log entry is produced.
            return;
        }

        // login user id
        Serializable loginId = RequestUtils.setLoginInfo(request);

        // multipart/form-data is not wrapped: reading its body here
        // would leave request.getParameter() empty
        String body = null;
        // Stays null when the request has no Content-Type or is multipart, in which case body
        // stays null too.
        ReadHttpServletRequestWrapper wrapper = null;
        // Requests without any Content-Type, such as a bare GET, are not wrapped.
        if (req.getContentType() != null && !req.getContentType().contains("multipart/form-data")) {
            log.debug("Convert request to ReadHttpServletRequestWrapper");
            // The body is read from the wrapper, and that same wrapper is what goes down the chain
            // in place of the raw request.
            wrapper = new ReadHttpServletRequestWrapper(request);
            body = wrapper.getBody();
        }

        // log
        RequestUtils.log(requestLogService, request, loginId, body);

        // doFilter 仅能放行一次，修改参数用新的包装类对像
        filterChain.doFilter(Checker.isEmpty(wrapper) ? request : wrapper, response);
    }

    // 允许跨域
    private void originCross(HttpServletRequest request, HttpServletResponse response) {
        // 取得其他自定义请求 headers
        String reqHeaders = request.getHeader("Access-Control-Request-Headers");
        // Example: a request header "X-A" yields "X-A," followed by ALLOW_HEADERS; when it is
        // absent the value starts with a bare comma.
        String headers = (Checker.isEmpty(reqHeaders) ? "" : reqHeaders) + "," + ALLOW_HEADERS;
        // 允许域：仅配置的域名
        if (allowOrigins.contains(request.getHeader("Origin"))) {
            // The Origin is echoed back only on an exact string match with a configured entry,
            // scheme and port included; otherwise no Allow-Origin header is sent, while the
            // credentials header below is set either way.
            response.setHeader("Access-Control-Allow-Origin", request.getHeader("Origin"));
        }
        // 允许的 header
        response.setHeader("Access-Control-Allow-Headers", headers);
        // 允许的方法
        response.setHeader("Access-Control-Allow-Methods", "GET, HEAD, POST, PUT, DELETE, TRACE, OPTIONS, PATCH");
        // 允许携带凭证
        response.setHeader("Access-Control-Allow-Credentials", "true");
    }

}
