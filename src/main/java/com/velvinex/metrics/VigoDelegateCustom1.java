/*
 * Declares one package-private method that takes a VigoBinaryBuffer.
 */
package com.velvinex.metrics;

public class VigoDelegateCustom1 {

    void writeBuffer(VigoBinaryBuffer buffer) {
        throw null;
    }
}
