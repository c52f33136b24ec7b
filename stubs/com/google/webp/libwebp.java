// Stand-in for libwebp's Java binding (not served in a registry here): hands the encoding on to
// the system's libwebp (Debian's libwebp-dev) through JNA and returns the real WebP bytes.
package com.google.webp;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

public class libwebp {
    private interface WebP extends Library {
        WebP INSTANCE = Native.load("webp", WebP.class);

        NativeLong WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality, PointerByReference output);

        void WebPFree(Pointer pointer);
    }

    public static byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality) {
        PointerByReference output = new PointerByReference();
        int size = WebP.INSTANCE.WebPEncodeBGRA(bgra, width, height, stride, quality, output).intValue();
        if (size == 0) throw new IllegalStateException("libwebp could not encode the picture");
        Pointer encoded = output.getValue();
        byte[] webp = encoded.getByteArray(0, size);
        WebP.INSTANCE.WebPFree(encoded);
        return webp;
    }
}
