/*
 * Corner size that ignores the rectangle and always returns the stored value; equality and hashing
 * use that value alone.
 */
package app.shape;

import android.graphics.RectF;

import java.util.Arrays;

import app.shape.c_2;

public final class FixedCornerSize implements c_2
{
    public final float size;
    
    public FixedCornerSize(float size)
    {
        this.size=size;
    }
    
    @Override
    public float a(RectF rect)
    {
        return size;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(this==o)
        {
            return true;
        }
        if(!(o instanceof FixedCornerSize))
        {
            return false;
        }
        FixedCornerSize that=(FixedCornerSize)o;
        return size==that.size;
    }
    
    @Override
    public int hashCode()
    {
        // The float is boxed into the array, so hashing follows Float.hashCode.
        return Arrays.hashCode(new Object[]{size});
    }
}
