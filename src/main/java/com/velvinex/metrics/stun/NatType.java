package com.velvinex.metrics.stun;

/**
 * The kind of NAT a call goes through.
 */
public enum NatType {
    OPEN, FULL_CONE, RESTRICTED_CONE, PORT_RESTRICTED_CONE, SYMMETRIC, BLOCKED
}
