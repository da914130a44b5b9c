// Stand-in for the Facebook SDK's game request content.
package com.facebook.share.model;

/**
 * Builds request content, but build() here returns the builder's one mutable object, so later
 * setter calls change content already built; the SDK builds a separate object.
 */
public class GameRequestContent {
    public enum Filters { APP_NON_USERS }

    public String message, title;
    public Filters filters;

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        public GameRequestContent build() { return content; }
    }
}
