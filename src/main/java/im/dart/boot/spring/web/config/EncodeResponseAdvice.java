/*
 * Hooks into Spring MVC's response writing so that each body about to be written by the Jackson
 * JSON converter is first passed to HttpCodeUtils.encode, together with the handler method and
 * request. Whatever encode returns is what gets serialized. Bodies handled by other converters,
 * such as a String written as plain text, skip this step entirely.
 */
package im.dart.boot.spring.web.config;

import im.dart.boot.spring.web.util.HttpCodeUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回 json 时加密
 */
@ControllerAdvice
public class EncodeResponseAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private HttpCodeUtils httpCodeUtils;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Checks the converter class with isAssignableFrom, so subclasses of the Jackson converter
        // qualify too.
        return MappingJackson2HttpMessageConverter.class.isAssignableFrom(converterType);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
            Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request,
            ServerHttpResponse response) {
        // The returned object replaces the controller's body; in the tests an encrypted reply
        // comes back with data null and the cipher text in encrypt.
        return httpCodeUtils.encode(body, returnType.getMethod(), request);
    }

}
