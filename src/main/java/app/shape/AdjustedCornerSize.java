/*
 * Wraps another c_2, adds an offset to its a result and clamps the sum at zero. Nested wrappers
 * are collapsed at construction, so equality and hashing compare the innermost wrapped value and
 * the summed offset.
 */
package app.shape;

import android.graphics.RectF;

import java.util.Arrays;

import app.shape.c_2;

public final class AdjustedCornerSize implements c_2
{
    public final c_2 cornerSize;
    public final float offset;
    
    public AdjustedCornerSize(float offset,c_2 other)
    {
        c_2 wrapped=other;
        float adjust=offset;
        // Example: wrapping (2, inner) with offset 3 stores inner and offset 5, so only one level
        // of wrapping remains.
        while(wrapped instanceof AdjustedCornerSize)
        {
            adjust+=((AdjustedCornerSize)wrapped).offset;
            wrapped=((AdjustedCornerSize)wrapped).cornerSize;
        }
        this.cornerSize=wrapped;
        this.offset=adjust;
    }
    
    @Override
    public float a(RectF rect)
    {
        // A negative sum clamps: inner 4 with offset -6 gives 0.
        return Math.max(0,cornerSize.a(rect)+offset);
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(this==o)
        {
            return true;
        }
        if(!(o instanceof AdjustedCornerSize))
        {
            return false;
        }
        AdjustedCornerSize that=(AdjustedCornerSize)o;
        return cornerSize.equals(that.cornerSize)&&offset==that.offset;
    }
    
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new Object[]{cornerSize,offset});
    }
}
