package com.vk.audioipc.core.exception

/** The player service refused this client. */
class PermissionException(message: String) : Exception(message)
