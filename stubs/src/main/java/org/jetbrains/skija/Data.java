// Stand-in for the Skija renderer (no natives here): a block of bytes.
package org.jetbrains.skija;

public class Data {
    private final byte[] bytes;

    private Data(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Data makeFromBytes(byte[] bytes) {
        return new Data(bytes.clone());
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public void close() {
    }
}
