package com.vk.im.engine.models.contacts

/**
 * A contact from the phone book, keyed by the id of the user it belongs to.
 */
data class Contact(val id: Int, val name: String, val phone: String)
