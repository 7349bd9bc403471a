/*
 * Immutable request: the private constructor takes the builder's fields, so a request exists only
 * through RequestBuilder.build. The builder starts as a POST with no URL, body or content type,
 * and every setter returns the builder for chaining.
 */
package com.payu.india.Payu;

import java.util.HashMap;

/**
 * One HTTPS request of a task: method, URL, body, content type and headers. RequestBuilder makes
 * it and PayuUtils.getHttpsApiConnection sends it.
 */
public class RequestFactory {

    public enum HttpMethod { POST, GET }

    public final HttpMethod method;
    public final String url;
    public final String postData;
    public final String contentType;
    public final HashMap<String, String> headers;

    private RequestFactory(RequestBuilder builder) {
        method = builder.method;
        url = builder.url;
        postData = builder.postData;
        contentType = builder.contentType;
        // This is the builder's own map, not a copy, so headers set on the builder after build
        // also appear in the built request.
        headers = builder.headers;
    }

    public static class RequestBuilder {
        private HttpMethod method = HttpMethod.POST;
        private String url;
        private String postData;
        private String contentType;
        private final HashMap<String, String> headers = new HashMap<>();

        public RequestBuilder setHttpMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setPostData(String postData) {
            this.postData = postData;
            return this;
        }

        public RequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** Adds the headers; a later one of the same name wins. */
        public RequestBuilder setHeaders(HashMap<String, String> headers) {
            // Merges rather than replaces, so calling it twice keeps both maps' headers. A null
            // map throws NullPointerException.
            this.headers.putAll(headers);
            return this;
        }

        public RequestFactory build() {
            return new RequestFactory(this);
        }
    }
}
