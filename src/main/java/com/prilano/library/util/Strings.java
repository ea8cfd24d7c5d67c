/*
 * Wraps a string's bytes, encoded with the given charset, in an in-memory stream; a null text
 * throws NullPointerException.
 */
package com.prilano.library.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Static helpers for strings.
 */
public final class Strings {

    private Strings() {
    }

    public static InputStream toInputStream(final String text, final Charset charset) {
        return new ByteArrayInputStream(text.getBytes(charset));
    }
}
