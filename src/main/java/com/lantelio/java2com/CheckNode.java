/*
 * Keeps a tick flag on each tree node and draws it as a check box; setSelected walks down the
 * whole subtree, so ticking a package node ticks each class under it.
 */
package com.lantelio.java2com;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * A node of the class tree that can be ticked; ticking a node ticks all below it.
 */
class CheckNode extends DefaultMutableTreeNode {

    boolean selectable = true;
    private boolean selected;

    CheckNode(Object userObject) {
        super(userObject);
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
        // Recurses into every child, so each child must be a CheckNode or the cast fails.
        for (Enumeration e = children(); e.hasMoreElements();) {
            ((CheckNode) e.nextElement()).setSelected(selected);
        }
    }

    /**
     * Draws each node as a check box.
     */
    static class Renderer extends JCheckBox implements TreeCellRenderer {
        /**
         * One check box is reused for every row, so each call resets its text, tick and enabled
         * state; the row-selection argument is ignored and the box shows the node's own tick.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            CheckNode node = (CheckNode) value;
            setText("" + node.getUserObject());
            setSelected(node.isSelected());
            setEnabled(node.selectable);
            setOpaque(false);
            return this;
        }
    }
}
