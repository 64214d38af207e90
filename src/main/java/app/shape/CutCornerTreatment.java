/*
 * Corner treatment that scales the corner size by the interpolation before the o_2 calls.
 */
package app.shape;

import app.shape.o_2;

public class CutCornerTreatment extends CornerTreatment
{
    public float size=-1;
    
    @Override
    public void addCornerPath(o_2 out,float angle,float interpolation,float cornerSize)
    {
        out.o(0,cornerSize*interpolation,180,180-angle);
        // For angle 90, this passes (size, 0) after scaling.
        out.m((float)(Math.sin(Math.toRadians(angle))*cornerSize*interpolation),
              (float)(Math.sin(Math.toRadians(90-angle))*cornerSize*interpolation));
    }
}
