// Stand-in for an image-loading library internal (never run by this program).
package decoder;

public final class ArrayHolder {
    public int size;
    public byte[] array;
}
