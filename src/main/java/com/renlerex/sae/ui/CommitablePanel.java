package com.renlerex.sae.ui;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class CommitablePanel
    extends JPanel
    implements Comparable<CommitablePanel> {

    private static final long serialVersionUID = 1L;
    /**
     * Panels that never call setOrder keep 0 and sort together.
     */
    private int order = 0;

    /**
     * Returns an icon for this panel or null if no icon is used.
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Returns true if commit was successful.
     */
    public abstract boolean commit();

    public abstract void cancel();

    public void setOrder(int order) {
		this.order = order;
	}

    @Override
    public int compareTo(CommitablePanel other) {
	// Compares instead of subtracting so that extreme order values cannot overflow. Equal orders
	// compare as 0, so their relative position is left to the sort.
	return (order < other.order) ? -1 : ((order == other.order) ? 0 : 1);
    }
}
