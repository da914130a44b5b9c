// Stand-in for the ironSource ads SDK's placement: the name of the placement an ad was shown for.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mName;

    public Placement(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
