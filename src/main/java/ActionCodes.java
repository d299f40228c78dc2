/**
 * Holds only package-private byte constants, grouped by prefix, and each constant's value equals
 * its numeric suffix. The groups are ACTION with 23 values from 0 to 22, then FOCUS, SIDE, LANE
 * and PHASE with 4 values each from 0 to 3, then TOGGLE, FLAG and SWITCH with 0 and 1 each, and
 * SLOT with 49 values from 0 to 48. No code in this class reads or checks them.
 */
class ActionCodes {
    /**
     * ACTION values run without gaps from 0, so the next free code is 23. Every value in this
     * class fits in a byte, and the highest is 48 against the byte limit of 127.
     */
    static final byte ACTION_0 = 0;
    static final byte ACTION_1 = 1;
    static final byte ACTION_2 = 2;
    static final byte ACTION_3 = 3;
    static final byte ACTION_4 = 4;
    static final byte ACTION_5 = 5;
    static final byte ACTION_6 = 6;
    static final byte ACTION_7 = 7;
    static final byte ACTION_8 = 8;
    static final byte ACTION_9 = 9;
    static final byte ACTION_10 = 10;
    static final byte ACTION_11 = 11;
    static final byte ACTION_12 = 12;
    static final byte ACTION_13 = 13;
    static final byte ACTION_14 = 14;
    static final byte ACTION_15 = 15;
    static final byte ACTION_16 = 16;
    static final byte ACTION_17 = 17;
    static final byte ACTION_18 = 18;
    static final byte ACTION_19 = 19;
    static final byte ACTION_20 = 20;
    static final byte ACTION_21 = 21;
    static final byte ACTION_22 = 22;
    /**
     * The groups overlap, so FOCUS_1, SIDE_1, LANE_1 and ACTION_1 are all the byte 1. The type
     * cannot tell which group a value came from, and a constant from the wrong group still
     * compiles and compares equal.
     */
    static final byte FOCUS_0 = 0;
    static final byte FOCUS_1 = 1;
    static final byte FOCUS_2 = 2;
    static final byte FOCUS_3 = 3;
    static final byte SIDE_0 = 0;
    static final byte SIDE_1 = 1;
    static final byte SIDE_2 = 2;
    static final byte SIDE_3 = 3;
    static final byte LANE_0 = 0;
    static final byte LANE_1 = 1;
    static final byte LANE_2 = 2;
    static final byte LANE_3 = 3;
    static final byte TOGGLE_0 = 0;
    static final byte TOGGLE_1 = 1;
    static final byte FLAG_0 = 0;
    static final byte FLAG_1 = 1;
    static final byte SWITCH_0 = 0;
    static final byte SWITCH_1 = 1;
    static final byte PHASE_0 = 0;
    static final byte PHASE_1 = 1;
    static final byte PHASE_2 = 2;
    static final byte PHASE_3 = 3;
    /**
     * SLOT is the largest group, and its top value 48 is the highest constant here; a group
     * growing past 127 would need a type wider than byte.
     */
    static final byte SLOT_0 = 0;
    static final byte SLOT_1 = 1;
    static final byte SLOT_2 = 2;
    static final byte SLOT_3 = 3;
    static final byte SLOT_4 = 4;
    static final byte SLOT_5 = 5;
    static final byte SLOT_6 = 6;
    static final byte SLOT_7 = 7;
    static final byte SLOT_8 = 8;
    static final byte SLOT_9 = 9;
    static final byte SLOT_10 = 10;
    static final byte SLOT_11 = 11;
    static final byte SLOT_12 = 12;
    static final byte SLOT_13 = 13;
    static final byte SLOT_14 = 14;
    static final byte SLOT_15 = 15;
    static final byte SLOT_16 = 16;
    static final byte SLOT_17 = 17;
    static final byte SLOT_18 = 18;
    static final byte SLOT_19 = 19;
    static final byte SLOT_20 = 20;
    static final byte SLOT_21 = 21;
    static final byte SLOT_22 = 22;
    static final byte SLOT_23 = 23;
    static final byte SLOT_24 = 24;
    static final byte SLOT_25 = 25;
    static final byte SLOT_26 = 26;
    static final byte SLOT_27 = 27;
    static final byte SLOT_28 = 28;
    static final byte SLOT_29 = 29;
    static final byte SLOT_30 = 30;
    static final byte SLOT_31 = 31;
    static final byte SLOT_32 = 32;
    static final byte SLOT_33 = 33;
    static final byte SLOT_34 = 34;
    static final byte SLOT_35 = 35;
    static final byte SLOT_36 = 36;
    static final byte SLOT_37 = 37;
    static final byte SLOT_38 = 38;
    static final byte SLOT_39 = 39;
    static final byte SLOT_40 = 40;
    static final byte SLOT_41 = 41;
    static final byte SLOT_42 = 42;
    static final byte SLOT_43 = 43;
    static final byte SLOT_44 = 44;
    static final byte SLOT_45 = 45;
    static final byte SLOT_46 = 46;
    static final byte SLOT_47 = 47;
    static final byte SLOT_48 = 48;
}
