/*
 * A Swing menu offering new, show, edit and remove actions for the hyperlinks of whatever items a
 * subclass reports as selected. The menu is rebuilt from scratch whenever its item count is
 * requested or its popup is opened, so it follows the current selection. Subclasses supply the
 * selection, whether it is valid, and the filters given to new or removed links. All changes go
 * through the HyperlinkPlugin singleton against the model of ProductModelHandlingPlugin. When the
 * menu is not editable, only the show submenu is built.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.SafMenu;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu containing a set of actions to manage hyperlinks of the selected items.
 */
public abstract class AbstractHyperlinkMenu extends SafMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds only HyperlinkFilter.FixedFilter.INSTANCE and cannot be modified, so subclasses can
	 * share it as a filter collection.
	 */
	protected static final List<HyperlinkFilter<Item>> fixedFilterList;

	static {
		ArrayList<HyperlinkFilter<Item>> list = new ArrayList<>( 1);
		list.add( HyperlinkFilter.FixedFilter.INSTANCE);
		fixedFilterList = Collections.unmodifiableList( list);
	}

	private class NewHyperlinkAction extends AbstractSafAction {

		private static final long serialVersionUID = 9150007461278650111L;

		NewHyperlinkAction() {
			super( "NewHyperlinkAction", HyperlinkPlugin.getInstance().getResources(),
					1);
		}

		@Override
		public void performAction( ActionEvent e) {

			// The result is read right after setVisible returns, so this relies on the dialog
			// blocking until it closes; only OK adds a link to the selected items with the
			// selected filters.
			HyperlinkEditorDialog dialog = new HyperlinkEditorDialog( Application.getApplication().getFrame());

			Ui.centerInContainer( dialog, getWindowComponentFromEvent( e));

			dialog.setVisible( true);
			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {

				String url = dialog.getUrl();
				String topic = dialog.getTopic();
				boolean relative = dialog.isRelative();
				boolean isFile = dialog.isFile();
				Collection<Item> selectedEntities = getSelectedItems();

				HyperlinkPlugin.getInstance().addHyperlink( getModelHandlingPlugin(),
						getCurrentModel(), url, topic, relative, isFile, getSelectedFilters(),
						selectedEntities);
			}
		}
	}

	private abstract class AbstractHyperlinkAction extends AbstractSafAction {

		private static final long serialVersionUID = 1L;
		protected final Hyperlink link;

		protected AbstractHyperlinkAction( Hyperlink link, int modules) {
			// The action is named after the link's display name and given its URL, and it is
			// enabled whatever the selection.
			super( link.getDisplayName(), link.getUrl(), null, modules);

			this.link = link;
			setEnabled( true);
		}

	}

	private class ShowHyperlinkAction extends AbstractHyperlinkAction {

		private static final long serialVersionUID = 1L;

		private ShowHyperlinkAction( final Hyperlink link) {
			super( link, 0);
		}

		@Override
		public void performAction( ActionEvent e) {
			try {
				// I/O failures while opening are printed and otherwise ignored.
				link.open();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	private class EditHyperlinkAction extends AbstractHyperlinkAction {

		private static final long serialVersionUID = 1L;

		EditHyperlinkAction( Hyperlink link) {
			super( link, 1);
		}

		@Override
		public void performAction( ActionEvent e) {
			ApplicationFrame frame = Application.getApplication().getFrame();
			HyperlinkEditorDialog dialog = new HyperlinkEditorDialog( link);

			Ui.centerInContainer( dialog, frame);
			dialog.setVisible( true);

			if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
				String url = dialog.getUrl();
				String topic = dialog.getTopic();
				boolean relative = dialog.isRelative();
				boolean isFile = dialog.isFile();

				// Items linked to the hyperlink that are not in the current selection
				SortedSet<Item> linked = link.getRelated( HyperlinksTo.class);
				Collection<Item> selectedEntities = getSelectedItems();
				// What remains are the items that share this link but lie outside the selection;
				// for example, a link on items A, B and C with only A selected leaves B and C.
				linked.removeAll( selectedEntities);

				HyperlinkPlugin hp = HyperlinkPlugin.getInstance();
				// Editing a link shared beyond the selection asks where to apply the change. YES
				// modifies the shared link everywhere; NO gives the selected items a new link with
				// the edited values and detaches the old link from them. Cancel, or closing the
				// dialog, changes nothing.
				if (!linked.isEmpty()) {
					int choice = JOptionPane.showConfirmDialog(
							frame,
							hp.getString(
									"AbstractHyperlinkMenu.EditHyperlinkAction.InformMultipleLinks.Message",
									linked.size()),
							hp.getString("AbstractHyperlinkMenu.EditHyperlinkAction.InformMultipleLinks.Title"),
							JOptionPane.YES_NO_CANCEL_OPTION);
					if (choice == JOptionPane.YES_OPTION) {
						hp.modifyHyperlink( getModelHandlingPlugin(), getCurrentModel(), link, url,
								topic, relative, isFile);
					} else if (choice == JOptionPane.NO_OPTION) {
						Collection<Item> entities = getSelectedItems();
						// The new link is added before the old one is removed from the same items.
						hp.addHyperlink( getModelHandlingPlugin(), getCurrentModel(), url, topic,
								relative, isFile, getSelectedFilters(), entities);
						hp.removeHyperlink( getModelHandlingPlugin(), link, getSelectedFilters(),
								entities);
					}
				} else {
					// No item outside the selection uses the link, so it is modified in place
					// without asking.
					hp.modifyHyperlink( getModelHandlingPlugin(), getCurrentModel(), link, url,
							topic, relative, isFile);
				}
			}

		}
	}

	private class RemoveHyperlinkAction extends AbstractHyperlinkAction {

		private static final long serialVersionUID = 1L;

		RemoveHyperlinkAction( Hyperlink link) {
			super( link, 1);
		}

		@Override
		public void performAction( ActionEvent e) {
			HyperlinkPlugin hp = HyperlinkPlugin.getInstance();
			// Removes the link only for the selected items and the selected filters.
			hp.removeHyperlink( getModelHandlingPlugin(), this.link, getSelectedFilters(),
					getSelectedItems());
		}
	}

	/**
	 * Whether hyperlinks can be modified or not (not allowed in viewer)
	 */
	private final boolean isEditable;

	/**
	 * constructor
	 * 
	 * @param isEditable
	 *        whether the hyperlinks can be edited or not (false in viewer by default)
	 **/
	protected AbstractHyperlinkMenu( final boolean isEditable) {
		super( HyperlinkPlugin.getInstance().getString(
				"AbstractHyperlinkMenu.Hyperlinks.NAME"));
		this.isEditable = isEditable;
		String iconRes = "/icons/file/hyperlink_manager_16x16.png";
		// The icon is set only when the resource exists; any exception or error while loading it
		// is printed, and the menu stays without an icon.
		URL resource = getClass().getResource( iconRes);
		if (resource != null) {
			try {
				ImageIcon imageIcon = com.renlerex.icons.Icons.getIcon( iconRes);
				setIcon( imageIcon);
			} catch (Exception e) {
				System.err.print( e);
			}
			catch (Error e) {
				System.err.print( e);
			}
		}
	}

	protected AbstractHyperlinkMenu() {
		// Editable unless the session is a viewer.
		this( !Session.isViewer());
	}

	protected abstract boolean isValidSelection();

	protected abstract Collection<Item> getSelectedItems();

	protected abstract Collection<HyperlinkFilter<Item>> getSelectedFilters();

	@SuppressWarnings("unchecked")
	protected <T extends Model> ModelHandlingPlugin<T> getModelHandlingPlugin() {
		return (ModelHandlingPlugin<T>) ProductModelHandlingPlugin.getInstance();
	}

	protected Model getCurrentModel() {
		return getModelHandlingPlugin().getCurrentModel();
	}

	protected Hyperlink[] getHyperlinks() {
		return getHyperlinks( null);
	}

	protected Hyperlink[] getHyperlinks( Collection<HyperlinkFilter<Item>> filters) {
		return getHyperlinks( filters, false);
	}

	protected Hyperlink[] getHyperlinks( Collection<HyperlinkFilter<Item>> filters,
			boolean editableOnly) {
		// A set, so a link attached to several selected items appears only once.
		HashSet<Hyperlink> links = new HashSet<>();
		Collection<Item> entities = getSelectedItems();
		for (Item entity : entities) {
			HashSet<Hyperlink> currentLinks = new HashSet<>();
			if (editableOnly) {
				// Editable-only mode reads the item's own HyperlinksTo relations to Hyperlink
				// objects, instead of everything collectHyperlinks gathers.
				entity.getRelated(HyperlinksTo.class, false, Hyperlink.class, 1, currentLinks);
			}
			else {
				HyperlinkPlugin.getInstance().collectHyperlinks(entity, currentLinks);
			}
			// Get the ones with the matching filter, if needed.
			for (Iterator<Hyperlink> iterator = currentLinks.iterator(); iterator.hasNext();) {
				Hyperlink link = iterator.next();
				// Null filters accept every link. Otherwise a link is kept if any of its filters
				// is in the given collection: with only FixedFilter given, a link filtered by
				// FixedFilter and another filter is kept, while a link without FixedFilter is
				// dropped.
				boolean accept = (filters == null);
				if (!accept) {
					for (HyperlinkFilter<?> hyperlinkFilter : link.getFilters()) {
						if (filters.contains(hyperlinkFilter)) {
							accept = true;
							break;
						}
					}
				}
				if (!accept) {
					iterator.remove();
				}
			}
			links.addAll(currentLinks);
		}
		return Hyperlink.getSortedHyperlinks(links);
	}

	@Override
	public int getMenuComponentCount() {
		// Rebuilding here keeps the count in line with the current selection.
		buildMenu();
		return super.getMenuComponentCount();
	}

	@Override
	public void setPopupMenuVisible( final boolean b) {
		if (b) {
			buildMenu();
		}
		super.setPopupMenuVisible( b);
	}

	private void buildMenu() {
		// Clears the previous items so repeated builds do not duplicate entries.
		removeAll();
		NewHyperlinkAction newHyperlinkAction = new NewHyperlinkAction();

		boolean valid = isValidSelection();
		if (this.isEditable) {
			// The new action is listed but disabled when the selection is not valid.
			newHyperlinkAction.setEnabled( valid);
			add( newHyperlinkAction);
		}

		Hyperlink[] links = getHyperlinks();

		if (links.length > 0) {
			SafMenu showmMenu = new SafMenu( HyperlinkPlugin.getInstance().getString(
					"AbstractHyperlinkMenu.Show.NAME"));
			add( showmMenu);
			for (Hyperlink hyperlink : links) {
				JMenuItem menuItem = showmMenu.add( new ShowHyperlinkAction( hyperlink));
				// Invalid links stay listed but are drawn in red; the edit and remove submenus
				// mark them the same way.
				if (!hyperlink.isValid()) {
					menuItem.setForeground( Color.RED);
				}
			}
			// Edit and remove list only the editable links, which may be fewer than the links
			// shown.
			Hyperlink[] editableLinks = getHyperlinks( null, true);

			// These submenus appear only when the menu is editable, at least one link is shown and
			// at least one editable link exists.
			if (this.isEditable) {
				if (editableLinks.length > 0) {
					SafMenu editMenu = new SafMenu( HyperlinkPlugin.getInstance().getString(
							"AbstractHyperlinkMenu.Edit.NAME"));
					SafMenu removeMenu = new SafMenu( HyperlinkPlugin.getInstance().getString(
							"AbstractHyperlinkMenu.Remove.NAME"));
					editMenu.setIcon( com.renlerex.icons.Icons.getIcon( "/icons/toolbar/edit_hyperlink_16x16.png"));
					removeMenu
							.setIcon( com.renlerex.icons.Icons.getIcon( "/icons/toolbar/remove_hyperlink_16x16.png"));

					add( editMenu);
					add( removeMenu);

					for (Hyperlink hyperlink : editableLinks) {
						JMenuItem editMenuItem = editMenu.add( new EditHyperlinkAction( hyperlink));
						JMenuItem removeMenuItem = removeMenu.add( new RemoveHyperlinkAction( hyperlink));
						boolean validLink = hyperlink.isValid();
						if (!validLink) {
							editMenuItem.setForeground( Color.RED);
							removeMenuItem.setForeground( Color.RED);
						}
					}
				}
			}
		}
	}

}
