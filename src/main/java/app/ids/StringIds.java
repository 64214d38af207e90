/*
 * Integer resource id for one string, held as a compile-time constant.
 */
package app.ids;

public final class StringIds
{
	public static final int stringOne =0x7f0f0000;
}
