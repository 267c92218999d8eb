package com.syrotix.vendingtrack;

import android.util.Base64;

import java.util.Vector;

/**
 * The bytes of a file sent to the server; it travels as their Base64 text.
 */
public class VectorByte extends Vector<Byte> {

    @Override
    public synchronized String toString() {
        byte[] bytes = new byte[size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = get(i);
        }
        // NO_WRAP keeps the Base64 on one line; the DEFAULT flag would break it every 76
        // characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
