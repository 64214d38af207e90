/*
 * Base corner treatment: the bounds overload resolves the corner size through c_2's a and forwards
 * it to the float overload, which subclasses override.
 */
package app.shape;

import android.graphics.RectF;

import app.shape.c_2;
import app.shape.o_2;

public class CornerTreatment
{
    public void addCornerPath(o_2 out,float angle,float interpolation,RectF bounds,c_2 cornerSize)
    {
        addCornerPath(out,angle,interpolation,cornerSize.a(bounds));
    }
    
    public void addCornerPath(o_2 out,float angle,float interpolation,float cornerSize)
    {
        throw null;
    }
}
