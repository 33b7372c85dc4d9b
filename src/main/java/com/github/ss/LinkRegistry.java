/*
 * Holds a static, mutable map from a key string to a Link whose target is filled in later. It is a
 * plain HashMap with no locking here.
 */
package com.github.ss;

import java.util.HashMap;
import java.util.Map;

/** Links waiting for the answer of an API request: the answer's info becomes the link's target. */
public final class LinkRegistry {
    private static final Map<String, Link> PENDING = new HashMap<>();

    private LinkRegistry() {
    }

    public static Map<String, Link> pending() {
        return PENDING;
    }

    public static final class Link {
        public String target;
    }
}
