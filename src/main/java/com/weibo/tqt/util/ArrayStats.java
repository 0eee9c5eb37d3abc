/*
 * Finds the largest and smallest values of an int array, one linear pass each, and their
 * difference.
 */
package com.weibo.tqt.util;

public class ArrayStats {

    public static int max(int[] nums) {
        // Seeds from element 0, so an empty array throws ArrayIndexOutOfBoundsException; min
        // behaves the same way.
        int max = nums[0];
        for (int i = 1; i < nums.length; i++) {
            if (max < nums[i]) {
                max = nums[i];
            }
        }
        return max;
    }

    public static int min(int[] nums) {
        int min = nums[0];
        for (int i = 1; i < nums.length; i++) {
            if (min > nums[i]) {
                min = nums[i];
            }
        }
        return min;
    }

    public static int range(int[] nums) {
        // E.g. {4, -3, 7} gives 7 - (-3) = 10.
        return max(nums) - min(nums);
    }
}
