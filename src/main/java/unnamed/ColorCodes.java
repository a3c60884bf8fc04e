/*
 * Maps one-letter color codes to int colors by shared array index; indexOfCode returns that index,
 * or -1 when the code is unknown.
 */
package unnamed;

public abstract class ColorCodes
{
    public static final int[] colors = new int[] {16777215, 0, 16777215, 16711680, 65280, 16776960};
    public static final char[] colorCodes = new char[] {'D', 'B', 'W', 'R', 'G', 'Y'};

    public static int indexOfCode(char code) {
        for ( int i = 0; i < colorCodes.length; i++) {
            if ( colorCodes[i] == code) return i;
        }
        return -1;
    }
}
