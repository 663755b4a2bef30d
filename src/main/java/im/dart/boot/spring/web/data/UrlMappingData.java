package im.dart.boot.spring.web.data;

import im.dart.boot.spring.web.annotation.UrlMapping;
import im.dart.boot.spring.web.annotation.UrlMapping.AuthType;

import java.lang.reflect.Method;

import org.springframework.util.AntPathMatcher;

/**
 * 接口注解信息
 */
public class UrlMappingData {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    // 接口类上的注解，可为 null
    private UrlMapping clsMapping;
    private UrlMapping mapping;
    // 项目请求前缀
    private String contextPath;
    // 不含前缀的路径
    private String path;

    /**
     * @param handler     接口实现类
     * @param method      接口方法
     * @param clsMapping  接口类上的注解
     * @param mapping     方法上的注解
     * @param contextPath 项目请求前缀
     * @return 注解信息
     */
    public static UrlMappingData of(Object handler, Method method, UrlMapping clsMapping, UrlMapping mapping,
            String contextPath) {
        UrlMappingData data = new UrlMappingData();
        data.clsMapping = clsMapping;
        data.mapping = mapping;
        data.contextPath = contextPath;
        data.path = (clsMapping == null ? "" : clsMapping.value()) + mapping.value();
        return data;
    }

    /**
     * @return 完整路径：前缀 + 类路径 + 方法路径
     */
    public String componentValue() {
        return contextPath + path;
    }

    public AuthType[] getClsAuth() {
        return clsMapping == null ? null : clsMapping.auth();
    }

    public AuthType[] selfAuth() {
        return mapping.auth();
    }

    public boolean isRequestEncrypted() {
        return mapping.requestEncrypted();
    }

    /**
     * 是否匹配请求路径
     *
     * @param servletPath 不含前缀的请求路径，可含路径变量
     * @return 是否匹配
     */
    public boolean match(String servletPath) {
        return MATCHER.match(path, servletPath);
    }

}
