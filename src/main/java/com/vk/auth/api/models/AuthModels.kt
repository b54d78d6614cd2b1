package com.vk.auth.api.models

/**
 * The answer to a phone validation: the session id and how the code is sent ("sms", "call"), and
 * how many seconds to wait before asking again.
 */
class ValidatePhoneResult(val sid: String, val validationType: String, val delaySeconds: Int)

/**
 * The answer to a confirmed code: the session id that sign-up continues with.
 */
class ConfirmPhoneResponse(val sid: String)

/**
 * A signed-in user's token.
 */
class AuthResult(val accessToken: String, val userId: Int)

/**
 * A login and password, as Smart Lock keeps them.
 */
data class AuthCredentials(val username: String, val password: String?)
