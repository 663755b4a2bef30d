/*
 * Declares an annotation for classes and methods that is itself meta-annotated with
 * RequestMapping, so Spring maps handlers that carry it while it also holds extra attributes such
 * as auth types, side, encryption flags, socket cmd and power, key and titles. The value,
 * consumes, produces and method attributes are aliased to RequestMapping. ScanUrlMapping finds the
 * annotation at runtime through AnnotationUtils and builds UrlMappingData from the class-level and
 * method-level copies.
 */
package im.dart.boot.spring.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 接口组件自定义注解，为了做自定义处理。
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping
public @interface UrlMapping {

    // Path passed through to RequestMapping; the empty default leaves the mapping path to any
    // class-level value.
    @AliasFor(annotation = RequestMapping.class)
    String value() default "";

    // Any request content type matches by default.
    @AliasFor(annotation = RequestMapping.class)
    String[] consumes() default { "*/*" };

    // Responses are declared as JSON, in both the charset-qualified and the plain media type.
    @AliasFor(annotation = RequestMapping.class)
    String[] produces() default { MediaType.APPLICATION_JSON_UTF8_VALUE, MediaType.APPLICATION_JSON_VALUE };

    // With this default only POST requests match unless a method list is given.
    @AliasFor(annotation = RequestMapping.class)
    RequestMethod[] method() default { RequestMethod.POST };

    /**
     * 注解自定义：-- 接口权限认证方式
     */
    AuthType[] auth() default {};

    /**
     * 注解自定义：-- 接口所属端
     */
    Side[] side() default { Side.NONE };

    /**
     * 注解自定义：-- 内容是否加密
     */
    boolean requestEncrypted() default true;

    /**
     * 注解自定义：-- return 内容是否加密
     */
    boolean responseEncrypted() default true;

    /**
     * 注解自定义：-- socket cmd
     */
    short cmd() default 0;

    /**
     * 注解自定义：-- socket power
     */
    int power() default 0;

    /**
     * 注解自定义：-- 接口键值：请勿使用数字起始
     */
    String key() default "";

    /**
     * 注解自定义：-- 接口描述
     */
    String title() default "";

    /**
     * 注解自定义：-- 标记
     */
    String mark() default "";

    /**
     * 注解自定义：-- agent 名称
     */
    String agent() default "";

    /**
     * 注解自定义：-- 自定义处理器名称
     */
    String cus() default "";

    /**
     * 注解自定义：--  自定义处理器名称 Headers 参数
     */
    String cusHeaders() default "";

    // Default for side() is a single NONE element.
    public enum Side {
        NONE,
        ADMIN,
        USER,
        SERVER,
        CLIENT;
    }

    // auth() defaults to an empty array, not to NONE.
    public enum AuthType {
        NONE,
        REJECT,
        USER,
        ADMIN,
        IP,
        HEADER,
        AGENT,
        CUS;
    }
}
