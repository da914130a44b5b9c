// Stand-in for the Facebook SDK's sharer: the outcome of a post.
package com.facebook.share;

public interface Sharer {
    class Result {
        public final String postId;

        Result(String postId) { this.postId = postId; }
    }
}
