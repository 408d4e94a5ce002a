/*
 * Creates a Skia canvas that records drawing commands as SVG into a Java WStream, through a single
 * native factory call. The returned Canvas also keeps the stream it was given.
 */
package org.jetbrains.skija.svg;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.skija.Canvas;
import org.jetbrains.skija.Rect;
import org.jetbrains.skija.WStream;
import org.jetbrains.skija.impl.Library;
import org.jetbrains.skija.impl.Native;
import org.jetbrains.skija.impl.Stats;

public class SVGCanvas {
    static { Library.staticLoad(); }
    
    public static Canvas make(Rect bounds, WStream stream) {
        return make(bounds, stream, false, true);
    }
    public static @NotNull @Contract(value = "_, _, _, _ -> new") Canvas make(@NotNull Rect bounds, @NotNull WStream stream, boolean textAsPaths, boolean useImages) {
        Stats.onNativeCall();
        // The two booleans are packed into one flags int. Bit 0 is set when textAsPaths is true,
        // and bit 1 is set when useImages is false. For example, textAsPaths=true with
        // useImages=false gives 1|2 = 3, and the two-argument overload passes 0.
        long ptr = _nMake(bounds._left, bounds._top, bounds._right, bounds._bottom, Native.getPtr(stream), (textAsPaths ? 1 : 0) | (useImages ? 0 : 2));
        return new Canvas(ptr, true, stream);
    }
    @ApiStatus.Internal
    public static native long _nMake(float left, float top, float right, float bottom, long stream, int flags);
}
