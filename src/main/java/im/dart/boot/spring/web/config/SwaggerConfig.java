/*
 * Declares an empty class with no members, annotations or behavior.
 */
package im.dart.boot.spring.web.config;

public class SwaggerConfig {
}
