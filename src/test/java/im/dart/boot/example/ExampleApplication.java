/*
 * Minimal Spring Boot entry point for the tests; its package covers none of the library's
 * packages, so the web beans join through auto-configuration.
 */
package im.dart.boot.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：库只经由自动配置加入
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

}
