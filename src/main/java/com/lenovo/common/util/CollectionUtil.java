/*
 * The isEmpty overloads treat null and empty alike, so callers need only one check. cloneSync lets
 * a collection guarded by a lock be iterated after the lock is released.
 */
package com.lenovo.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks and a locked copy of a shared collection.
 */
public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Copies source into dest while holding lock, so the copy can be walked without it.
     *
     * @return dest
     */
    public static <E> Collection<E> cloneSync(Collection<? extends E> source, Collection<E> dest,
            Object lock) {
        // Holding the same lock the writers use keeps source from changing during addAll, so
        // walking dest later needs no lock.
        synchronized (lock) {
            dest.addAll(source);
        }
        return dest;
    }
}
