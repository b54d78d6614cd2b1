package com.vk.im.engine.models.emails

/**
 * A chat member that takes part by email.
 */
data class Email(val id: Int, val address: String)
