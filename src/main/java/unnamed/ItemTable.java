/*
 * Static tables read by index: two seven-entry name arrays, and six values where getValue(i)
 * returns values[i] for i from 0 to 5.
 */
package unnamed;

public final class ItemTable {
    public static String[] healingNames = new String[] { "回复生命值300", "回复生命值500", "回复生命值1000", "回复体力100", "回复体力150", "回复体力300", "杀伤力+100%" };
    public static String[] medicineNames = new String[] { "速效生命药剂", "中效生命药剂", "强效生命药剂", "速效体力药剂", "中效体力药剂", "强效体力药剂", "军用手雷" };
    private static int[] values = new int[] { 300, 500, 1000, 100, 150, 300 };

    public static int getValue(int index) { return values[index]; }
}
