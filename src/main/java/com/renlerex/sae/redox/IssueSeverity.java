/*
 * Fixed set of three severity constants, each with a priority number, a name and two icons loaded
 * from the classpath on first use. Each constructor call takes the next value of a static counter,
 * so MAJOR, NORMAL and MINOR get indexes 0, 1 and 2, which must match their order in
 * ALL_PRIORITIES. After deserialization readResolve swaps the copy for the constant at its index.
 * The transient icon paths are not restored, so the copy itself never loads icons.
 */
package com.renlerex.sae.redox;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IssueSeverity implements Comparable, Serializable {
    static final long serialVersionUID = 6697264407751866598L;
    private final static String IMAGE_FOLDER = "/icons/checking/";
    private final static String IMAGE_CATEGORY_FOLDER = "/icons/result/";
    private final static ImageIcon greyIcon =
        new ImageIcon(IssueSeverity.class.getResource(IMAGE_FOLDER + "severity_16x16.png"));
    private static int currentIndex = 0;

    private transient Icon icon = null;
    private transient Icon categoryIcon = null;
    private final transient String iconPath;
    private final transient String categoryIconPath;
    private int serializationIndex = 0;
    private final int priority;
    private final String name;

    private IssueSeverity(int priority, String name, String iconName) {
        this.priority = priority;
        this.name = name;
        this.iconPath = IMAGE_FOLDER + iconName;
        this.categoryIconPath = IMAGE_CATEGORY_FOLDER + "category_" + iconName;
        serializationIndex = currentIndex++;
    }

    /**
     * An index outside ALL_PRIORITIES falls back to MINOR.
     */
    private Object readResolve() throws ObjectStreamException {
        return serializationIndex < ALL_PRIORITIES.length ?
            ALL_PRIORITIES[serializationIndex] : MINOR;
    }

    public static ImageIcon getGreyIcon() {
        return greyIcon;
    }

    public static IssueSeverity MAJOR = new IssueSeverity(10, "MAJOR", "major_16x16.png");
    public static IssueSeverity NORMAL = new IssueSeverity(20, "NORMAL", "normal_16x16.png");
    public static IssueSeverity MINOR = new IssueSeverity(30, "MINOR", "minor_16x16.png");

    public static IssueSeverity[] ALL_PRIORITIES =
        new IssueSeverity[] { MAJOR, NORMAL, MINOR };

    @Override
    public int compareTo(Object o) {
        if (o instanceof IssueSeverity) {
            // Returns other minus this priority, so a higher number sorts first: comparing MAJOR
            // (10) with MINOR (30) gives 20, placing MINOR before MAJOR.
            return ((IssueSeverity) o).getPriority() - this.getPriority();
        }
        return 0;
    }

    public Icon getIcon() {
        if (icon == null) {
            icon = new ImageIcon(IssueSeverity.class.getResource(iconPath));
        }
        return icon;
    }

    public Icon getCategoryIcon() {
        if (categoryIcon == null) {
            categoryIcon = new ImageIcon(IssueSeverity.class.getResource(categoryIconPath));
        }
        return categoryIcon;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
