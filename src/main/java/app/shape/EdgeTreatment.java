/*
 * Default edge treatment: it reports that none is needed and passes the full length to a single m
 * call.
 */
package app.shape;

import app.shape.o_2;

public class EdgeTreatment
{
    public boolean isEdgeTreatmentNeeded()
    {
        return false;
    }
    public void getEdgePath(float length,float center,float interpolation,o_2 out)
    {
        out.m(length,0);
    }
}
