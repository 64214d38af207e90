/*
 * Integer resource ids for three views, held as compile-time constants.
 */
package app.ids;

public final class ViewIds
{
	public static final int viewOne =0x7f0a0003;
	public static final int viewTwo =0x7f0a002d;
	public static final int viewThree =0x7f0a0039;
}
