/*
 * Application event announcing that URL mappings were scanned; the ScanUrlMapping travels as the
 * event source and getMapping casts it back.
 */
package im.dart.boot.spring.web.config;

import org.springframework.context.ApplicationEvent;

/**
 * url 扫描完成事件
 */
public class ScanUrlEvent extends ApplicationEvent {

    public ScanUrlEvent(ScanUrlMapping mapping) {
        super(mapping);
    }

    public ScanUrlMapping getMapping() {
        return (ScanUrlMapping) getSource();
    }

}
