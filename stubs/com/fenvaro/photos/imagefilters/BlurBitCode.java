package com.fenvaro.photos.imagefilters;

/**
 * Stand-in for the compiled RenderScript bitcode of one of the blur scripts, which the build that
 * made it generated from a .rs source that is not part of this program. No bitcode is held, so a
 * device cannot load the script; nothing reaches it under a JVM host.
 */
class BlurBitCode {
    static byte[] getBitCode32() {
        return new byte[0];
    }

    static byte[] getBitCode64() {
        return new byte[0];
    }
}
