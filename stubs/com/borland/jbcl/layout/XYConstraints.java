// Stand-in for JBuilder's XYConstraints (com.borland.jbcl), which no registry serves: a component's
// x, y, width and height in an XYLayout.
package com.borland.jbcl.layout;

public class XYConstraints {
    final int x, y, width, height;

    public XYConstraints(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
