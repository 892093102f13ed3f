/*
 * Keeps mutable text in a StringBuffer: setValue replaces the content, append adds to it, and
 * getValue, toString and equals all read the current text.
 */
package pl.norvevia.next.KronosTypes;

public class KString {
    private StringBuffer Value = new StringBuffer("");

    public KString() {
    }

    public KString(String kString) {
        // A null argument is appended as the four characters "null".
        this.Value.append(kString);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the text with other, which must be a String.
        return this.Value.toString().equals((String) other);
    }

    @Override
    public String toString() {
        return Value.toString();
    }

    public String getValue() {
        return Value.toString();
    }

    public void setValue(String value) {
        // Clearing the length first makes setValue replace the text instead of extending it.
        this.Value.setLength(0);
        this.Value.append(value);
    }

    public void append(String value) {
        this.Value.append(value);
    }
}
