// Stand-in for the Skija renderer (no natives here): a rectangle by its edges.
package org.jetbrains.skija;

public class Rect {
    public final float _left;
    public final float _top;
    public final float _right;
    public final float _bottom;

    public Rect(float left, float top, float right, float bottom) {
        this._left = left;
        this._top = top;
        this._right = right;
        this._bottom = bottom;
    }
}
