package pl.norvevia.next.KronosTypes;

/**
 * A boolean that a method can set for its caller, like an out parameter.
 */
public class KBool {
    private boolean Value;

    public KBool(boolean kBool) {
        this.Value = kBool;
    }

    //getters

    public boolean getValue() {
        return Value;
    }

    //setters

    public void setValue(boolean value) {
        this.Value = value;
    }
}
