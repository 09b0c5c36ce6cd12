/*
 * Lists the five free-area shapes, each tied to an icon file name. Descriptions and examples are
 * looked up in the rule's resources under keys built from the constant name. isTwoSided, isMax and
 * isMin classify the constants; FIXED_IN_FRONT belongs to none of them.
 */
package com.renlerex.constraints.construction.freeareainfrontofcomponentsrule;

import com.renlerex.sae.greenox.Constraint;

public enum FreeAreaType {

    MAX_IN_FRONT("max_in_front.gif"),
    MAX_ON_BOTH("max_on_both.gif"),
    MIN_IN_FRONT("min_in_front.gif"),
    MIN_ON_BOTH("min_on_both.gif"),
    FIXED_IN_FRONT("fixed_in_front.gif");

    private final String iconName;

    FreeAreaType(final String iconName) {
        this.iconName = iconName;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    final String getIconName() {
        return iconName;
    }

    final String getExample() {
        String key = getMainResourceKey() + ".EXAMPLE";
        return Constraint.getString(FreeAreaInFrontOfComponentsRule.class, key);
    }

    final String getDescription() {
        String key = getMainResourceKey() + ".DESCRIPTION";
        return Constraint.getString(FreeAreaInFrontOfComponentsRule.class, key);
    }

    final boolean isTwoSided() {
        return (this == MAX_ON_BOTH || this == MIN_ON_BOTH);
    }

    final boolean isMax() {
        return (this == MAX_IN_FRONT || this == MAX_ON_BOTH);
    }

    final boolean isMin() {
        return (this == MIN_IN_FRONT || this == MIN_ON_BOTH);
    }

    /**
     * MIN_ON_BOTH gives "FreeAreaType.MIN_ON_BOTH", to which the callers append ".DESCRIPTION" or
     * ".EXAMPLE".
     */
    private final String getMainResourceKey() {
        return "FreeAreaType." + this.name();
    }

}
