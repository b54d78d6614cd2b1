package com.vk.audioipc.communication.dispatcher

import com.vk.audioipc.communication.DispatcherFactory
import com.vk.audioipc.communication.telemetry.MusicPlayerTelemetry

/** Builds the service's dispatcher. */
class ServiceDispatcherFactory(val telemetry: MusicPlayerTelemetry) : DispatcherFactory()
