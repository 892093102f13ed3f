/*
 * Holds a single visibility flag for a menu entry, visible by default.
 */
package pl.norvevia.next.Common;

public class MenuItem {

	private boolean visible = true;
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean getVisible() {
		return this.visible;
	}
}
