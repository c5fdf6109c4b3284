/*
 * Toggles the selection of a clicked CheckNode in the ClassTreeViewPanel's tree and tells the tree
 * model that node changed so it is redrawn. A click outside any row gives row -1, getPathForRow
 * then returns null, and nothing happens. Nodes that are not selectable are left unchanged.
 */
package com.lantelio.java2com;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class TreeClickListener extends MouseAdapter {
    private final ClassTreeViewPanel tree;

    TreeClickListener(ClassTreeViewPanel t) {
        tree = t;
    }

    public void mouseClicked(MouseEvent e) {
        int row = ClassTreeViewPanel.getTree(tree).getRowForLocation(e.getX(), e.getY());
        TreePath path = ClassTreeViewPanel.getTree(tree).getPathForRow(row);
        if(path != null) {
            CheckNode node = (CheckNode)path.getLastPathComponent();
            if(node.selectable) {
                node.setSelected(!node.isSelected());
                ((DefaultTreeModel)ClassTreeViewPanel.getTree(tree).getModel()).nodeChanged(node);
            }
            // A click on row 0, the top visible row, also forces a full revalidate and repaint of
            // the tree.
            if(row == 0) {
                ClassTreeViewPanel.getTree(tree).revalidate();
                ClassTreeViewPanel.getTree(tree).repaint();
            }
        }
    }
}
