/*
 * Persists one request log record, then adds its decrypted request body and its response by
 * request id.
 */
package im.dart.boot.spring.web.service;

import im.dart.boot.spring.web.data.ReqLogData;

/**
 * 日志
 */
public interface IRequestLogService {

    void save(ReqLogData data);

    void updateRequestBody(String reqId, final String body);

    void updateResponse(String reqId, final String body);

}
