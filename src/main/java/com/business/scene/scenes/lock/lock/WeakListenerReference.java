/*
 * Weak reference to a listener whose equality follows the referent, so ArrayList contains and
 * remove find a stored reference from a new wrapper around the same listener.
 */
package com.business.scene.scenes.lock.lock;

import java.lang.ref.WeakReference;

/**
 * 弱引用监听器
 */
public class WeakListenerReference<T> extends WeakReference<T> {

    public WeakListenerReference(T referent) {
        super(referent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof WeakListenerReference) {
            WeakListenerReference<T> other = (WeakListenerReference<T>) o;
            T referent = get();
            T otherReferent = other.get();
            // Two references whose referents were both collected compare equal; otherwise the live
            // referent's own equals decides.
            if (referent != null) {
                equal = referent.equals(otherReferent);
            } else {
                equal = otherReferent == null;
            }
        }
        return equal;
    }
}
