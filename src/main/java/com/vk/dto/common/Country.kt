package com.vk.dto.common

/**
 * A country of the API's country list.
 */
data class Country(val id: Int, val name: String)
