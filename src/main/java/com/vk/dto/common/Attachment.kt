package com.vk.dto.common

/**
 * Something attached to a post or a message; [toString] gives its API form, e.g. "photo1_2".
 */
abstract class Attachment {
    /**
     * Abstract so that every subclass must give its own API form, never Object's default text.
     */
    abstract override fun toString(): String
}
