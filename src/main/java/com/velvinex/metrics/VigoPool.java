/*
 * Recycles objects of one type. acquire pops a released instance from a VigoSyncStack, or creates
 * one through the factory when the stack is empty; release pushes the instance back.
 */
package com.velvinex.metrics;

public class VigoPool<T> {

    public interface Factory<F> {
        public F newInstance();
    }

    private final VigoSyncStack<T> stack;
    private final Factory<T> factory;

    public VigoPool(Factory<T> factory) {
        this.factory = factory;
        this.stack = new VigoSyncStack<>();
    }

    public T acquire() {

        T o = stack.pop();

        if (null == o) {
            o = factory.newInstance();
        }

        return o;
    }

    public void release(T o) {
        this.stack.push(o);
    }
}
