/*
 * Keeps several FStack back stacks in a list whose last element is the one shown; a stack becomes
 * current by moving to the end. Pushed entries go to the current stack. Lookups for an entry
 * search all stacks in list order, and clearTop, bringToTop and remove act only on the stack that
 * findStack returns. currentStack creates an empty stack with no root when the list is empty, so
 * push and activateStack also work on an empty group. The list of stacks is written to a Parcel
 * and read back by CREATOR.
 */
package com.vk.core.fragments.stack;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.core.fragments.FragmentEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Queue of [FStack]; the last one is shown.
 */
public class FStackGroup implements Parcelable {

    private final ArrayList<FStack> stacks = new ArrayList<>();

    /**
     * One stack per root, in the given order; the stack for the last root is current.
     */
    public FStackGroup(List<FragmentEntry> roots) {
        for (FragmentEntry root : roots) {
            stacks.add(new FStack(root));
        }
    }

    public FStack currentStack() {
        if (stacks.isEmpty()) {
            stacks.add(new FStack(null));
        }
        return stacks.get(stacks.size() - 1);
    }

    /**
     * Brings the stack of [key] to the top, creating it if needed; a null key keeps the current stack.
     *
     * @return true if another stack became current.
     */
    public boolean activateStack(String key) {
        // With a null key, or with no stacks yet, the current stack is kept or created; the result
        // is true only when one had to be created.
        if (key == null || stacks.isEmpty()) {
            boolean created = stacks.isEmpty();
            currentStack();
            return created;
        }
        for (FStack stack : stacks) {
            FragmentEntry root = stack.getRoot();
            if (root != null && key.equals(root.getStackKey())) {
                // Checked before the move, because afterwards the stack is current in any case.
                boolean changed = stack != currentStack();
                // Removing and re-adding puts the stack last; returning right away stops the loop
                // from going on over the changed list.
                stacks.remove(stack);
                stacks.add(stack);
                return changed;
            }
        }
        // No stack has this key, so a new stack with no root becomes current, and the first entry
        // pushed into it becomes its root.
        stacks.add(new FStack(null));
        return true;
    }

    public void push(FragmentEntry entry) {
        currentStack().push(entry);
    }

    /**
     * Moves the first stack whose root [matcher] pairs with [root] to the top, or adds a new stack rooted at it.
     */
    public void moveStackToTop(FragmentEntry root, Function2<FragmentEntry, FragmentEntry, Boolean> matcher) {
        for (FStack stack : stacks) {
            // matcher receives the stack's root first and the given root second.
            if (stack.getRoot() != null && matcher.invoke(stack.getRoot(), root)) {
                stacks.remove(stack);
                stacks.add(stack);
                return;
            }
        }
        // The new stack has root as its root but no entries, so isEmpty is true and
        // removeEmptyStacks would drop it until something is pushed.
        stacks.add(new FStack(root));
    }

    public FStack findStack(FragmentEntry entry) {
        if (entry == null) return null;
        for (FStack stack : stacks) {
            // The first stack that holds an equal entry wins.
            if (stack.contains(entry)) return stack;
        }
        return null;
    }

    /**
     * Removes the entries above [entry] in its stack and returns them.
     */
    public List<FragmentEntry> clearTop(FragmentEntry entry) {
        ArrayList<FragmentEntry> removed = new ArrayList<>();
        FStack stack = findStack(entry);
        // Pops until entry is on top. Example: with stack [A, B, C] and entry A, it removes C and
        // then B and returns [C, B]. When no stack holds the entry, nothing is removed.
        while (stack != null && stack.peek() != entry) {
            removed.add(stack.pop());
        }
        return removed;
    }

    public void bringToTop(FragmentEntry entry) {
        FStack stack = findStack(entry);
        if (stack != null) {
            // Removing and then pushing moves the entry to the end, which makes it the top of that
            // stack.
            stack.remove(entry);
            stack.push(entry);
        }
    }

    public void remove(FragmentEntry entry) {
        FStack stack = findStack(entry);
        if (stack != null) stack.remove(entry);
    }

    public void removeEmptyStacks() {
        // Walks backwards, so removing by index does not shift the indices still to be checked.
        for (int i = stacks.size() - 1; i >= 0; i--) {
            if (stacks.get(i).isEmpty()) stacks.remove(i);
        }
    }

    /**
     * Number of entries in all stacks.
     */
    public int count() {
        int count = 0;
        // Counts pushed entries only, not roots: a group whose stacks have roots but no entries
        // counts 0.
        for (FStack stack : stacks) count += stack.size();
        return count;
    }

    public void collectEntries(Collection<FragmentEntry> into) {
        for (FStack stack : stacks) into.addAll(stack.entries());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stacks);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FStackGroup> CREATOR = new Creator<FStackGroup>() {
        @Override
        public FStackGroup createFromParcel(Parcel source) {
            FStackGroup group = new FStackGroup(new ArrayList<>());
            source.readTypedList(group.stacks, FStack.CREATOR);
            return group;
        }

        @Override
        public FStackGroup[] newArray(int size) {
            return new FStackGroup[size];
        }
    };
}
