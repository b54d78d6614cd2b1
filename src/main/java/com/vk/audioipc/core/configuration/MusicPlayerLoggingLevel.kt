package com.vk.audioipc.core.configuration

/** How much the player service logs. */
enum class MusicPlayerLoggingLevel { NONE, NORMAL, VERBOSE }
