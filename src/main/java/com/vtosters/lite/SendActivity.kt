package com.vtosters.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Shares a text or a link: offers the apps that take plain text, then closes.
 */
class SendActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = intent?.getStringExtra(Intent.EXTRA_TEXT)
        // With no text extra nothing is offered. Either way the activity finishes at once, leaving
        // only the chooser on screen.
        if (text != null) {
            val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain")
            startActivity(Intent.createChooser(send, null))
        }
        finish()
    }
}
