/*
 * Inflates views, trying the android.widget, android.webkit and android.app packages for bare tag
 * names before the base lookup. createViewCompat builds a single view outside inflate, using
 * reflection on the base class's private factory and constructor arguments.
 */
package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

class VKLayoutInflater : LayoutInflater {

    companion object {

        private val packagePrefixes = arrayOf(
            "android.widget.",
            "android.webkit.",
            "android.app."
        )
    }

    /**
     * Read reflectively once, on first use. When it is null, createViewCompat goes straight to the
     * class-name lookup.
     */
    private val privateFactory by lazy {
        val field = LayoutInflater::class.java.getDeclaredField("mPrivateFactory")
        field.isAccessible = true
        val factory = (field.get(this) as Factory2?)
        field.isAccessible = false
        factory
    }

    private val constructorArgs by lazy {
        val field = LayoutInflater::class.java.getDeclaredField("mConstructorArgs")
        field.isAccessible = true
        val array = (field.get(this) as Array<Any?>)
        field.isAccessible = false
        array
    }

    constructor(
        original: LayoutInflater,
        newContext: Context
    ) : super(original, newContext)

    fun createViewCompat(
        parent: View?,
        name: String?,
        context: Context,
        attrs: AttributeSet?
    ): View? {
        val viewFromPrivateFactory = privateFactory?.onCreateView(parent, name, context, attrs)
        if (viewFromPrivateFactory != null) {
            return viewFromPrivateFactory
        }
        // createView builds views with the context held in the first constructor argument, so that
        // argument is swapped for the caller's context and restored in finally, even if creation
        // throws.
        val lastContext = constructorArgs[0]
        constructorArgs[0] = context
        try {
            // A dotless name such as TextView goes through the prefix search; a dotted name is
            // taken as a full class name.
            return if (name?.indexOf('.') == -1) {
                onCreateView(parent, name, attrs)
            } else {
                createView(name, null, attrs)
            }
        } finally {
            constructorArgs[0] = lastContext
        }
    }

    /**
     * Returns this same type, so clones keep the prefix lookup.
     */
    override fun cloneInContext(newContext: Context) = VKLayoutInflater(this, newContext)

    @Throws(ClassNotFoundException::class)
    override fun onCreateView(name: String, attrs: AttributeSet?): View {
        packagePrefixes.forEach { packagePrefix ->
            try {
                createView(name, packagePrefix, attrs)?.let { return it }
            } catch (exception: ClassNotFoundException) {
                // In this case we want to let the base class take a crack
                // at it.
            }
        }
        return super.onCreateView(name, attrs)
    }
}
