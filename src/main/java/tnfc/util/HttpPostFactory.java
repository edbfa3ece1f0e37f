/*
 * Builds a POST request for a URL with an Accept header for JSON; the private constructor means no
 * instances can be made.
 */
package tnfc.util;

import org.apache.http.client.methods.HttpPost;

/**
 * POST requests to the back-end, which answers in JSON.
 */
public final class HttpPostFactory {

    private HttpPostFactory() {
    }

    public static HttpPost create(String url) {
        HttpPost post = new HttpPost(url);
        post.setHeader("Accept", "application/json");
        return post;
    }
}
