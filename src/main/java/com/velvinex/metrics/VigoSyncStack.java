/*
 * A linked last-in-first-out stack whose changes to the top lock stackLock, reusing popped nodes
 * through a free list guarded by freeLock. push takes nodes from that list, and pop and clear
 * return them with their value nulled. pop and transformTop treat an empty stack the same as a
 * null top value.
 */
package com.velvinex.metrics;

public class VigoSyncStack<E> {
    private final Object stackLock = new Object();
    private VigoSyncStack<E>.Node<E> top = null;
    private final Object freeLock = new Object();
    private VigoSyncStack<E>.Node<E> freeList = null;

    private void recycle(VigoSyncStack<E>.Node<E> node) {
        synchronized(this.freeLock) {
            node.next = this.freeList;
            node.value = null;
            this.freeList = node;
        }
    }

    private VigoSyncStack<E>.Node<E> takeNode() {
        if (this.freeList == null) {
            return new Node<>();
        } else {
            synchronized(this.freeLock) {
                VigoSyncStack<E>.Node<E> node = this.freeList;
                this.freeList = this.freeList.next;
                return node;
            }
        }
    }

    /**
     * Detaches the whole chain under stackLock and recycles it afterwards, so other callers wait
     * only for the swap.
     */
    public void clear() {
        VigoSyncStack<E>.Node<E> node;
        synchronized(this.stackLock) {
            node = this.top;
            this.top = null;
        }
        while (node != null) {
            // recycle() overwrites next, so read it first
            VigoSyncStack<E>.Node<E> next = node.next;
            this.recycle(node);
            node = next;
        }
    }

    /**
     * The transformer sees null for an empty stack. A null result pops, which does nothing when
     * the stack is empty; a non-null result is pushed when the stack is empty and otherwise
     * replaces the top in place. The nested push and pop take stackLock again, which Java monitors
     * allow.
     */
    public void transformTop(VigoSyncStack.Transformer<E> transformer) {
        synchronized(this.stackLock) {
            E value = this.top == null ? null : this.top.value;
            value = transformer.apply(value);
            if (value == null) {
                this.pop();
            } else if (this.top == null) {
                this.push(value);
            } else {
                this.top.value = value;
            }

        }
    }

    public void push(E value) {
        synchronized(this.stackLock) {
            VigoSyncStack<E>.Node<E> node = this.takeNode();
            node.value = value;
            node.next = this.top;
            this.top = node;
        }
    }

    public boolean isEmpty() {
        boolean empty;
        if (this.top == null) {
            empty = true;
        } else {
            empty = false;
        }

        return empty;
    }

    /**
     * Returns null when the stack is empty, the same as for a stored null.
     */
    public E pop() {
        synchronized(this.stackLock) {
            if (this.top != null) {
                VigoSyncStack<E>.Node<E> node = this.top;
                this.top = this.top.next;
                E value = node.value;
                this.recycle(node);
                return value;
            } else {
                return null;
            }
        }
    }

    public interface Transformer<E> {
        E apply(E value);
    }

    private class Node<E> {
        private VigoSyncStack<E>.Node<E> next = null;
        private E value = null;
    }
}
