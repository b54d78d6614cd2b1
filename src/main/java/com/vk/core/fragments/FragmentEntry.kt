/*
 * Describes one back stack entry that can be saved in a Parcel and turned into a fragment.
 * createFragment copies the arguments and adds the entry's id. That id is also the tag
 * findFragment looks the fragment up by, and entryIdOf reads it back from a fragment's arguments.
 * Equality and hashing use only the id, so two entries with the same class and arguments are
 * different unless they share an id.
 */
package com.vk.core.fragments

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * A back stack entry: the fragment class, its arguments and the tag it is added under.
 */
class FragmentEntry(
    private val fragmentClass: Class<out FragmentImpl>,
    private val args: Bundle = Bundle(),
    val id: String = UUID.randomUUID().toString(),
) : Parcelable {

    fun getFragmentClass(): Class<out FragmentImpl> = fragmentClass

    fun getArgs(): Bundle = args

    /**
     * Entries with a stack key open in their own stack.
     */
    fun getStackKey(): String? = args.getString(KEY_STACK)

    fun shouldHidePrevious(): Boolean = true

    fun createFragment(): FragmentImpl {
        // newInstance needs an accessible no-argument constructor and throws here without one.
        val fragment = fragmentClass.newInstance()
        // Copies the Bundle, so the entry's own args never gain the id key.
        fragment.arguments = Bundle(args).apply { putString(KEY_ENTRY_ID, id) }
        return fragment
    }

    fun findFragment(manager: FragmentManagerImpl): FragmentImpl? = manager.findFragmentByTag(id)

    override fun equals(other: Any?) = other is FragmentEntry && other.id == id

    override fun hashCode() = id.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fragmentClass.name)
        dest.writeBundle(args)
        dest.writeString(id)
    }

    override fun describeContents() = 0

    companion object {
        const val KEY_STACK = "__stack_key"
        private const val KEY_ENTRY_ID = "__entry_id"

        fun entryIdOf(fragment: FragmentImpl): String? = fragment.arguments?.getString(KEY_ENTRY_ID)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FragmentEntry> {
            // Reads in the order writeToParcel wrote: class name, then arguments, then id.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel) = FragmentEntry(
                Class.forName(source.readString()!!) as Class<out FragmentImpl>,
                source.readBundle(FragmentEntry::class.java.classLoader)!!,
                source.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<FragmentEntry>(size)
        }
    }
}
