/*
 * Stores a byte as an unsigned value from 0 to 255 inside a short, masking with 0xff both on
 * construction and in setValue.
 */
package pl.norvevia.next.KronosTypes;

public class KByte {
    private short Value;

    public KByte() {
        this.Value = 0;
    }

    public KByte(byte kByte) {
        // Masking drops the sign, so the byte -1 is stored as 255.
        this.Value = (short) (kByte & 0xff);
    }

    @Override
    public boolean equals(Object other) {
        // other must be a Short. Only its low 8 bits are compared.
        short kByte = (short) (((Short) other).shortValue() & 0xff);
        return this.Value == kByte;
    }

    @Override
    public String toString() {
        return Short.toString(Value);
    }

    //getters

    public short getValue() {
        return Value;
    }

    //setters

    public void setValue(short value) {
        // Only the low 8 bits are kept, so setValue(300) stores 44.
        this.Value = (short) (value & 0xff);
    }
}
