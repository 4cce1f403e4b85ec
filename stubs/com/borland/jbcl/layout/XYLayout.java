// Stand-in for JBuilder's XYLayout (com.borland.jbcl), which no registry serves: only the members
// the project calls. Places each component at its XYConstraints; the preferred size is setWidth x setHeight.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Constraints are recorded per component by the Object overload of addLayoutComponent;
 * layoutContainer shifts each recorded box by the parent's insets and leaves components without
 * constraints unplaced, since the String overload records nothing.
 */
public class XYLayout implements LayoutManager2 {
    private int width;
    private int height;
    private final Map<Component, XYConstraints> constraints = new HashMap<>();

    public void setWidth(int width) { this.width = width; }

    public void setHeight(int height) { this.height = height; }

    public void addLayoutComponent(Component component, Object constraint) {
        constraints.put(component, (XYConstraints) constraint);
    }

    public void addLayoutComponent(String name, Component component) { }

    public void removeLayoutComponent(Component component) { constraints.remove(component); }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) { return preferredLayoutSize(parent); }

    public Dimension maximumLayoutSize(Container parent) { return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE); }

    public float getLayoutAlignmentX(Container parent) { return 0.5f; }

    public float getLayoutAlignmentY(Container parent) { return 0.5f; }

    public void invalidateLayout(Container parent) { }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        for (Component component : parent.getComponents()) {
            XYConstraints c = constraints.get(component);
            if (c != null) component.setBounds(insets.left + c.x, insets.top + c.y, c.width, c.height);
        }
    }
}
