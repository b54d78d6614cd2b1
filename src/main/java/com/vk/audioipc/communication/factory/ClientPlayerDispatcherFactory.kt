package com.vk.audioipc.communication.factory

import com.vk.audioipc.communication.DispatcherFactory

/** Builds the client's dispatcher. */
class ClientPlayerDispatcherFactory : DispatcherFactory()
