package com.prilano.library.util;

import java9.util.Optional;

/**
 * Static helpers for numbers.
 */
public final class Numbers {

    private Numbers() {
    }

    /**
     * The integer that the text holds, or empty when it is null or not an integer.
     */
    public static Optional<Integer> parseInteger(final String text) {
        if (text == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(Integer.parseInt(text.trim()));
        } catch (final NumberFormatException e) {
            return Optional.empty();
        }
    }
}
