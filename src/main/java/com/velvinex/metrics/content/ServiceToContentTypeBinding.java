/*
 * Maps service keys to content types in a concurrent map. resolve gives VIDEO for a null key or an
 * unbound key, and a later bind of the same key replaces the earlier type.
 */
package com.velvinex.metrics.content;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content types of service keys; an unbound key plays video.
 */
public class ServiceToContentTypeBinding {
    private final Map<String, ContentType> types = new ConcurrentHashMap<>();

    public void bind(String serviceKey, ContentType type) {
        types.put(serviceKey, type);
    }

    public ContentType resolve(String serviceKey) {
        ContentType type = serviceKey == null ? null : types.get(serviceKey);
        return type == null ? ContentType.VIDEO : type;
    }
}
