/*
 * Gives 94 token kinds fixed int codes so that other code can compare or switch on them, with no
 * objects and no state involved. Each constant is a compile-time constant, so Java copies its
 * value into every class that reads it; changing a value here does not reach those classes until
 * they are recompiled as well.
 */
package calrira.parser;

// Integer constants used to identify token types.

public class TokenType {
    /**
     * The number in each name always equals its value, but the constants are not declared in
     * numeric order, so look up a code by its name rather than by its position. Taken together the
     * 94 values are distinct and fill 0 to 93 with no gap, so they can all serve as case labels in
     * one switch without clashing.
     */
    public static final int TOKEN_60 = 60;
    public static final int TOKEN_73 = 73;
    public static final int TOKEN_79 = 79;
    public static final int TOKEN_90 = 90;
    public static final int TOKEN_68 = 68;
    public static final int TOKEN_53 = 53;
    public static final int TOKEN_63 = 63;
    public static final int TOKEN_66 = 66;
    public static final int TOKEN_70 = 70;
    public static final int TOKEN_71 = 71;
    public static final int TOKEN_32 = 32;
    public static final int TOKEN_52 = 52;
    public static final int TOKEN_11 = 11;
    public static final int TOKEN_83 = 83;
    public static final int TOKEN_35 = 35;
    public static final int TOKEN_59 = 59;
    public static final int TOKEN_9 = 9;
    public static final int TOKEN_19 = 19;
    public static final int TOKEN_80 = 80;
    public static final int TOKEN_61 = 61;
    public static final int TOKEN_62 = 62;
    public static final int TOKEN_8 = 8;
    public static final int TOKEN_46 = 46;
    public static final int TOKEN_24 = 24;
    public static final int TOKEN_2 = 2;
    public static final int TOKEN_30 = 30;
    public static final int TOKEN_27 = 27;
    public static final int TOKEN_84 = 84;
    public static final int TOKEN_43 = 43;
    public static final int TOKEN_87 = 87;
    public static final int TOKEN_25 = 25;
    public static final int TOKEN_13 = 13;
    public static final int TOKEN_28 = 28;
    public static final int TOKEN_89 = 89;
    public static final int TOKEN_74 = 74;
    public static final int TOKEN_3 = 3;
    public static final int TOKEN_17 = 17;
    public static final int TOKEN_18 = 18;
    public static final int TOKEN_48 = 48;
    public static final int TOKEN_15 = 15;
    public static final int TOKEN_5 = 5;
    public static final int TOKEN_26 = 26;
    public static final int TOKEN_65 = 65;
    public static final int TOKEN_40 = 40;
    public static final int TOKEN_54 = 54;
    public static final int TOKEN_22 = 22;
    public static final int TOKEN_88 = 88;
    public static final int TOKEN_82 = 82;
    public static final int TOKEN_55 = 55;
    public static final int TOKEN_37 = 37;
    public static final int TOKEN_41 = 41;
    public static final int TOKEN_45 = 45;
    public static final int TOKEN_6 = 6;
    public static final int TOKEN_29 = 29;
    public static final int TOKEN_31 = 31;
    public static final int TOKEN_72 = 72;
    public static final int TOKEN_92 = 92;
    public static final int TOKEN_44 = 44;
    public static final int TOKEN_78 = 78;
    public static final int TOKEN_33 = 33;
    public static final int TOKEN_10 = 10;
    /**
     * Zero is a real token code here, the lowest of the range, so a field or array slot left at
     * Java's default of zero reads as this token.
     */
    public static final int TOKEN_0 = 0;
    public static final int TOKEN_14 = 14;
    public static final int TOKEN_57 = 57;
    public static final int TOKEN_20 = 20;
    public static final int TOKEN_16 = 16;
    public static final int TOKEN_64 = 64;
    public static final int TOKEN_77 = 77;
    public static final int TOKEN_69 = 69;
    public static final int TOKEN_1 = 1;
    public static final int TOKEN_12 = 12;
    /**
     * 93 is the highest code, so an array indexed by token code needs 94 slots.
     */
    public static final int TOKEN_93 = 93;
    public static final int TOKEN_42 = 42;
    public static final int TOKEN_56 = 56;
    public static final int TOKEN_21 = 21;
    public static final int TOKEN_76 = 76;
    public static final int TOKEN_49 = 49;
    public static final int TOKEN_67 = 67;
    public static final int TOKEN_7 = 7;
    public static final int TOKEN_39 = 39;
    public static final int TOKEN_58 = 58;
    public static final int TOKEN_81 = 81;
    public static final int TOKEN_47 = 47;
    public static final int TOKEN_4 = 4;
    public static final int TOKEN_50 = 50;
    public static final int TOKEN_51 = 51;
    public static final int TOKEN_91 = 91;
    public static final int TOKEN_36 = 36;
    public static final int TOKEN_34 = 34;
    public static final int TOKEN_85 = 85;
    public static final int TOKEN_38 = 38;
    public static final int TOKEN_86 = 86;
    public static final int TOKEN_23 = 23;
    /**
     * A new constant must use an unused value, such as 94, to keep every code distinct.
     */
    public static final int TOKEN_75 = 75;
}
