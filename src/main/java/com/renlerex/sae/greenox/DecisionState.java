package com.renlerex.sae.greenox;

import com.renlerex.sae.res.SaeRes;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This enumeration class defines the available values for an issue decision state.
 */
public class DecisionState implements Serializable, Comparable {

    private final transient String enum_name;

    /** Java serialization ID */
    static final long serialVersionUID = 9111154712073740088L;

    /**
     * Declared before the constants so the counter is 0 before any of them is built.
     */
    private static int nextIndex = 0;

    /**
     * Assigned in declaration order: ACCEPTED 0, REJECTED 1, UNDEFINED 2, INFORMATION 3, then the
     * private instances 4 to 9. It is the only non-transient field, so it is the whole serialized
     * state.
     */
    private final int index = nextIndex++;

    private transient int priority = 0;

    private transient final String iconPath;
    private transient final String folderIconPath;
    private transient Icon icon = null;
    private transient Icon folderIcon = null;

    private DecisionState(String name, int priority, String iconPath, String folderIconPath) {
        this.enum_name = name;
        this.priority = priority;
        this.iconPath = iconPath;
        this.folderIconPath = folderIconPath;
    }

    /**
     * The icon to display with this decision state in views.
     * 
     * @return the icon for this decision state
     */
    public Icon getIcon() {
        // The paths start with a slash, so they resolve from the classpath root, and the class
        // used here only supplies the loader. The icon is loaded on first call and cached, and is
        // null when no path is set.
        if (icon == null && iconPath != null) {
            icon = new ImageIcon(ConstraintResultsEnumeration.class.getResource(iconPath));
        }
        return icon;
    }

    /**
     * The icon to display with this decision state for folders in the issue view.
     * 
     * @return the icon for this decision state.
     */
    public Icon getFolderIcon() {
        if (folderIcon == null && folderIconPath != null) {
            folderIcon =
                    new ImageIcon(ConstraintResultsEnumeration.class.getResource(folderIconPath));
        }
        return folderIcon;
    }

    /**
     * Defines decision state as accepted.
     */
    public static final DecisionState ACCEPTED = new DecisionState("ACCEPT", 2,
        "/icons/checking/accepted_16x16.png", "/icons/result/folder_passed_16x16.png");
    /**
     * Defines decision state as rejected.
     */
    public static final DecisionState REJECTED = new DecisionState("REJECT", 3,
        "/icons/checking/rejected_16x16.png", "/icons/result/folder_rejected_16x16.png");
    /**
     * Defines decision state as undefined.
     */
    public static final DecisionState UNDEFINED = new DecisionState("NONE", 1,
        "/icons/toolbar/empty_16x16.png", "/icons/toolbar/empty_16x16.png");

    /**
     * Defines decision state as informative.
     */
    public static final DecisionState INFORMATION = new DecisionState("INFO", 0,
        "/icons/toolbar/component_viewer_16x16.png", "/icons/toolbar/component_viewer_16x16.png");

    /**
     * The order must match the index each constant gets from declaration order, because
     * readResolve looks the index up here.
     */
    private static final DecisionState[] VALS = {
        ACCEPTED, REJECTED, UNDEFINED, INFORMATION,
    };

    /**
     * Returns all decision state options.
     * 
     * @return the available decision state options.
     */
    public static DecisionState[] getDecisionStateOptions() {
        return VALS;
    }

    /**
     * 
     * for simple serialization.
     * 
     * @return Object
     */
    public Object readResolve() throws ObjectStreamException {
        // An index with no public constant resolves to UNDEFINED. The private instances override
        // this method.
        return index < VALS.length ? VALS[index] : DecisionState.UNDEFINED;
    }

    /**
     * 
     * @return String
     */
    public final String getDecisionName() {
        return enum_name;
    }

    /**
     * 
     * Returns a name describing this decision state.
     * 
     * @return the name of this decision state
     */
    public String toString() {
        // The display text is the localized resource for the decision name, such as ACCEPT or
        // NONE.
        return SaeRes.getString (enum_name);
    }

    /**
     * 
     * Compares this object to the specified object by priority.
     * 
     * @param obj
     *            Object
     * @return int
     */
    public int compareTo(Object obj) {
        // Sorts INFORMATION 0, UNDEFINED 1, ACCEPTED 2, REJECTED 3.
        return priority - ((DecisionState) obj).priority;
    }

    /**
     * Used only by the private instances below. They have no icon paths, so getIcon returns null
     * for them.
     */
    private DecisionState(String enum_name, int priority) {
        super();
        this.enum_name = enum_name;
        this.priority = priority;
        this.iconPath = null;
        this.folderIconPath = null;
    }

    /**
     * Each private instance resolves on deserialization to a public constant. ACCEPT and REJECT go
     * to their namesakes, NONE, DONTKNOW and MIXED go to UNDEFINED, and IGNORE goes to
     * INFORMATION. Their priorities differ from the public ones but are transient and do not
     * survive deserialization.
     */
    private static final DecisionState _ACCEPTED = new DecisionState("ACCEPT", 2) {

        static final long serialVersionUID = -4023622375833094080L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return ACCEPTED;
        }

    };

    private static final DecisionState _REJECTED = new DecisionState("REJECT", 5) {

        static final long serialVersionUID = -8621264719471126497L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return REJECTED;
        }

    };

    private static final DecisionState _UNDEFINED = new DecisionState("NONE", 3) {

        static final long serialVersionUID = -1892397913105818302L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return UNDEFINED;
        }

    };
    private static final DecisionState _UNKNOWN = new DecisionState("DONTKNOW", 4) {

        static final long serialVersionUID = -1250462141275979091L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return UNDEFINED;
        }

    };
    private static final DecisionState _MIXED = new DecisionState("MIXED", 0) {

        static final long serialVersionUID = -1680802517776361895L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return UNDEFINED;
        }

    };
    private static final DecisionState _IGNORED = new DecisionState("IGNORE", 1) {

        static final long serialVersionUID = 5298799996516282276L;

        @Override
        public Object readResolve() throws ObjectStreamException {
            return INFORMATION;
        }

    };

}
