package com.vk.audioipc.core.listener

import com.vk.audioipc.core.AudioPlayerListener

/** Base for listeners that override only some callbacks. */
abstract class BaseAudioPlayerListener : AudioPlayerListener
