/*
 * Edge treatment that is always needed and passes three points to o_2: one at center and one w to
 * each side.
 */
package app.shape;

import app.shape.o_2;

public final class TriangleEdgeTreatment extends EdgeTreatment
{
    public final float size;
    
    public TriangleEdgeTreatment(float size)
    {
        this.size=size - 0.001f;
    }
    
    @Override
    public boolean isEdgeTreatmentNeeded()
    {
        return true;
    }
    // Pointed marker drawn around the given position on the edge.
    @Override
    public void getEdgePath(float length,float center,float interpolation,o_2 out)
    {
        // w and h both equal size/sqrt(2); for size 10 they are about 7.07, which gives a side y
        // of 2.93 and a center y of -4.14.
        float w=(float)(this.size*Math.sqrt(2)/2);
        float h=(float)Math.sqrt(Math.pow(this.size,2)-Math.pow(w,2));
        out.n(center - w,-(float)(this.size*Math.sqrt(2)-this.size)+h);
        out.m(center,-(float)(this.size*Math.sqrt(2)-this.size));
        out.m(center + w,-(float)(this.size*Math.sqrt(2)-this.size)+h);
    }
}
