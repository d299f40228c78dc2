/**
 * Holds package-visible byte constants in nine prefixed groups, each numbered upward from 0 in
 * steps of one. Every field is a static final byte set from a literal, so Java treats it as a
 * compile-time constant and copies the value into each class that uses it; changing a value here
 * means recompiling those classes too. The same numbers recur across groups, so a bare value does
 * not say which group it came from.
 */
class GameConstants
{

    /**
     * TYPE_ group: 23 values, TYPE_NONE as 0 through TYPE_TWENTY_TWO as 22, each name spelling out
     * its own number.
     */
    static final byte TYPE_NONE = 0;
    static final byte TYPE_ONE = 1;
    static final byte TYPE_TWO = 2;
    static final byte TYPE_THREE = 3;
    static final byte TYPE_FOUR = 4;
    static final byte TYPE_FIVE = 5;
    static final byte TYPE_SIX = 6;
    static final byte TYPE_SEVEN = 7;
    static final byte TYPE_EIGHT = 8;
    static final byte TYPE_NINE = 9;
    static final byte TYPE_TEN = 10;
    static final byte TYPE_ELEVEN = 11;
    static final byte TYPE_TWELVE = 12;
    static final byte TYPE_THIRTEEN = 13;
    static final byte TYPE_FOURTEEN = 14;
    static final byte TYPE_FIFTEEN = 15;
    static final byte TYPE_SIXTEEN = 16;
    static final byte TYPE_SEVENTEEN = 17;
    static final byte TYPE_EIGHTEEN = 18;
    static final byte TYPE_NINETEEN = 19;
    static final byte TYPE_TWENTY = 20;
    static final byte TYPE_TWENTY_ONE = 21;
    static final byte TYPE_TWENTY_TWO = 22;
    
    /**
     * MODE_, STATUS_, PHASE_ and STAGE_ each run 0 to 3, so a value from one group passes any
     * range check of another; keep comparisons within a single group.
     */
    static final byte MODE_ZERO = 0;
    static final byte MODE_ONE = 1;
    static final byte MODE_TWO = 2;
    static final byte MODE_THREE = 3;
    
    static final byte STATUS_ZERO = 0;
    static final byte STATUS_ONE = 1;
    static final byte STATUS_TWO = 2;
    static final byte STATUS_THREE = 3;

    static final byte PHASE_ZERO = 0;
    static final byte PHASE_ONE = 1;
    static final byte PHASE_TWO = 2;
    static final byte PHASE_THREE = 3;
    
    /**
     * SIDE_, TOGGLE_ and CHOICE_ are two-value groups holding only 0 and 1.
     */
    static final byte SIDE_ZERO = 0;
    static final byte SIDE_ONE = 1;
    
    static final byte TOGGLE_ZERO = 0;
    static final byte TOGGLE_ONE = 1;
    
    static final byte CHOICE_ZERO = 0;
    static final byte CHOICE_ONE = 1;
    
    static final byte STAGE_ZERO = 0;
    static final byte STAGE_ONE = 1;
    static final byte STAGE_TWO = 2;
    static final byte STAGE_THREE = 3;

    /**
     * ID_ group: 49 values from 0 to 48. New entries can go up to 127, the largest byte; a higher
     * literal would not compile as a byte without a cast, which would turn it negative.
     */
    static final byte ID_ZERO = 0;
    static final byte ID_ONE = 1;
    static final byte ID_TWO = 2;
    static final byte ID_THREE = 3;
    static final byte ID_FOUR = 4;
    static final byte ID_FIVE = 5;
    static final byte ID_SIX = 6;
    static final byte ID_SEVEN = 7;
    static final byte ID_EIGHT = 8;
    static final byte ID_NINE = 9;
    static final byte ID_TEN = 10;
    static final byte ID_ELEVEN = 11;
    static final byte ID_TWELVE = 12;
    static final byte ID_THIRTEEN = 13;
    static final byte ID_FOURTEEN = 14;
    static final byte ID_FIFTEEN = 15;
    static final byte ID_SIXTEEN = 16;
    static final byte ID_SEVENTEEN = 17;
    static final byte ID_EIGHTEEN = 18;
    static final byte ID_NINETEEN = 19;
    static final byte ID_TWENTY = 20;
    static final byte ID_TWENTY_ONE = 21;
    static final byte ID_TWENTY_TWO = 22;
    static final byte ID_TWENTY_THREE = 23;
    static final byte ID_TWENTY_FOUR = 24;
    static final byte ID_TWENTY_FIVE = 25;
    static final byte ID_TWENTY_SIX = 26;
    static final byte ID_TWENTY_SEVEN = 27;
    static final byte ID_TWENTY_EIGHT = 28;
    static final byte ID_TWENTY_NINE = 29;
    static final byte ID_THIRTY = 30;
    static final byte ID_THIRTY_ONE = 31;
    static final byte ID_THIRTY_TWO = 32;
    static final byte ID_THIRTY_THREE = 33;
    static final byte ID_THIRTY_FOUR = 34;
    static final byte ID_THIRTY_FIVE = 35;
    static final byte ID_THIRTY_SIX = 36;
    static final byte ID_THIRTY_SEVEN = 37;
    static final byte ID_THIRTY_EIGHT = 38;
    static final byte ID_THIRTY_NINE = 39;
    static final byte ID_FORTY = 40;
    static final byte ID_FORTY_ONE = 41;
    static final byte ID_FORTY_TWO = 42;
    static final byte ID_FORTY_THREE = 43;
    static final byte ID_FORTY_FOUR = 44;
    static final byte ID_FORTY_FIVE = 45;
    static final byte ID_FORTY_SIX = 46;
    static final byte ID_FORTY_SEVEN = 47;
    static final byte ID_FORTY_EIGHT = 48;
}
