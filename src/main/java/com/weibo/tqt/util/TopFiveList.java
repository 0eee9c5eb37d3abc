/*
 * Keeps the five offered entries with the smallest distance, sorted in ascending order. When full,
 * it replaces the largest entry and bubbles the newcomer into place.
 */
package com.weibo.tqt.util;

public class TopFiveList {
    static class Candidate {
        double distance;
        double values[];

        Candidate(double d, double v[]) {
            distance = d;
            values = v;
        }

    }

    /**
     * Slots beyond count stay null, and getCandidates hands out this same array, so callers see
     * nulls until five entries have been offered.
     */
    private Candidate candidates[] = new Candidate[5];
    private int count = 0;

    public Candidate[] getCandidates() {
        return candidates;
    }

    public void offer(double d, double v[]) {
        if (count < 5) {
            candidates[count++] = new Candidate(d, v);
        } else {
            Candidate last = candidates[count - 1];
            // Only a strictly smaller distance replaces the worst entry: with 1, 3, 5, 7, 9 held,
            // offering 4 overwrites 9, and siftUp then gives 1, 3, 4, 5, 7.
            if (last.distance > d) {
                last.distance = d;
                last.values = v;
            }
        }
        siftUp();
    }

    private void siftUp() {
        int i;
        // One backward pass is enough because only the last slot can be out of order; equal
        // distances are not swapped, so earlier entries stay ahead.
        for (i = count - 1; i > 0 && candidates[i].distance < candidates[i - 1].distance; --i) {
            Candidate temp = candidates[i];
            candidates[i] = candidates[i - 1];
            candidates[i - 1] = temp;
        }
    }
}
