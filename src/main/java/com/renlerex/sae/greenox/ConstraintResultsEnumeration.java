/*
 * Defines a fixed set of shared constants for the outcome of a constraint check, in the
 * typesafe-enum style. Each constant carries a priority used for ordering, a keyword, a localized
 * display name and two icon paths whose icons are loaded lazily. Only the ordinal survives
 * serialization, and readResolve maps it back through VALS to the shared constant, so identity
 * comparisons still hold after a round trip. A second set of private anonymous subclass instances
 * is built with the priority-only constructor, and each resolves on deserialization to its
 * matching public constant.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.res.SaeRes;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 
 * This enumeration class is used to show the result of checking by various constraints.
 * 
 * 
 */
public class ConstraintResultsEnumeration implements Serializable, Comparable {

    static final long serialVersionUID = -506402212777787654L;
    /**
     * Counts instances as they are created. It is declared before the constants, so its
     * initializer runs first and PASSED gets ordinal 0, ACCEPTED 1, and so on in declaration
     * order.
     */
    private static int nextOrdinal = 0;
    /**
     * The only non-transient instance field, so it is the one value written when an instance is
     * serialized. readResolve uses it to find the shared constant again.
     */
    private int ordinal = nextOrdinal++;

    /**
     * Transient, so a freshly deserialized object has priority 0 until readResolve swaps in the
     * real constant. Only compareTo reads it.
     */
    private transient int priority = 0;

    private final transient String keyWord;
    private final transient String iconPath;
    private final transient String folderIconPath;
    /**
     * Icons are cached here on first request. They are transient, so they are rebuilt from the
     * paths rather than serialized.
     */
    private transient Icon icon = null;
    private transient Icon folderIcon = null;
    private final transient String name;

    /**
     * All models except for the exception models have passed.
     */
    public static final ConstraintResultsEnumeration PASSED = new ConstraintResultsEnumeration(
        1, "PASSED", "/icons/checking/passed_16x16.png",
        "/icons/result/folder_passed_16x16.png", "PASSED");
    /**
     * At least one of the models has been accepted, no models have been rejected, and none of them
     * is undefined, irrelevant or canceled.
     */
    public static final ConstraintResultsEnumeration ACCEPTED = new ConstraintResultsEnumeration(
        2, "ACCEPTED", "/icons/toolbar/empty_16x16.png",
        "/icons/toolbar/empty_16x16.png", "ACCEPTED");
    /**
     * At least one of the models has been rejected, and none of them have been undefined,
     * irrelevant or canceled.
     */
    public static final ConstraintResultsEnumeration REJECTED = new ConstraintResultsEnumeration(
        5, "REJECTED", "/icons/toolbar/empty_16x16.png",
        "/icons/toolbar/empty_16x16.png", "REJECTED");
    /**
     * Every model is either accepted, rejected, canceled or undefined, or each model is irrelevant.
     */
    public static final ConstraintResultsEnumeration IRRELEVANT = new ConstraintResultsEnumeration(
        0,
        "IRRELEVANT",
        "/icons/checking/irrelevant_16x16.png",
        "/icons/result/folder_irrelevant_16x16.png",
        "IRRELEVANT");
    /**
     * Constraint has started but the checking has been skipped by the user.
     */
    public static final ConstraintResultsEnumeration SKIPPED = new ConstraintResultsEnumeration(
        3, "SKIPPED", "/icons/toolbar/empty_16x16.png", "/icons/toolbar/empty_16x16.png", "SKIPPED");
    /**
     * The constraint's checking has been interrupted by an error.
     */
    public static final ConstraintResultsEnumeration ERROR = new ConstraintResultsEnumeration(
        7, "ERROR", "/icons/checking/error_16x16.png", "/icons/result/folder_error_16x16.png",
        "ERROR");
    /**
     * Constraint is disabled.
     */
    public static final ConstraintResultsEnumeration DISABLED_BY_USER = new ConstraintResultsEnumeration(
        4, "DISABLED_BY_USER", "/icons/toolbar/empty_16x16.png", "/icons/toolbar/empty_16x16.png",
        "DISABLED_BY_USER");
    /**
     * The constraint's checking has been canceled by the user.
     */
    public static final ConstraintResultsEnumeration CANCELED = new ConstraintResultsEnumeration(
        8, "CANCELED", "/icons/checking/blocked_16x16.png",
        "/icons/result/folder_canceled_16x16.png", "CANCELED");
    /**
     * Every model fails the constraint, but at least two of the models have different results.
     */
    public static final ConstraintResultsEnumeration ISSUES = new ConstraintResultsEnumeration(
        6, "ISSUES", "/icons/toolbar/empty_16x16.png", "/icons/toolbar/empty_16x16.png", "GENISSUES");

    /**
     * A dependent check has failed.
     */
    public static final ConstraintResultsEnumeration BLOCKED = new ConstraintResultsEnumeration(9,
        "BLOCKED", "/icons/checking/blocked_16x16.png", "/icons/result/folder_blocked_16x16.png",
        "BLOCKED");

    /**
     * A dependent check has failed.
     */
    public static final ConstraintResultsEnumeration GATE_CLOSED = new ConstraintResultsEnumeration(
        9, "GATE_CLOSED", "/icons/checking/irrelevant_16x16.png",
        "/icons/result/folder_irrelevant_16x16.png", "GATE_CLOSED");

    /**
     * Must list the constants in exactly their declaration order, because readResolve indexes it
     * by ordinal. For example, CANCELED is the eighth constant created, gets ordinal 7, and
     * VALS[7] is CANCELED. Any ordinal of 11 or more read from a stream makes readResolve return
     * ISSUES.
     */
    private static ConstraintResultsEnumeration[] VALS = {
        PASSED,
        ACCEPTED,
        REJECTED,
        IRRELEVANT,
        SKIPPED,
        ERROR,
        DISABLED_BY_USER,
        CANCELED,
        ISSUES,
        BLOCKED,
        GATE_CLOSED
    };

    /**
     * Private, so the constants in this class are the only instances built through it. The display
     * name is looked up once through SaeRes.getString during class initialization, using the
     * resource key, which can differ from the keyword: ISSUES uses GENISSUES.
     */
    private ConstraintResultsEnumeration(
            int priority, String keyWord, String iconPath, String folderIconPath, String resource) {
        super();
        this.priority = priority;
        this.keyWord = keyWord;
        this.iconPath = iconPath;
        this.folderIconPath = folderIconPath;
        this.name = SaeRes.getString(resource);
    }

    /**
     * 
     * MethodChecking is to return constraint result as keyword
     * 
     * @return String
     */
    public String getResultAsKeyword() {
        return keyWord;
    }

    public Icon getIcon() {
        if (icon == null && iconPath != null) {
            // Built only on the first call and then reused. The leading slash makes getResource
            // resolve the path from the classpath root instead of this package.
            icon = new ImageIcon(ConstraintResultsEnumeration.class.getResource(iconPath));
        }
        return icon;
    }

    public Icon getFolderIcon() {
        // Same lazy load as getIcon, cached separately, so the folder icon is only read when it is
        // first requested.
        if (folderIcon == null && folderIconPath != null) {
            folderIcon =
                    new ImageIcon(ConstraintResultsEnumeration.class.getResource(folderIconPath));
        }
        return folderIcon;
    }

    @Override
    public String toString() {
        // Returns the localized name resolved at construction, not the keyword, so display text
        // and getResultAsKeyword can differ, as they do for ISSUES.
        return name;
    }

    /**
     * 
     * Resolves a deserialized instance to the matching constant.
     * 
     * @return Object
     */
    private Object readResolve() throws ObjectStreamException {
        // Map the parsed value to the corresponding enum value.
        return ordinal < VALS.length ? VALS[ordinal] : ISSUES;
    }

    public int compareTo(Object obj) {
        // Orders by ascending priority. Comparing ERROR (7) with PASSED (1) gives 6, so ERROR
        // sorts after PASSED. BLOCKED and GATE_CLOSED both have 9 and compare as equal. Passing
        // null, or an object of another class, throws from the dereference or the cast.
        return priority - ((ConstraintResultsEnumeration) obj).priority;
    }

    /**
     * Used only by the private subclass instances below. The keyword, icon paths and name are left
     * empty, and each subclass supplies its text by overriding toString and getResultAsKeyword.
     */
    private ConstraintResultsEnumeration(int priority) {
        super();
        this.priority = priority;
        this.keyWord = "";
        this.iconPath = "";
        this.folderIconPath = "";
        this.name = "";
    }

    /**
     * Created after VALS, so these subclass instances take ordinals 11 and up. The display text is
     * looked up through SaeRes on every toString call instead of being stored.
     */
    private static final ConstraintResultsEnumeration PASSED_ = new ConstraintResultsEnumeration(
        1) {

        static final long serialVersionUID = -373816028980460459L;

        @Override
        public String toString() {
            return SaeRes.getString("PASSED");
        }

        @Override
        public String getResultAsKeyword() {
            return "PASSED";
        }

        // Deserializing an instance of this subclass yields the public PASSED constant. The
        // subclass declares its own readResolve because serialization does not apply the outer
        // class's private readResolve to subclasses.
        public Object readResolve() throws ObjectStreamException {
            return PASSED;
        }
    };
    /**
     * Same pattern as PASSED_: priority 2 matches ACCEPTED, and deserialization resolves to the
     * ACCEPTED constant.
     */
    private static final ConstraintResultsEnumeration ACCEPTED_ = new ConstraintResultsEnumeration(
        2) {

        static final long serialVersionUID = 1530956275264457510L;

        @Override
        public String toString() {
            return SaeRes.getString("ACCEPTED");
        }

        @Override
        public String getResultAsKeyword() {
            return "ACCEPTED";
        }

        public Object readResolve() throws ObjectStreamException {
            return ACCEPTED;
        }
    };

    /**
     * Priority 5 matches REJECTED, and reading an instance back resolves to REJECTED.
     */
    private static final ConstraintResultsEnumeration REJECTED_ = new ConstraintResultsEnumeration(
        5) {

        static final long serialVersionUID = -4006761895470662441L;

        @Override
        public String toString() {
            return SaeRes.getString("REJECTED");
        }

        @Override
        public String getResultAsKeyword() {
            return "REJECTED";
        }

        public Object readResolve() throws ObjectStreamException {
            return REJECTED;
        }
    };

    /**
     * Priority 0 matches IRRELEVANT, and deserialization resolves to that constant.
     */
    private static final ConstraintResultsEnumeration IRRELEVANT_ = new ConstraintResultsEnumeration(
        0) {

        static final long serialVersionUID = 6284389315266958756L;

        @Override
        public String toString() {
            return SaeRes.getString("IRRELEVANT");
        }

        @Override
        public String getResultAsKeyword() {
            return "IRRELEVANT";
        }

        public Object readResolve() throws ObjectStreamException {
            return IRRELEVANT;
        }
    };

    /**
     * Priority 3 matches SKIPPED, and deserialization resolves to that constant.
     */
    private static final ConstraintResultsEnumeration SKIPPED_ = new ConstraintResultsEnumeration(3) {

        static final long serialVersionUID = -8462378517823041837L;

        @Override
        public String toString() {
            return SaeRes.getString("SKIPPED");
        }

        @Override
        public String getResultAsKeyword() {
            return "SKIPPED";
        }

        public Object readResolve() throws ObjectStreamException {
            return SKIPPED;
        }
    };

    /**
     * Priority 7 matches ERROR, and deserialization resolves to that constant.
     */
    private static final ConstraintResultsEnumeration ERROR_ = new ConstraintResultsEnumeration(7) {

        static final long serialVersionUID = 5244448145606895409L;

        @Override
        public String toString() {
            return SaeRes.getString("ERROR");
        }

        @Override
        public String getResultAsKeyword() {
            return "ERROR";
        }

        public Object readResolve() throws ObjectStreamException {
            return ERROR;
        }
    };

    /**
     * Priority 4 matches DISABLED_BY_USER, and deserialization resolves to that constant.
     */
    private static final ConstraintResultsEnumeration DISABLED_BY_USER_ = new ConstraintResultsEnumeration(
        4) {

        static final long serialVersionUID = 3521301416655617332L;

        @Override
        public String toString() {
            return SaeRes.getString("DISABLED_BY_USER");
        }

        @Override
        public String getResultAsKeyword() {
            return "DISABLED_BY_USER";
        }

        public Object readResolve() throws ObjectStreamException {
            return DISABLED_BY_USER;
        }
    };

    /**
     * Priority 8 matches CANCELED, and deserialization resolves to that constant.
     */
    private static final ConstraintResultsEnumeration CANCELED_ = new ConstraintResultsEnumeration(
        8) {

        static final long serialVersionUID = -896019852004572227L;

        @Override
        public String toString() {
            return SaeRes.getString("CANCELED");
        }

        @Override
        public String getResultAsKeyword() {
            return "CANCELED";
        }

        public Object readResolve() throws ObjectStreamException {
            return CANCELED;
        }
    };

    /**
     * Priority 6 matches ISSUES. Here toString looks up the GENISSUES key while the keyword is
     * ISSUES, the same key and keyword pair used by the public ISSUES constant.
     */
    private static final ConstraintResultsEnumeration ISSUES_ = new ConstraintResultsEnumeration(6) {

        static final long serialVersionUID = 1863175266911398578L;

        @Override
        public String toString() {
            return SaeRes.getString("GENISSUES");
        }

        @Override
        public String getResultAsKeyword() {
            return "ISSUES";
        }

        public Object readResolve() throws ObjectStreamException {
            return ISSUES;
        }
    };
}
