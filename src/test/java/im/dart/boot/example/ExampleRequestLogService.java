/*
 * Request-log sink for the example app that only writes log lines: the first record as JSON, then
 * later updates of the request body and of the response, keyed by request id. WebJobsTest spies on
 * it to check those calls.
 */
package im.dart.boot.example;

import im.dart.boot.common.util.JsonUtils;
import im.dart.boot.spring.web.data.ReqLogData;
import im.dart.boot.spring.web.service.IRequestLogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 示例请求日志：只打印
 */
@Service
public class ExampleRequestLogService implements IRequestLogService {

    private static final Logger log = LoggerFactory.getLogger(ExampleRequestLogService.class);

    @Override
    public void save(ReqLogData data) {
        // safeToJson gives null on failure, so the line then shows null.
        log.info("save: {}", JsonUtils.safeToJson(data));
    }

    @Override
    public void updateRequestBody(String reqId, String body) {
        log.info("updateRequestBody: {} {}", reqId, body);
    }

    @Override
    public void updateResponse(String reqId, String body) {
        log.info("updateResponse: {} {}", reqId, body);
    }

}
