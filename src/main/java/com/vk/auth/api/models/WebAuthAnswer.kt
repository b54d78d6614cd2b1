package com.vk.auth.api.models

/**
 * The credentials that a web sign-in gave.
 */
class WebAuthAnswer(val accessToken: String, val userId: Int, val secret: String?)
