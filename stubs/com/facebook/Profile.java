// Stand-in for the Facebook SDK's user profile: the current token's user.
package com.facebook;

public class Profile {
    private final String id;

    private Profile(String id) { this.id = id; }

    static Profile of(AccessToken token) { return token == null ? null : new Profile(token.getUserId()); }

    public String getId() { return id; }
}
