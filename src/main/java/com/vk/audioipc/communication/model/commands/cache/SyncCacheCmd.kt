package com.vk.audioipc.communication.model.commands.cache

import com.vk.audioipc.communication.ServiceCmd
import com.vk.dto.music.MusicTrack

/** Tracks the service keeps, so later commands may name them by id. */
data class SyncCacheCmd(val tracks: List<MusicTrack>) : ServiceCmd()
