package com.renlerex.saf.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * View panel is a panel displaying a view.
 */
public class ViewPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final IView view;

	public static final String MODEL_CARD = "MODEL";
	public static final String EMPTY_CARD = "NO_MODEL";

	private final JComponent cardPanel = new JPanel(new CardLayout());
	private Component panel = cardPanel;

	private JPanel emptyPanel = null;

	/**
	 * Constructor.
	 *
	 * @param view
	 *            The view associated with this panel.
	 */
	public ViewPanel(IView view)
	{
		super(new BorderLayout());
		this.view = view;
		setOpaque(view.isOpaqueView());
		cardPanel.setOpaque(view.isOpaqueView());
		setPanel(cardPanel);
	}

	/**
	 * Makes a certain card visible.
	 *
	 * @param card
	 *            The name of the card to be made visible.
	 */
	public void showCard(String card)
	{
		CardLayout layout = (CardLayout) cardPanel.getLayout();
		layout.show(cardPanel, card);
	}

	/**
	 * Adds a card with a given key.
	 *
	 * @param card
	 *            The JComponent associated with this card.
	 * @param key
	 *            Key for this card.
	 */
	public void addCard(JComponent card, String key)
	{
		cardPanel.add(card, key);
	}

	/**
	 * Returns a zero size to allow the target object to resize the view.
	 *
	 *  @return  the specified minimum size of this panel.
	 */
	public Dimension getMinimumSize()
	{
		return ZERO_SIZE;
	}

	private static final Dimension ZERO_SIZE = new Dimension(0,0);

	/**
	 * Returns the view associated to this panel.
	 *
	 * @return The view associated to this panel.
	 */
	public IView getView()
	{
		return view;
	}

	/**
	 * Sets the unique identifier for this view.
	 *
	 * @param name
	 *            Unique identifier of the view.
	 */
	@Override
	public void setName(String name)
	{
		if (name != null)
		{
			super.setName(name);
		}
		else
		{
			super.setName(view.getUniqueId());
		}
	}

	/**
	 * Sets the contents of this view.
	 *
	 * @param component
	 *            Component contents.
	 */
	public void setPanel(Component component)
	{
		if (component != null)
		{
			component.setMinimumSize(ZERO_SIZE);
			add(component, BorderLayout.CENTER);
			panel = component;
		}
	}

	/**
	 * Gets the panel of this view.
	 *
	 * @return The main panel of the view.
	 */
	public Component getPanel()
	{
		return panel;
	}

	/**
	 * Gets the panel that will be shown when the current model has no view.
	 *
	 * @return The panel that will be shown when the current model has no view.
	 */
	public final JPanel getEmptyPanel()
	{
		if (emptyPanel == null)
		{
			emptyPanel = createEmptyPanel();
		}
		return emptyPanel;
	}

	/**
	 * Creates the panel that is shown when the current model has no view.
	 * To be overwritten in subclasses. Default implementation returns an empty panel.
	 *
	 * @return The created empty panel.
	 */
	protected JPanel createEmptyPanel()
	{
		return new JPanel();
	}
}
