/*
 * Builds an in-memory index of public methods carrying UrlMapping on every Controller bean, keyed
 * by UrlMappingData.componentValue(), which is derived from the handler, the method, the
 * class-level and method-level annotations and the context path. init must run once the context
 * holds its controller beans and before urlMappings or fetchByUrL, which only read the cache. The
 * first entry registered for a key wins; later ones are logged as duplicates and dropped. The
 * cache is a plain HashMap with no locking, filled by init.
 */
package im.dart.boot.spring.web.config;

import im.dart.boot.common.util.Checker;
import im.dart.boot.spring.web.annotation.UrlMapping;
import im.dart.boot.spring.web.data.UrlMappingData;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Controller;

/**
 * url 扫描，MAPPING 注解信息扫描
 */
public class ScanUrlMapping {

    private final static Logger log = LoggerFactory.getLogger(ScanUrlMapping.class);
    // ApplicationContext
    private ApplicationContext applicationContext;
    // Mapping 注解缓存
    private Map<String, UrlMappingData> mapping_cache = new HashMap<>();

    public ScanUrlMapping(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * 获取项目请求前缀
     * 
     * @return 前缀，未配置或为 "/" 时返回空串
     */
    private String getContextPath() {
        // The context path is read from the environment so keys include it, e.g. "/api" stays
        // "/api" while a missing value or "/" becomes "".
        Environment env = applicationContext.getEnvironment();
        String path = env.getProperty("server.servlet.context-path");
        if (Checker.isEmpty(path) || Objects.equals("/", path)) {
            return "";
        }
        return path;
    }

    /**
     * 初始化
     */
    public void init() {
        // Computed once and reused for every handler and method.
        String path = getContextPath();
        // 1.根据注解获取接口 Component
        Collection<Object> handlers = applicationContext.getBeansWithAnnotation(Controller.class).values();
        for (Object handler : handlers) {
            // 2.获取接口实现类中的接口方法
            Method[] methods = handler.getClass().getMethods();
            // findAnnotation also looks through overridden methods in superclasses and interfaces
            // and through meta-annotations; the class-level annotation may be null and is passed
            // on as such.
            for (Method method : methods) {
                // 3.方法上取得自定义注解
                UrlMapping mapping = AnnotationUtils.findAnnotation(method, UrlMapping.class);
                // 4.过滤不含该注解的方法
                if (mapping != null) {
                    // 接口类上的UrlMapping注解
                    UrlMapping clsMapping = AnnotationUtils.findAnnotation(handler.getClass(), UrlMapping.class);
                    // 注解数据
                    UrlMappingData data = UrlMappingData.of(handler, method, clsMapping, mapping, path);
                    // 5.以 componentValue 为键缓存，重复时告警
                    if (!mapping_cache.containsKey(data.componentValue())) {
                        // Logs the key together with the class-level and method-level auth
                        // settings for each new entry.
                        log.info("Path: {} add by : {}({}) => {}({}) ",
                                data.componentValue(),
                                handler.getClass().getName(), data.getClsAuth(),
                                method.getName(), data.selfAuth());
                        // Only the first data for a key is stored.
                        mapping_cache.put(data.componentValue(), data);
                    } else {
                        // The duplicate is dropped; which one wins depends on bean and method
                        // iteration order, and getMethods guarantees no order.
                        log.warn("Path: {} is duplicate at: {}({}) => {}({})",
                                data.componentValue(),
                                handler.getClass().getName(), data.getClsAuth(),
                                method.getName(), data.selfAuth());
                    }
                }
            }
        }
    }

    /**
     * 获取接口注解信息集合
     * 
     * @return 注解信息集合
     */
    public Collection<UrlMappingData> urlMappings() {
        // Returns the map's live values view, not a copy.
        return mapping_cache.values();
    }

    /**
     * 根据请求路径获取注解信息
     * 
     * @param url 请求路径
     * @return 注解信息，不存在时为 null
     */
    public UrlMappingData fetchByUrL(String url) {
        // Exact key lookup: the url must equal componentValue() character for character, context
        // path included; otherwise null.
        return mapping_cache.get(url);
    }

}
