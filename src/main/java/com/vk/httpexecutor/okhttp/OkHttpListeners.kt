/*
 * The one EventListener given to the OkHttp client. It forwards eight events to the listeners
 * added to it: call end and failure, DNS start and end, connect start and end, and request-header
 * start and end. It does not override any other event, so those never reach the added listeners.
 */
package com.vk.httpexecutor.okhttp

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The client's one event listener; passes every event on to the listeners added to it.
 */
class OkHttpListeners : EventListener() {

    /**
     * A copy-on-write list lets listeners be added while events are being forwarded. A forward
     * already in progress iterates over a snapshot, so it does not see the new listener.
     */
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun addListener(listener: EventListener) {
        listeners += listener
    }

    /**
     * Each event goes to the listeners in the order they were added, on the thread OkHttp calls it
     * from. A listener that throws stops the ones after it.
     */
    override fun callEnd(call: Call) = listeners.forEach { it.callEnd(call) }

    override fun callFailed(call: Call, ioe: IOException) = listeners.forEach { it.callFailed(call, ioe) }

    override fun dnsStart(call: Call, domainName: String) = listeners.forEach { it.dnsStart(call, domainName) }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) =
        listeners.forEach { it.dnsEnd(call, domainName, inetAddressList) }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) =
        listeners.forEach { it.connectStart(call, inetSocketAddress, proxy) }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) =
        listeners.forEach { it.connectEnd(call, inetSocketAddress, proxy, protocol) }

    override fun requestHeadersStart(call: Call) = listeners.forEach { it.requestHeadersStart(call) }

    override fun requestHeadersEnd(call: Call, request: okhttp3.Request) =
        listeners.forEach { it.requestHeadersEnd(call, request) }
}
