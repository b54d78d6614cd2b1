package com.vk.auth.main

/**
 * What a sign-in is made with: a login and password, or another service's token.
 */
class VkAuthState private constructor(val params: Map<String, String>) {

    /**
     * The constructor is private, so params always hold one of the two key pairs made below.
     */
    companion object {
        fun byLogin(username: String, password: String) = VkAuthState(mapOf("username" to username, "password" to password))

        fun byExternalService(service: String, token: String) = VkAuthState(mapOf("service" to service, "token" to token))
    }
}
