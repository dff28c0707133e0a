package json;

/**
 * Receives JSON output piece by piece.
 */
public interface JsonWriter {
    public void writeChar(char c) ;
    public void writeString(String s) ;
    public void writeRaw(String raw) ;
    public void writeLong(long value) ;
}
