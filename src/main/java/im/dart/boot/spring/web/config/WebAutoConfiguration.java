/*
 * Plugs the web library into a Spring Boot app. It component-scans the library's package, applies
 * the request-decoding interceptor to every path, and, each time the context refreshes, builds a
 * ScanUrlMapping, calls init on it and publishes it in a ScanUrlEvent for listeners. The exclude
 * filter keeps auto-configuration classes out of that scan.
 */
package im.dart.boot.spring.web.config;

import im.dart.boot.spring.web.interceptor.DecodeRequestInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 自动配置：注册组件、解码拦截器，启动后扫描 UrlMapping
 */
@Configuration
@ComponentScan(basePackages = "im.dart.boot.spring.web",
        excludeFilters = @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class))
public class WebAutoConfiguration implements WebMvcConfigurer, ApplicationListener<ContextRefreshedEvent> {

    @Autowired
    private DecodeRequestInterceptor decodeRequestInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(decodeRequestInterceptor).addPathPatterns("/**");
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // ContextRefreshedEvent fires on every refresh and also reaches this listener from child
        // contexts, and each firing scans and publishes again.
        ApplicationContext context = event.getApplicationContext();
        ScanUrlMapping mapping = new ScanUrlMapping(context);
        // init is called before publishing, so listeners get the mapping only after that step.
        mapping.init();
        context.publishEvent(new ScanUrlEvent(mapping));
    }

}
