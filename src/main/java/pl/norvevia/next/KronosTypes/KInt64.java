/*
 * Wraps a long in a public mutable field; equals compares it with a Long argument, and toString
 * prints the decimal value.
 */
package pl.norvevia.next.KronosTypes;

public class KInt64 {
    public long Value = 0;

    public KInt64() {
        this.Value = 0;
    }

    public KInt64(long kInt) {
        this.Value = kInt;
    }

    @Override
    public boolean equals(Object otherInt) {
        return this.Value == ((Long) otherInt);
    }

    @Override
    public String toString() {
        return Long.toString(Value);
    }
}
