/*
 * Maps integer codes 0 through 32 to control strings that callers append to text. Each string is
 * one shared two-byte prefix followed by a short ASCII suffix.
 */
package com.norverio.mobiletradeng;

public final class EscapeSequence {
    /**
     * Built once from the byte array with the platform default charset and reused as the prefix of
     * every returned sequence.
     */
    private static String ESCAPE_CHARACTERS =
        new String(new byte[]{0x1b,0x7c});
    /**
     * Package-private lookup: each code from 0 to 32 returns the prefix joined to its own suffix,
     * and the code alone decides the output. For example, code 5 returns the prefix followed by
     * "cA".
     */
    static String getString(int code) {
        switch (code) {
            case 0:  return ESCAPE_CHARACTERS + "N";
            case 1:  return ESCAPE_CHARACTERS + "aM";
            case 2:  return ESCAPE_CHARACTERS + "bM";
            case 3:  return ESCAPE_CHARACTERS + "cM";
            case 4:  return ESCAPE_CHARACTERS + "lA";
            case 5:  return ESCAPE_CHARACTERS + "cA";
            case 6:  return ESCAPE_CHARACTERS + "rA";
            case 7:  return ESCAPE_CHARACTERS + "bC";
            case 8:  return ESCAPE_CHARACTERS + "!bC";
            case 9:  return ESCAPE_CHARACTERS + "uC";
            case 10: return ESCAPE_CHARACTERS + "!uC";
            case 11: return ESCAPE_CHARACTERS + "rvC";
            case 12: return ESCAPE_CHARACTERS + "!rvC";
            case 13: return ESCAPE_CHARACTERS + "1C";
            case 14: return ESCAPE_CHARACTERS + "2C";
            case 15: return ESCAPE_CHARACTERS + "3C";
            case 16: return ESCAPE_CHARACTERS + "4C";
            case 17: return ESCAPE_CHARACTERS + "1hC";
            case 18: return ESCAPE_CHARACTERS + "2hC";
            case 19: return ESCAPE_CHARACTERS + "3hC";
            case 20: return ESCAPE_CHARACTERS + "4hC";
            case 21: return ESCAPE_CHARACTERS + "5hC";
            case 22: return ESCAPE_CHARACTERS + "6hC";
            case 23: return ESCAPE_CHARACTERS + "7hC";
            case 24: return ESCAPE_CHARACTERS + "8hC";
            case 25: return ESCAPE_CHARACTERS + "1vC";
            case 26: return ESCAPE_CHARACTERS + "2vC";
            case 27: return ESCAPE_CHARACTERS + "3vC";
            case 28: return ESCAPE_CHARACTERS + "4vC";
            case 29: return ESCAPE_CHARACTERS + "5vC";
            case 30: return ESCAPE_CHARACTERS + "6vC";
            case 31: return ESCAPE_CHARACTERS + "7vC";
            case 32: return ESCAPE_CHARACTERS + "8vC";
            // An unknown code, such as a negative number or one above 32, returns an empty string,
            // so appending it to text adds nothing.
            default: return "";
        }
    }
}
