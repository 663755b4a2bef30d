/*
 * Wraps a servlet request so its body can be read any number of times and replaced. The
 * constructor drains the original input stream into a byte array once. After that, each
 * getInputStream or getReader call opens a fresh stream over the current bytes, and setBody swaps
 * those bytes for later reads.
 */
package im.dart.boot.spring.web.context;

import im.dart.boot.common.constant.Charsets;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

/**
 * 可重复读取 body 的请求
 */
public class ReadHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private byte[] body;

    public ReadHttpServletRequestWrapper(HttpServletRequest request) throws IOException {
        super(request);
        // The original stream can be read only once, so the wrapper must be built before anything
        // else consumes it; the whole body is held in memory.
        this.body = StreamUtils.copyToByteArray(request.getInputStream());
    }

    public String getBody() {
        // Always decodes as UTF-8, whatever encoding the request declares.
        return new String(body, Charsets.UTF_8);
    }

    public void setBody(byte[] body) {
        // Takes the array as given; streams opened earlier keep reading the bytes they started
        // with.
        this.body = body;
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {

            @Override
            public int read() {
                // Gives -1 at the end, as the InputStream contract requires.
                return in.read();
            }

            @Override
            public boolean isFinished() {
                // The body is in memory, so no bytes left means the end has been reached.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                // Reads never block on in-memory data.
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                // Non-blocking reads with a listener are not supported on this stream.
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Uses UTF-8 to match getBody.
        return new BufferedReader(new InputStreamReader(getInputStream(), Charsets.UTF_8));
    }

}
