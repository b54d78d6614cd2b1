package com.velvinex.metrics.utils;

/**
 * How events reach the collector.
 */
public enum SenderType {
    /**
     * DEFAULT is the only value.
     */
    DEFAULT
}
