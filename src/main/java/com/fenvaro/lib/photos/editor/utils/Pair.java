package com.fenvaro.lib.photos.editor.utils;

import androidx.core.util.ObjectsCompat;

/**
 * Container to ease passing around a tuple of two objects. This object provides a sensible
 * <code>toString()</code> method which renders the strings of the two typed objects.
 */

public class Pair<F, S> {

    public F first;

    public S second;


    public Pair(F v1, S v2) {
        first = v1;
        second = v2;
    }


    /**
     * Any Pair type matches; the components are compared with a null-aware equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair key = (Pair) obj;

        return ObjectsCompat.equals(key.first, first)
                && ObjectsCompat.equals(key.second, second);
    }


    @Override
    public int hashCode() {
        // XOR of the two hashes, with null counting as zero; swapped pairs and pairs of equal
        // components share a hash, such as zero for equal values.
        int hash = 0;
        if (first != null) {
            hash ^= first.hashCode();
        }
        if (second != null) {
            hash ^= second.hashCode();
        }
        return hash;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Pair{")
                .append(first)
                .append(" ")
                .append(second)
                .append("}");
        return sb.toString();
    }
}
