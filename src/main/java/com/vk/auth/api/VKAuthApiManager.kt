package com.vk.auth.api

import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.VKApiManager

/**
 * The API manager that sign-in commands run on.
 */
abstract class VKAuthApiManager(config: VKApiConfig) : VKApiManager(config)

/**
 * The web sign-in endpoint answered with an error.
 */
class VKWebAuthException(val error: String, val errorDescription: String) : Exception("$error: $errorDescription")
