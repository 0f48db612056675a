package com.cl.sdk;

public final class R$styleable {
    /**
     * Each index is a position in the array below: topLeftRadius = 2 reads slot 2, value
     * 2130903634.
     */
    public static final int RoundImageView_bottomLeftRadius = 0;
    public static final int RoundImageView_bottomRightRadius = 1;
    public static final int RoundImageView_topLeftRadius = 2;
    public static final int RoundImageView_topRightRadius = 3;
    /**
     * Kept in ascending ID order, as obtainStyledAttributes expects; reordering breaks the index
     * constants above. Unlike the ints, this array is not inlined and can be written at runtime.
     */
    public static final int[] RoundImageView = new int[] { 2130903106, 2130903108, 2130903634, 2130903635 };
    
    private R$styleable() {
    }
}
