/*
 * Holds a menu entry's label, image id, color value and a callback; onClick runs the stored
 * callback, and the three-argument constructor leaves the color at 0.
 */
package pl.norvevia.next.KronosData;

public class MenuLeftItem {
    public String Name = "";
    public int Image = 0;
    public int ColorItem = 0;
    public MyMethod Click;

    public MenuLeftItem(String name, int image, MyMethod click) {
        Name = name;
        Image = image;
        Click = click;
        ColorItem = 0;
    }

    public MenuLeftItem(String name, int image, MyMethod click, int colorItem) {
        Name = name;
        Image = image;
        Click = click;
        ColorItem = colorItem;
    }

    public interface MyMethod {
        void method();
    }

    public void onClick() {
        // A null click passed to a constructor makes this call throw NullPointerException.
        Click.method();
    }
}
