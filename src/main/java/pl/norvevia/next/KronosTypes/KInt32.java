/*
 * Wraps an int in a public mutable field; equals compares it with an Integer argument, and
 * toString prints the decimal value.
 */
package pl.norvevia.next.KronosTypes;

public class KInt32 {
    public int Value = 0;

    public KInt32() {
        this.Value = 0;
    }

    public KInt32(int kInt) {
        this.Value = kInt;
    }

    @Override
    public boolean equals(Object otherInt) {
        return this.Value == ((Integer) otherInt);
    }

    @Override
    public String toString() {
        return Integer.toString(Value);
    }
}
