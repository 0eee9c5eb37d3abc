/*
 * Keeps a one-to-many map and its reverse map in step: forward maps each R to a set of L values,
 * and reverse maps each L back to its R.
 */
package com.weibo.tqt.cache3;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Utils is used for two maps storing keys of each other.
 */
public final class BiMapUtils {
    /**
     * Creates the set on first use. A null reverse map is allowed. Putting the same l under
     * another r repoints reverse but leaves l in the old set.
     */
    public static <R, L> void putBidirectional(HashMap<R, HashSet<L>> forward,
            HashMap<L, R> reverse, R r, L l) {
        HashSet<L> ls = forward.get(r);
        if (ls == null) {
            ls = new HashSet<L>();
            forward.put(r, ls);
        }
        ls.add(l);
        if (reverse != null) {
            reverse.put(l, r);
        }
    }

    /**
     * Either map may be null; removing an absent pair does nothing.
     */
    public static <R, L> void removeBidirectional(HashMap<R, HashSet<L>> forward,
            HashMap<L, R> backward, R r, L l) {
        if (forward != null) {
            HashSet<L> ls = forward.get(r);
            if (ls != null) {
                ls.remove(l);
            }
        }
        if (backward != null) {
            backward.remove(l);
        }
    }
}
