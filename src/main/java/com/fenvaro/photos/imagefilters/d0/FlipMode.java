/*
 * Maps each flip mode to a single-letter code and back: value() gives the letter, and fromValue
 * turns a letter into its mode.
 */
package com.fenvaro.photos.imagefilters.d0;

public enum FlipMode {

    NONE('N'),
    VERTICAL('V'),
    HORIZONTAL('H'),
    BOTH('B');

    char mValue;

    FlipMode(char value) {
        this.mValue = value;
    }

    public char value() {
        return this.mValue;
    }

    /**
     * Matching is case-sensitive; any other char, including 'h', returns null, which callers must
     * handle.
     */
    public static FlipMode fromValue(char value) {
        switch (value) {
            case 'B': {
                return BOTH;
            }

            case 'H': {
                return HORIZONTAL;
            }

            case 'N': {
                return NONE;
            }

            case 'V': {
                return VERTICAL;
            }

            default: {
                return null;
            }
        }
    }
}
