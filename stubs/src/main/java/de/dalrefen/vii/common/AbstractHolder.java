/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

import java.util.ArrayDeque;
import java.util.Deque;

/** A thread-safe pool: get() hands out a pooled instance or a new one, recycle gives it back. */
public abstract class AbstractHolder<T> {
    private final Deque<T> pool = new ArrayDeque<>();

    public T get() {
        synchronized (pool) {
            T t = pool.poll();
            if (t != null) {
                return t;
            }
        }
        return create();
    }

    public void recycle(T t) {
        synchronized (pool) {
            pool.push(t);
        }
    }

    protected abstract T create();
}
