/*
 * Adapts a Kotlin lambda to View.OnClickListener, running action on every click.
 */
package com.vk.catalog2.core.holders.headers

import android.view.View

class MilkshakeClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
