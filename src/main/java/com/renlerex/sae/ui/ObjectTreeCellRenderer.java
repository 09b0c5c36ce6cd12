/*
 * Picks the icons for tree rows from the user object of each IObjectTreeTableNode. Object-specific
 * icons come first: PDF entities, an SModel's domain icon, and constraint enabled states. Failing
 * those, per-class leaf, open and closed maps are searched, then the look-and-feel defaults. Each
 * renderer copies the static maps when it is built, so the setters change only that instance. A
 * class with no entry of its own takes the icon of its most specific registered supertype, and
 * that icon is then cached under the exact class.
 */
package com.renlerex.sae.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.ui.ItemTreeCellRenderer;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A default tree cell renderer that shows an icon for an entity.
 * 
 */
public class ObjectTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These maps are only read here, at instance construction, where each one is copied into that
	 * instance's own map.
	 */
	private final static HashMap DEFAULT_LEAF_ICONS = new HashMap();
	private final static HashMap DEFAULT_OPEN_ICONS = new HashMap();
	private final static HashMap DEFAULT_CLOSED_ICONS = new HashMap();
	private final static HashMap DEFAULT_LARGE_ICONS = new HashMap();

	protected static final Icon DEFAULT_LEAF_ICON;
	protected static final Icon DEFAULT_OPEN_ICON;
	protected static final Icon DEFAULT_CLOSED_ICON;
	protected static final Icon PDF_ICON = Icons.getIcon("/icons/3d/drawing_16x16.png");
	protected static final Icon RULE_SET_ENABLED_ICON = Icons.getIcon("/icons/file/constraint_set_16x16.png");
	protected static final Icon RULE_SET_PARTIALLY_ICON = Icons.getIcon("/icons/checking/constraint_set_partially_16x16.png");
	protected static final Icon RULE_SET_DISABLED_ICON = Icons.getIcon("/icons/checking/constraint_set_disabled_16x16.png");
	protected static final Icon RULE_ICON = Icons.getIcon("/icons/checking/constraint_16x16.png");
	protected static final Icon RULE_DISABLED_ICON = Icons.getIcon("/icons/checking/constraint_disabled_16x16.png");

	static {
		// This renderer exists only to read the default icons of the look and feel that is active
		// when this class is first loaded.
		DefaultTreeCellRenderer tmp = new DefaultTreeCellRenderer();
		DEFAULT_LEAF_ICON = tmp.getDefaultLeafIcon();
		DEFAULT_OPEN_ICON = tmp.getDefaultOpenIcon();
		DEFAULT_CLOSED_ICON = tmp.getDefaultClosedIcon();
	}
	
	protected static Icon getIcon(String fileName) {
		return new ImageIcon(ItemTreeCellRenderer.class.getResource("/com/renlerex/sae/renlerex/construction/ui/image/"+fileName));
	}

	/**
	 * The constructor calls this hook after the instance maps are built, so overrides can register
	 * icons. Fields declared in a subclass are not yet initialized when it runs.
	 */
	protected void initialize() {
	}
	private final HashMap leafIcons = new HashMap(DEFAULT_LEAF_ICONS);
	private final HashMap openIcons = new HashMap(DEFAULT_OPEN_ICONS);
	private final HashMap closedIcons = new HashMap(DEFAULT_CLOSED_ICONS);
	private final HashMap largeIcons = new HashMap(DEFAULT_LARGE_ICONS);
	
	public ObjectTreeCellRenderer() {
		initialize();
	}

	/**
	 * A key matches when it is a supertype of clazz, and it replaces the current best match when
	 * it is more specific. Example: with keys Object and Number and clazz Integer, either
	 * iteration order ends on Number. With two unrelated matching interfaces, the winner depends
	 * on HashMap order.
	 */
	protected Icon getClosestIcon(HashMap map, Class clazz) {
		Icon icon = null; 
		Class bestMatch = null;
		Iterator iter = map.keySet().iterator();
		
		while (iter.hasNext()) {
			Class current = (Class)iter.next();
			
			// If no match or current is more specific
			if (current.isAssignableFrom(clazz)) {
				if (bestMatch==null || bestMatch.isAssignableFrom(current)) 
					bestMatch = current;
			}
		}
		if (bestMatch != null) {
			// Pick the icon and associate it with the current class
			// for faster access.
			icon = (Icon)map.get(bestMatch);
			// Caching means a later registration for a supertype does not replace an icon already
			// cached for this class.
			map.put(clazz, icon);
		}
		return icon;
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Values that are not IObjectTreeTableNode keep the look-and-feel defaults.
		Icon leafIcon = DEFAULT_LEAF_ICON;
		Icon openIcon = DEFAULT_OPEN_ICON;
		Icon closeIcon = DEFAULT_CLOSED_ICON;
		
		if (value instanceof IObjectTreeTableNode) {
			Object object = ((IObjectTreeTableNode)value).getUserObject();
			leafIcon = getObjectLeafIcon(object);
			openIcon = getObjectOpenIcon(object);
			closeIcon = getObjectClosedIcon(object);
		}
		
		// The superclass chooses among the leaf, open and closed icons by the leaf and expanded
		// flags, so all three are set before delegating. This also replaces the icons left over
		// from the previous row.
		setLeafIcon(leafIcon);
		setOpenIcon(openIcon);
		setClosedIcon(closeIcon);

		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}

	public void setLeafIcon(Icon icon, Class clazz) {
		leafIcons.put(clazz, icon);
	}

	public void setOpenIcon(Icon icon, Class clazz) {
		openIcons.put(clazz, icon);
	}

	public void setClosedIcon(Icon icon, Class clazz) {
		closedIcons.put(clazz, icon);
	}

	public void setLargeIcon(Icon icon, Class clazz) {
		largeIcons.put(clazz, icon);
	}

	public Icon getObjectLeafIcon(Object object) {
		Icon icon = getObjectIcon(object);

		// The object-specific icon wins, and the per-class lookup is used only when it is null.
		if (icon == null && object != null) {
			icon = getLeafIcon(object.getClass());
		}
		return icon;
	}

	public Icon getObjectOpenIcon(Object object) {		
		Icon icon = getObjectIcon(object);

		if (icon == null && object != null) {
			icon = getOpenIcon(object.getClass());
		}
		return icon;
	}

	public Icon getObjectClosedIcon(Object object) {
		Icon icon =  getObjectIcon(object);

		if (icon == null && object != null) {
			icon = getClosedIcon(object.getClass());
		}
		return icon;
	}

	protected Icon getObjectIcon(Object object) {
		Icon icon = null;

		// PDF entities are tested first, so they get the PDF icon even if a later branch would
		// also match.
		if (PdfUtils.isPdfEntity(object)) {
			icon = PDF_ICON;
		} else if (object instanceof SModel) {
			SModel model = (SModel)object;
			// If the domain has no icon, the caller falls back to the class maps.
			icon = model.getDomain().getIcon();
		} else if (object instanceof ConstraintControlInterface) {
			ConstraintControlInterface cci = (ConstraintControlInterface)object;

			if (cci instanceof Constraint) {
				Constraint constraint = (Constraint)cci;
				// Only ENABLED gets the enabled rule icon. Any other value shows the disabled one.
				icon = (constraint.getEnabledState() == ConstraintControlInterface.ENABLED) ? RULE_ICON :RULE_DISABLED_ICON;
			} else if (cci instanceof ConstraintModel) {
				ConstraintModel constraintModel = (ConstraintModel)cci;
				// PARTIALLY_ENABLED and DISABLED have their own icons, and every other state shows
				// the enabled set icon.
				switch (constraintModel.getEnabledState()) {
				case ConstraintControlInterface.PARTIALLY_ENABLED:
					icon = RULE_SET_PARTIALLY_ICON;
					break;
				case ConstraintControlInterface.DISABLED:
					icon = RULE_SET_DISABLED_ICON;
					break;
				default:
					icon = RULE_SET_ENABLED_ICON;
					break;
				}
			}			
		}
		return icon;
	}

	/**
	 * The lookup goes exact class, then closest supertype, then the default, so it never returns
	 * null.
	 */
	public Icon getLeafIcon(Class clazz) {
		Icon icon = (Icon)leafIcons.get(clazz);

		if (icon == null) {
			icon = getClosestIcon(leafIcons,clazz);

			if (icon == null ) {
				icon = DEFAULT_LEAF_ICON;
			}
		}
		return icon;
	}

	/**
	 * Unlike the other getters, this is an exact-class lookup only, with no fallback, so it can
	 * return null.
	 */
	public Icon getLargeIcon(Class clazz) {
		return (Icon)largeIcons.get(clazz);
	}

	public Icon getOpenIcon(Class clazz) {
		Icon icon = (Icon)openIcons.get(clazz);

		if (icon == null) {
			icon = getClosestIcon(openIcons,clazz);

			if (icon == null ) {
				icon = DEFAULT_OPEN_ICON;
			}
		}
		return icon;
	}

	public Icon getClosedIcon(Class clazz) {
		Icon icon = (Icon)closedIcons.get(clazz);

		if (icon == null) {
			icon = getClosestIcon(closedIcons,clazz);

			if (icon == null ) {
				icon = DEFAULT_CLOSED_ICON;
			}
		}
		return icon;
	}

}
