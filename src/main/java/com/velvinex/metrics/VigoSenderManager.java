/*
 * Holds the AbstractSender passed to the constructor in a package-visible field.
 */
package com.velvinex.metrics;

import com.velvinex.metrics.utils.AbstractSender;
import com.velvinex.metrics.utils.SenderType;

public class VigoSenderManager {
    AbstractSender sender;

    public VigoSenderManager(SenderType type, AbstractSender sender) {
        this.sender = sender;
    }
}
