/*
 * Reads a jar into a three-level tree of CheckNodes: the root named after the jar, one node per
 * package, and one leaf per class holding its full dotted name. Clicks go to TreeClickListener,
 * which reaches the tree through getTree. Ticks are read back from the level-2 nodes and set on
 * the leaves.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the classes of a jar as a tree of packages and classes that can be ticked.
 */
class ClassTreeViewPanel extends JPanel {

    /**
     * A blank root stands in until setJar installs a new model.
     */
    private JTree tree = new JTree(new CheckNode(""));

    ClassTreeViewPanel() {
        super(new BorderLayout());
        tree.setCellRenderer(new CheckNode.Renderer());
        tree.addMouseListener(new TreeClickListener(this));
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    static JTree getTree(ClassTreeViewPanel panel) {
        return panel.tree;
    }

    /**
     * Shows the classes of the jar: a node per package, and a leaf per class.
     */
    void setJar(File jar) throws IOException {
        CheckNode root = new CheckNode(jar.getName());
        Hashtable packages = new Hashtable();
        JarFile jarFile = new JarFile(jar);
        Vector entries = new Vector(Collections.list(jarFile.entries()));
        // Entries are added in this order, so the tree's order follows JarEntryComparator.
        Collections.sort(entries, new JarEntryComparator(this));
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            JarEntry entry = (JarEntry) e.nextElement();
            // Directories, and entries whose bytes Main.isClassFile rejects, get no node.
            if (entry.isDirectory() || !Main.isClassFile(jarFile.getInputStream(entry))) {
                continue;
            }
            // For example "com/x/Foo.class" becomes "com.x.Foo.class", then "com.x.Foo" once the
            // last dot and what follows it are dropped.
            String name = entry.getName().replace('/', '.');
            name = name.substring(0, name.lastIndexOf('.'));
            int dot = name.lastIndexOf('.');
            // A class with no dot, such as "Foo", goes under the package "".
            String packageName = dot < 0 ? "" : name.substring(0, dot);
            // The table keeps one node per package, created by the first class found in it.
            CheckNode packageNode = (CheckNode) packages.get(packageName);
            if (packageNode == null) {
                packageNode = new CheckNode(packageName);
                packages.put(packageName, packageNode);
                root.add(packageNode);
            }
            packageNode.add(new CheckNode(name));
        }
        jarFile.close();
        tree.setModel(new DefaultTreeModel(root));
        // Expanding a row adds rows below it, so the count is read again on each pass and every
        // level ends up open.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /**
     * @return the names of the ticked classes
     */
    Vector getSelectedClassNames() {
        Vector names = new Vector();
        for (Enumeration e = root().depthFirstEnumeration(); e.hasMoreElements();) {
            CheckNode node = (CheckNode) e.nextElement();
            // The root is level 0 and packages level 1, so level 2 holds just the classes.
            if (node.getLevel() == 2 && node.isSelected()) {
                names.addElement(node.getUserObject());
            }
        }
        return names;
    }

    /**
     * Ticks exactly the classes named.
     */
    void setSelectedClassNames(Vector names) {
        for (Enumeration e = root().depthFirstEnumeration(); e.hasMoreElements();) {
            CheckNode node = (CheckNode) e.nextElement();
            if (node.isLeaf()) {
                // Each leaf not named is unticked, so the ticks end up matching the vector.
                node.setSelected(names.contains(node.getUserObject()));
            }
        }
        // The flags changed outside the tree model, which sent no event, so the tree is redrawn.
        tree.repaint();
    }

    private CheckNode root() {
        return (CheckNode) tree.getModel().getRoot();
    }
}
