/**
 * Holds thirty-two package-visible byte constants, KIND_0 through KIND_31, each equal to its own
 * suffix, so together they cover 0 to 31 in order. They are static final primitives set from
 * constants, so they are compile-time constants that the compiler copies into each class using
 * them. Changing a value therefore means recompiling every class that reads it.
 */
public class Codes {
    static final byte KIND_0 = 0;
    static final byte KIND_1 = 1;
    static final byte KIND_2 = 2;
    static final byte KIND_3 = 3;
    static final byte KIND_4 = 4;
    static final byte KIND_5 = 5;
    static final byte KIND_6 = 6;
    static final byte KIND_7 = 7;
    static final byte KIND_8 = 8;
    static final byte KIND_9 = 9;
    static final byte KIND_10 = 10;
    static final byte KIND_11 = 11;
    static final byte KIND_12 = 12;
    static final byte KIND_13 = 13;
    static final byte KIND_14 = 14;
    static final byte KIND_15 = 15;
    static final byte KIND_16 = 16;
    static final byte KIND_17 = 17;
    static final byte KIND_18 = 18;
    static final byte KIND_19 = 19;
    static final byte KIND_20 = 20;
    static final byte KIND_21 = 21;
    static final byte KIND_22 = 22;
    static final byte KIND_23 = 23;
    static final byte KIND_24 = 24;
    static final byte KIND_25 = 25;
    static final byte KIND_26 = 26;
    static final byte KIND_27 = 27;
    static final byte KIND_28 = 28;
    static final byte KIND_29 = 29;
    static final byte KIND_30 = 30;
    static final byte KIND_31 = 31;
}
