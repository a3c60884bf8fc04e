/*
 * Mutable holder for an item's name, value, count and rectangle.
 */
package unnamed;

public final class ItemInfo
{
    public String name;
    public int value;
    public int x;

    public int y;

    public int width;

    public int height;
    public int count;
}
