/*
 * Wraps a Java HttpClient to send one synchronous request and fold the outcome into a simple
 * HttpResponse value, so callers check isSuccess instead of handling exceptions.
 */
package ru.seltaro.crystallvisual.network;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Path;
import java.time.Duration;

import strings.StringDecoder;

public class HttpService {
    private final HttpClient client;

    public HttpService(HttpClient client) {
        this.client = client;
    }

    public void shutdown() {
        // The client is passed in from outside, so shutdownNow also affects any other code holding
        // the same instance.
        client.shutdownNow();
    }

    /**
     * Sends the request to the URL in path, with the file as its body when one is given. Any status
     * outside 2xx is not a success; a request that fails to run gives a failure.
     */
    public HttpResponse send(String method, String path, Path bodyFile, String contentType, Duration timeout) {
        try {
            // A malformed path makes URI.create throw IllegalArgumentException, and a missing body
            // file makes ofFile throw FileNotFoundException; the catch below turns both into
            // failures.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path)).timeout(timeout)
                    .method(method, bodyFile == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofFile(bodyFile));
            if (contentType != null) request.header("Content-Type", contentType);
            java.net.http.HttpResponse<String> response = client.send(request.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
            int status = response.statusCode();
            // The whole body is read as a string. A 404, for example, gives success false but
            // keeps its status and body.
            return new HttpResponse(status >= 200 && status < 300, status, response.body(), null);
        } catch (IOException | InterruptedException | RuntimeException e) {
            return HttpResponse.failure(e.getMessage());
        }
    }

    public static final class HttpResponse {
        private final boolean success;
        private final int statusCode;
        private final String body;
        private final String message;

        public HttpResponse(boolean success, int statusCode, String body, String message) {
            this.success = success;
            this.statusCode = statusCode;
            this.body = body;
            this.message = message;
        }

        public static HttpResponse failure(String message) {
            // Failures use status -1 and substitute a decoded default when the exception had no
            // message.
            return new HttpResponse(false, -1, StringDecoder.decode(3), message == null ? StringDecoder.decode(528) : message);
        }

        public boolean isSuccess() { return success; }
        public int getStatusCode() { return statusCode; }
        public String getBody() { return body; }
        public String getMessage() { return message; }
    }
}
