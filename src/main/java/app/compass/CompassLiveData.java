/*
 * Publishes a smoothed compass heading in degrees as LiveData. While it is observed, it listens to
 * the default accelerometer and magnetometer and builds a rotation matrix from the latest reading
 * of each. It then adds the display rotation to the azimuth and smooths the result before posting.
 * Going inactive unregisters the listener and clears both readings.
 */
package app.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import androidx.lifecycle.LiveData;

public class CompassLiveData extends LiveData<Float> implements SensorEventListener
{
    public final SensorManager sensorManager;
    public final Display display;
    public final Sensor accelerometer;
    public final Sensor magnetometer;
    /**
     * These hold the latest accelerometer and magnetometer values, and both must be non-null
     * before a heading is computed.
     */
    public float[] gravity;
    public float[] geomagnetic;
    public final float[] rotationMatrix=new float[9];
    public final float[] inclinationMatrix=new float[9];
    /**
     * Unit vector of the smoothed heading, kept across events; it has zero length until the first
     * reading.
     */
    public final Vec2 smoothed=new Vec2();
    public final Vec2 target=new Vec2();
    
    public CompassLiveData(Context context)
    {
        sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        display=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
    
    @Override
    protected void onActive()
    {
        sensorManager.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this,magnetometer,SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    protected void onInactive()
    {
        sensorManager.unregisterListener(this);
        // Both readings are cleared so that, after reactivation, a stale reading of one sensor is
        // not paired with fresh data from the other.
        gravity=null;
        geomagnetic=null;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy)
    {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER)
        {
            gravity=event.values;
        }
        if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD)
        {
            geomagnetic=event.values;
        }
        
        if(gravity!=null&&geomagnetic!=null)
        {
            // getRotationMatrix returns false when no matrix can be built, and then no value is
            // posted.
            if(SensorManager.getRotationMatrix(rotationMatrix,inclinationMatrix,gravity,geomagnetic))
            {
                final float[] orientation=new float[3];
                SensorManager.getOrientation(rotationMatrix,orientation);
                // The display rotation counts quarter turns from 0 to 3; ROTATION_90 gives 1, so
                // pi/2 is added to the azimuth.
                double deg=display.getRotation()*Math.PI/2;
                final double azimuth=orientation[0]+deg;
                // atan2 in smoothAzimuth yields -pi to pi, so the posted heading ranges from -180
                // to 180 degrees.
                setValue((float)(smoothAzimuth(azimuth)*180.0/Math.PI));
            }
        }
    }
    
    // Eases the heading toward the new reading; larger jumps move faster.
    public final double smoothAzimuth(double azimuth)
    {
        target.setXY(Math.cos(azimuth),Math.sin(azimuth));
        if(smoothed.length()==0.0)
        {
            smoothed.copyFrom(target);
        }
        // Angle between the old and new heading as a fraction of pi: 0 when they are equal, 1 when
        // they are opposite.
        double angle=Math.acos((target.x*smoothed.x+target.y*smoothed.y)/(smoothed.length()*target.length()))/Math.PI;
        // The fraction is squared and capped: an 18 degree gap gives 0.1 and a mix of 0.01, while
        // any gap of about 57 degrees or more mixes at 0.1.
        double mix=Math.min(angle*angle,0.1);
        smoothed.x=smoothed.x*(1-mix)+target.x*mix;
        smoothed.y=smoothed.y*(1-mix)+target.y*mix;
        smoothed.normalize();
        // If rounding pushes the cosine past 1, acos yields NaN, which spreads into smoothed; the
        // heading then snaps to the new reading.
        if(smoothed.isInvalid())
        {
            smoothed.copyFrom(target);
        }
        return Math.atan2(smoothed.y,smoothed.x);
    }
    
    public static class Vec2
    {
        public double x,y;
        
        public boolean isInvalid()
        {
            return Double.isNaN(x)||Double.isNaN(y)||Double.isInfinite(x)||Double.isInfinite(y);
        }
        
        public double length()
        {
            return Math.sqrt(x*x+y*y);
        }
        
        public void normalize()
        {
            double len=length();
            this.x/=len;
            this.y/=len;
        }
        
        public void setXY(double x,double y)
        {
            this.x=x;
            this.y=y;
        }
        
        public void copyFrom(Vec2 other)
        {
            this.x=other.x;
            this.y=other.y;
        }
    }
}
