package com.dorlelia;

/**
 * Animation data for the fox model: actions, their durations and loop flags.
 */
public final class FoxRig {

    private FoxRig() {}

    /**
     * Indices into DURATION and LOOP, so both arrays need one entry per action.
     */
    public static final int IDLE = 0, CHARGE = 1;

    // Seconds / loop flag per action.
    public static final float[] DURATION = { 1, 1 };
    public static final boolean[] LOOP = { true, false };

    public static final boolean PRESENT = false;

    /**
     * One three-float entry per tail, nine tails.
     */
    static final float[][] TAIL_TIPS = new float[9][3];

    public static float[] mouth(int t, double b) {return new float[] { 0, 0, 0, 0, 0, 1 };}
}
