package com.velvinex.metrics.content;

/**
 * What a service plays, which decides how its quality is classed.
 */
public enum ContentType {
    /**
     * VIDEO is also what any unbound service key resolves to.
     */
    VIDEO, AUDIO, API, VOIP
}
