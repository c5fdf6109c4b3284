package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.Rectangle;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTree;

import com.lantelio.java2com.fixture.Drawable;
import com.lantelio.java2com.fixture.Shape;
import com.lantelio.java2com.fixture.ShapeListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two java2com windows, driven as a user would (needs a display: Xvfb).
 */
class WindowTest {

    @TempDir
    File dir;

    private Vector windows = new Vector();

    @AfterEach
    void close() {
        for (int i = 0; i < windows.size(); i++) {
            ((java.awt.Window) windows.get(i)).dispose();
        }
    }

    /** The components of a kind in a container, in the order they were added. */
    static Vector find(Container c, Class kind) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (kind == children[i].getClass()) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(find((Container) children[i], kind));
            }
        }
        return found;
    }

    static void click(Object button, java.awt.event.ActionListener owner) {
        owner.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** Ticks the class of that name in the tree, with a click as the user's. */
    static void tick(MainDialog window, String className) {
        JTree tree = ClassTreeViewPanel.getTree(window.classTree);
        for (int row = 0; row < tree.getRowCount(); row++) {
            CheckNode node = (CheckNode) tree.getPathForRow(row).getLastPathComponent();
            if (className.equals(node.getUserObject())) {
                Rectangle r = tree.getRowBounds(row);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 2, 1, false));
            }
        }
    }

    MainDialog mainWindow() throws Exception {
        MainDialog window = new MainDialog();
        windows.add(window);
        window.setVisible(true);
        window.openJar(MainTest.fixtureJar(dir));
        window.outDirField.setText(new File(dir, "out").getPath());
        new File(dir, "out").mkdir();
        window.libNameField.setText("lib");
        return window;
    }

    @Test
    void mainWindowGeneratesTheTickedClassesWithAChangedName() throws Exception {
        MainDialog window = mainWindow();
        tick(window, Shape.class.getName());
        tick(window, ShapeListener.class.getName());
        assertEquals(2, window.classTree.getSelectedClassNames().size());

        window.analyse();
        MappingDialog names = new MappingDialog(window, Main.classesAnalyzed, window.nameOverrides);
        windows.add(names);
        javax.swing.JTable table = names.propertyPanel.table;
        for (int row = 0; row < table.getRowCount(); row++) {
            if (("class " + Shape.class.getName()).equals(table.getValueAt(row, 0))) {
                table.setValueAt("Figure", row, 1);
            }
        }
        ((JButton) find(names, JButton.class).get(1)).doClick();
        assertEquals("Figure", window.nameOverrides.get("class " + Shape.class.getName()));

        window.generate();
        File out = new File(dir, "out");
        // IDL, registration file, and wrappers for Shape, the Drawable it uses, and the listener
        assertEquals(5, out.list().length);
        assertTrue(MainTest.allOutput(out).contains("Figure"));
    }

    @Test
    void mainWindowGeneratesNothingTickedWithoutFailing() throws Exception {
        MainDialog window = mainWindow();
        window.generate();
        assertEquals(0, Main.classesAnalyzed.size());
    }

    @Test
    void projectSavedLoadsIntoAFreshWindow() throws Exception {
        MainDialog window = mainWindow();
        tick(window, Drawable.class.getName());
        window.nameOverrides.put("class " + Drawable.class.getName(), "Paintable");
        window.nameOverrides.put("name", "");
        File project = new File(dir, "project");
        window.saveProject(project);

        MainDialog fresh = new MainDialog();
        windows.add(fresh);
        fresh.loadProject(project);
        assertEquals(window.jarField.getText(), fresh.jarField.getText());
        assertEquals("lib", fresh.libNameField.getText());
        assertEquals(window.outDirField.getText(), fresh.outDirField.getText());
        assertEquals(window.classTree.getSelectedClassNames(), fresh.classTree.getSelectedClassNames());
        assertEquals(window.nameOverrides, fresh.nameOverrides);
    }

    ClassicMainDialog classicWindow() {
        ClassicMainDialog window = new ClassicMainDialog();
        windows.add(window);
        window.setVisible(true);
        window.outDirField.setText(dir.getPath());
        return window;
    }

    @Test
    void classicWindowGeneratesClassesAddedAndNamed() throws Exception {
        ClassicMainDialog window = classicWindow();
        window.libNameField.setText("lib");
        StringBuffer classes = new StringBuffer();
        AddClassDialog add = new AddClassDialog(window, classes);
        windows.add(add);
        Vector buttons = find(add, java.awt.Button.class);
        java.awt.TextField name = (java.awt.TextField) find(add, java.awt.TextField.class).get(0);
        name.setText(Shape.class.getName());
        click(buttons.get(0), add);
        name.setText(Drawable.class.getName());
        click(buttons.get(0), add);
        click(buttons.get(2), add);
        window.classesField.setText(classes.toString().trim());

        Main.buildClassMap(window.classesField.getText(), null, "lib", window.iids);
        NameMapDialog map = new NameMapDialog(window, Main.classesAnalyzed, window.nameOverrides);
        windows.add(map);
        java.awt.Choice classChoice = (java.awt.Choice) find(map, java.awt.Choice.class).get(0);
        classChoice.select(Shape.class.getName());
        map.itemStateChanged(new java.awt.event.ItemEvent(classChoice, 0, null, java.awt.event.ItemEvent.SELECTED));
        Vector fields = find(map, java.awt.TextField.class);
        ((java.awt.TextField) fields.get(1)).setText("Figure");
        Vector mapButtons = find(map, java.awt.Button.class);
        click(mapButtons.get(0), map);
        click(mapButtons.get(3), map);
        assertEquals("Figure", window.nameOverrides.get("class " + Shape.class.getName()));

        assertTrue(window.generate());
        assertEquals(4, dir.list().length);
        assertTrue(MainTest.allOutput(dir).contains("Figure"));
    }

    @Test
    void classicSettingsSavedLoadIntoAFreshWindow() throws Exception {
        ClassicMainDialog window = classicWindow();
        window.libNameField.setText("lib");
        window.classesField.setText(Shape.class.getName() + " " + Drawable.class.getName());
        window.nameOverrides.put("public int " + Shape.class.getName() + ".area()", "Size");
        window.iids.put(Shape.class.getName(), new String[] {"a", "b", "c"});
        File settings = new File(dir, "settings.xml");
        window.saveSettings(settings);

        ClassicMainDialog fresh = classicWindow();
        fresh.loadSettings(settings);
        assertEquals("lib", fresh.libNameField.getText());
        assertEquals(window.classesField.getText(), fresh.classesField.getText());
        assertEquals(window.outDirField.getText(), fresh.outDirField.getText());
        assertEquals(window.nameOverrides, fresh.nameOverrides);
        assertEquals("c", ((String[]) fresh.iids.get(Shape.class.getName()))[2]);
    }

    @Test
    void classicSettingsKeepTheirClassPathWhenSavedOnExit() throws Exception {
        File settings = new File(dir, "settings.xml");
        String jar = MainTest.fixtureJar(dir).getPath();
        java.io.PrintStream out = new java.io.PrintStream(new java.io.FileOutputStream(settings));
        out.println("<settings><jarOrPackage>x</jarOrPackage><classPath>" + jar + "</classPath><properties/></settings>");
        out.close();
        ClassicMainDialog window = classicWindow();
        window.loadSettings(settings);
        window.autoSaveBox.setState(true);
        window.exit();
        assertTrue(new String(java.nio.file.Files.readAllBytes(settings.toPath())).contains("<classPath>" + jar + "</classPath>"));
    }

    @Test
    void closingTheClassicWindowClosesTheLicenceWindowOpenedFromIt() {
        ClassicMainDialog window = classicWindow();
        click(find(window, java.awt.Button.class).get(7), window);
        java.awt.Frame licence = window.licenseInfo.frame;
        assertTrue(licence.isVisible());
        java.awt.Button close = (java.awt.Button) find(licence, java.awt.Button.class).get(2);
        close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, ""));
        assertFalse(licence.isVisible());
        window.exit();
        // no window is left to keep the program alive
        assertFalse(licence.isDisplayable());
    }

    @Test
    void classicWindowRefusesAnEmptyOrSpacedLibraryName() throws Exception {
        ClassicMainDialog window = classicWindow();
        window.classesField.setText(Shape.class.getName());
        window.statusField.setText("x");
        assertFalse(window.generate());
        assertEquals(Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED, window.statusField.getText());
        window.libNameField.setText("a b");
        window.statusField.setText("x");
        assertFalse(window.generate());
        assertEquals(Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE, window.statusField.getText());
        assertEquals(0, dir.list().length);
    }
}
