/*
 * Lists the four bubble positions; as enum constants they can be compared with ==.
 */
package app.ui2;

public enum BubblePosition
{
	NORMAL,
	TOP,
	MIDDLE,
	BOTTOM
}
