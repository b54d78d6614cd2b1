/*
 * Ordered list of back stack entries, with the newest at the end, plus a root entry that pop does
 * not clear. The root identifies the stack, since FStackGroup matches stacks by their root.
 * writeToParcel writes the root and then the entries, and CREATOR reads them back in that order.
 */
package com.vk.core.fragments.stack;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.core.fragments.FragmentEntry;

import java.util.ArrayList;

/**
 * One back stack of [FragmentEntry]; keeps its root even after all entries are popped.
 */
public class FStack implements Parcelable {

    private FragmentEntry root;
    private final ArrayList<FragmentEntry> entries = new ArrayList<>();

    public FStack(FragmentEntry root) {
        this.root = root;
    }

    public FragmentEntry getRoot() {
        return root;
    }

    public void push(FragmentEntry entry) {
        // A stack created with a null root takes its first pushed entry as root; later pushes
        // leave the root as it is.
        if (root == null) {
            root = entry;
        }
        entries.add(entry);
    }

    public FragmentEntry pop() {
        // Popping an empty stack returns null rather than throwing.
        return entries.isEmpty() ? null : entries.remove(entries.size() - 1);
    }

    public FragmentEntry peek() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Package-private, like remove and entries, for FStackGroup's use; matching goes through
     * FragmentEntry.equals, so it compares ids.
     */
    boolean contains(FragmentEntry entry) {
        return entries.contains(entry);
    }

    boolean remove(FragmentEntry entry) {
        return entries.remove(entry);
    }

    /**
     * Returns the live list, not a copy, so changes to it change the stack.
     */
    ArrayList<FragmentEntry> entries() {
        return entries;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(root, flags);
        dest.writeTypedList(entries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FStack> CREATOR = new Creator<FStack>() {
        @Override
        public FStack createFromParcel(Parcel source) {
            // Reads the root first, as writeToParcel wrote it, then fills the entries list in
            // place.
            FStack stack = new FStack(source.readParcelable(FragmentEntry.class.getClassLoader()));
            source.readTypedList(stack.entries, FragmentEntry.CREATOR);
            return stack;
        }

        @Override
        public FStack[] newArray(int size) {
            return new FStack[size];
        }
    };
}
