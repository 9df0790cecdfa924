// Stand-in for an image-loading library internal (never run by this program).
package reader;

public interface ByteReader {
    int readUInt16() throws EndOfDataException;

    short readUInt8() throws EndOfDataException;

    int read(byte[] bytes, int length);

    long skip(long count);
}
