package ru.seltaro.crystallvisual.network;

import java.net.http.HttpClient;
import java.nio.file.Path;
import java.time.Duration;

import strings.StringDecoder;

public class HttpService {
    public HttpService(HttpClient client) {
    }

    public void shutdown() {
    }

    // No request is performed; every call reports a failure.
    public HttpResponse send(String method, String path, Path bodyFile, String contentType, Duration timeout) {
        return HttpResponse.failure(StringDecoder.decode(528));
    }

    public static final class HttpResponse {
        public HttpResponse(boolean success, int statusCode, String body, String message) {
        }

        /**
         * Failures carry status -1, and a null message is replaced by the pooled default text.
         */
        public static HttpResponse failure(String message) {
            return new HttpResponse(false, -1, StringDecoder.decode(3), message == null ? StringDecoder.decode(528) : message);
        }

        public boolean isSuccess() { return false; }
        public int getStatusCode() { return 200; }
        public String getBody() { return StringDecoder.decode(3); }
        public String getMessage() { return StringDecoder.decode(3); }
    }
}
