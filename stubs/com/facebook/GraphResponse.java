// Stand-in for the Facebook SDK's Graph API response: a raw body or an error.
package com.facebook;

public class GraphResponse {
    private final String rawResponse;
    private final FacebookException error;

    GraphResponse(String rawResponse, FacebookException error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookException getError() { return error; }

    public String getRawResponse() { return rawResponse; }
}
