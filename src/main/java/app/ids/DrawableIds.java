/*
 * Integer resource ids for four drawables, held as compile-time constants.
 */
package app.ids;

public final class DrawableIds
{
	public static final int iconOne =0x7f020024;
	public static final int iconTwo =0x7f020025;
	public static final int iconThree =0x7f020026;
	public static final int iconFour =0x7f020027;
}
