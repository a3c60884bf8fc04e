/*
 * Static holder for a title, an index array and entries.
 */
package unnamed;

public final class SharedState
{
    public static String title;
    public static int[] indexes;
    public static SharedEntry[] entries;

}
