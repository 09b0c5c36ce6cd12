/*
 * A card-layout Swing panel that shows a list of products as cards, an error view, or a loading
 * view. refresh() switches to the progress card and starts a SwingWorker that fetches and filters
 * the product list off the event thread. It then hands the list back through
 * SwingUtilities.invokeLater, where products are sorted by id and laid out two per row, or a
 * no-extensions label is shown, before the market card is displayed. Failures go to setErrorText,
 * which picks a localized message by exception type, puts the stack trace in a hidden details pane
 * and shows the error card. ErrorDetailsAction toggles that details pane, and setErrorText resets
 * it to hidden each time.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.AntialisedLabel;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.integration.ApplicationIntegration;
import com.renlerex.smp.integration.Platform;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class SolutionCenterPanel
	extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Card names for showLayout; the constructor registers the cards with the same literal
	 * strings, so the two must stay equal.
	 */
	private static final String MARKET_PLACE_CARD = "MarketPlace";
	private static final String ERROR_CARD = "Error";
	private static final String PROGRESS_CARD = "Progress";
	/**
	 * Set in the static block: the default button font, bold and 4 points larger, so a 12-point
	 * button font gives a 16-point heading.
	 */
	private static final Font HEADING_FONT;
	final static Color SSC_FOREGROUND = new Color(30, 47, 66);

	// Platform name used by the Solution center
	static Platform PLATFORM;

	/**
	 * Rows top to bottom are the title link, the heading, extensionPanel and a filler; the
	 * constructor wraps it in a scroll pane.
	 */
	private final JPanel marketPlacePanel = new JPanel(new GridBagLayout());
	/**
	 * Emptied by refresh and refilled either with product cards or with the no-extensions label.
	 */
	private final JPanel extensionPanel = new JPanel();
	private final JTextPane humanReadablePane = new JTextPane();
	/**
	 * Holds the raw message and stack trace; hidden until the details action shows it.
	 */
	private final JTextPane errorPane = new JTextPane();
	private final AntialisedLabel noExtensionsLabel;
	private final AntialisedLabel seeAllExtensionsLabel;
	/**
	 * Its constructor hides errorPane, so this field must stay declared after errorPane, because
	 * field initializers run in textual order.
	 */
	private final ErrorDetailsAction errorDetailsAction = new ErrorDetailsAction();
	private static final FilePlugin plugin = FilePlugin.getInstance();

	/**
	 * On Windows the choice depends on whether the JVM is 64-bit, not on the OS; any platform that
	 * is neither Mac nor Windows also gets windows_64.
	 */
	static
	{
		if (Utils.isMac)
			PLATFORM = Platform.osx;
		else if (Utils.isWindows)
			PLATFORM = Utils.is64BitVM ? Platform.windows_64 : Platform.windows_32;
		else
			PLATFORM = Platform.windows_64;

		Font buttonFont = new JButton().getFont();
		HEADING_FONT = buttonFont.deriveFont(Font.BOLD, buttonFont.getSize() + 4);
	}

	/**
	 * Reacts only to ACTIVATED (clicked) links, not hover events. It passes the href text from
	 * getDescription, and a failed launch is only printed.
	 */
	final HyperlinkListener hLinkListener = new HyperlinkListener()
	{
		@Override
		public void hyperlinkUpdate(HyperlinkEvent evt)
		{
			if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
			{
				try
				{
					BrowserLauncher.openURL(evt.getDescription());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Makes a label act as a link: any click opens the URL fixed when the adapter was built.
	 */
	private static final class HyperLinkMouseAdapter
		extends MouseAdapter
	{
		private final String url;

		private HyperLinkMouseAdapter(String url)
		{
			this.url = url;
		}


		@Override
		public void mouseClicked(MouseEvent evt)
		{
			try
			{
				BrowserLauncher.openURL(this.url);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * CardLayout shows the first card added, so the market card, with an empty extension panel, is
	 * visible until refresh switches cards.
	 */
	SolutionCenterPanel()
	{
		super(new CardLayout());

		setName("Renlerex Solution Center");
		setOpaque(true);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.VIEW_BORDER_COLOR));

		this.noExtensionsLabel = new AntialisedLabel(
			plugin.getString("MarketPlacePanel.NoExtensionsAvailable",
				Application.getApplication().getApplicationName()));
		this.seeAllExtensionsLabel =
			new AntialisedLabel(plugin.getString("MarketPlacePanel.SeeAllExtensionsAvailable"));

		this.extensionPanel.setBackground(Color.WHITE);
		this.marketPlacePanel.setBackground(Color.WHITE);

		String name = "Renlerex Solution Center";
		String env = ApplicationIntegration.getEnvironmentName();
		// The environment name is appended in upper case only when it is shorter than 5
		// characters, e.g. "qa" gives a title ending in " QA"; a null or longer name leaves the
		// title unchanged.
		if (env != null && (env.length() < 5))
			name += " " + env.toUpperCase();
		AntialisedLabel sscLabel = new AntialisedLabel(name);
		AntialisedLabel loadingLabel =
			new AntialisedLabel(plugin.getString("MarketPlacePanel.Loading"));

		AntialisedLabel availableExtensionsLabel =
			new AntialisedLabel(plugin.getString("MarketPlacePanel.AvailableExtensions"));

		sscLabel.setForeground(SSC_FOREGROUND);
		loadingLabel.setForeground(SSC_FOREGROUND);
		availableExtensionsLabel.setForeground(SSC_FOREGROUND);
		noExtensionsLabel.setForeground(SSC_FOREGROUND);
		seeAllExtensionsLabel.setForeground(SSC_FOREGROUND);

		humanReadablePane.setBackground(getBackground());
		humanReadablePane.setEditable(false);
		humanReadablePane.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
		humanReadablePane.addHyperlinkListener(this.hLinkListener);
		humanReadablePane.setFont(HEADING_FONT);

		JPanel progressPanel = new JPanel(new GridBagLayout());
		progressPanel.setBackground(Color.WHITE);
		// The loading label sits in column 0 with a 20-pixel right gap; the progress bar in column
		// 1 takes the spare width and is pushed down 3 pixels.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 1.0D,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0);

		loadingLabel.setFont(HEADING_FONT);
		progressPanel.add(loadingLabel, gbc);

		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.insets.top = 3;
		progressPanel.add(progress, gbc);

		// Single-column rows; the 20-pixel bottom gap applies only under the title and is reset to
		// 0 for later rows.
		gbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(0, 0, 20, 10), 0, 0);
		String url = ApplicationIntegration.getEnvironmentUrl();
		Map att = HEADING_FONT.getAttributes();
		// Underlines the title so it reads as a link, matching the hand cursor and URL tooltip set
		// next.
		att.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		sscLabel.setFont(HEADING_FONT.deriveFont(att));
		sscLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		sscLabel.addMouseListener(new HyperLinkMouseAdapter(url));
		sscLabel.setToolTipText(url);
		this.marketPlacePanel.add(sscLabel, gbc);

		gbc.gridy++;
		gbc.insets.bottom = 0;
		availableExtensionsLabel.setFont(HEADING_FONT);
		this.marketPlacePanel.add(availableExtensionsLabel, gbc);

		gbc.gridy++;
		this.marketPlacePanel.add(this.extensionPanel, gbc);

		gbc.gridy++;
		// The filler row takes all extra height, keeping the other rows packed at the top.
		gbc.weighty = 1.0D;

		JPanel fill = new JPanel();
		fill.setBackground(Color.WHITE);
		this.marketPlacePanel.add(fill, gbc);

		JScrollPane marketScrollPane = new JScrollPane(this.marketPlacePanel);
		Border emptyBorder = BorderFactory.createEmptyBorder(20, 20, 0, 10);
		marketScrollPane.getVerticalScrollBar().setUnitIncrement(10);
		marketScrollPane.setBackground(getBackground());
		JPanel errorPanel = getErrorPanel();
		errorPanel.setBorder(emptyBorder);
		marketScrollPane.setBorder(emptyBorder);
		progressPanel.setBorder(emptyBorder);

		add(marketScrollPane, "MarketPlace");
		add(errorPanel, "Error");
		add(progressPanel, "Progress");
	}

	/**
	 * Builds the error card: the HTML message, then the details toggle button, then a holder for
	 * errorPane that takes the remaining space.
	 */
	private JPanel getErrorPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(Color.WHITE);

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0,
			0);

		gbc.gridy++;
		panel.add(this.humanReadablePane, gbc);

		gbc.gridy++;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(new JButton(this.errorDetailsAction), gbc);

		// Anchoring errorPane at the top-left with no fill lets it keep its preferred size instead
		// of stretching.
		JPanel errorPanel = new JPanel(new GridBagLayout());
		errorPanel.setBackground(Color.WHITE);
		GridBagConstraints errorGbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

		errorPanel.add(this.errorPane, errorGbc);
		gbc.gridy++;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(errorPanel, gbc);

		this.errorPane.setBorder(BorderFactory.createEtchedBorder());

		return panel;
	}

	/**
	 * A null throwable gives the SSCInaccessible text, which is also put in the details pane.
	 * NoRouteToHostException gives NoConnection, JsonProcessingException gives DataFailure, and
	 * anything else gives ErrorOccurred, with the details showing the message, a blank line and
	 * the stack trace.
	 */
	void setErrorText(Throwable throwable)
	{
		String errorText = "MarketPlacePanel.SSCInaccessible";
		String error = plugin.getString(errorText);

		if (throwable != null)
		{
			errorText = "MarketPlacePanel.ErrorOccurred";
			if (throwable instanceof NoRouteToHostException)
				errorText = "MarketPlacePanel.NoConnection";
			else if (throwable instanceof JsonProcessingException)
				errorText = "MarketPlacePanel.DataFailure";
			error = plugin.getString(errorText);

			final StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));
			this.errorPane.setText(throwable.getMessage() + "\n\n" + sw.toString());
		}
		else
		{
			this.errorPane.setText(error);
		}

		String contactSupport = plugin.getString("MarketPlacePanel.ContactSupport");

		this.humanReadablePane.setText("<html><font size=5>" + error + "</font><br/><br>"
			+ contactSupport + "</html>");
		// Hides the details again, so each new error opens collapsed.
		this.errorDetailsAction.initializeErrorUI();
		showLayout("Error");
	}

	/**
	 * Adds without clearing the panel; it relies on refresh having already emptied extensionPanel.
	 */
	private void setNoExtensionsMessage()
	{
		this.extensionPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0);
		this.extensionPanel.add(this.noExtensionsLabel, gbc);
	}

	/**
	 * A null list leaves the panel untouched. An even index moves to the next column, and an odd
	 * one starts a new row. With 5 products the cells are (0,0), (1,0), (0,1), (1,1), (0,2), and
	 * the see-all label goes to row 3.
	 */
	private void setProducts(List<SMPProduct> products, JPanel panel)
	{
		if (products != null)
		{
			panel.removeAll();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 0, 10, 10),
				0, 0);

			for (int i = 0; i < products.size(); i++)
			{
				try
				{
					panel.add(new ProductCard(this, products.get(i)), gbc);
					if ((i % 2) == 0)
					{
						gbc.gridx++;
					}
					else
					{
						gbc.gridy++;
						gbc.gridx = 0;
					}
				}
				catch (Exception e)
				{
					// If a card fails to build, the grid position is not advanced, so the next
					// product takes that cell; the loop goes on and the label is still added.
					e.printStackTrace();
					setErrorText(e);
				}
			}
			gbc.gridx = 0;
			gbc.gridy++;
			panel.add(this.seeAllExtensionsLabel, gbc);
			// Needed so the layout is recomputed after components are added to an already visible
			// panel.
			panel.revalidate();
		}
	}

	/**
	 * The cast holds because the constructor installs a CardLayout.
	 */
	private void showLayout(String name)
	{
		((CardLayout) getLayout()).show(this, name);
	}

	// Orders products by their id
	private static final class SMPProductComparator
		implements Comparator<SMPProduct>
	{
		@Override
		public int compare(SMPProduct o1, SMPProduct o2)
		{
			long x = o1.getId();
			long y = o2.getId();
			// Explicit comparisons avoid the overflow a subtraction cast to int could give on
			// large long ids; ids 3 and 7 give -1.
			return (x < y) ? -1 : ((x == y) ? 0 : 1);
		}
	}

	/**
	 * Switches to the progress card and empties extensionPanel on the calling thread before the
	 * worker starts.
	 */
	void refresh()
	{
		showLayout("Progress");
		this.extensionPanel.removeAll();
		SwingWorker swingWorker = new SwingWorker()
		{
			@Override
			public Object construct()
			{
				ApplicationIntegration smp = Session.getLicensing().getSMPIntegration();

				// When there is no integration, nothing is posted back, so the progress card stays
				// shown.
				if (smp != null)
				{
					try
					{
						final List<SMPProduct> extensions = Session.getLicensing().getProductList();
						removeHiddenFeatures(extensions);

						// A separate list is sorted, so the fetched list itself is never
						// reordered.
						final List<SMPProduct> list = new ArrayList<SMPProduct>();

						// The cards are built on the event thread once the list has loaded.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								// This branch is also taken when filtering removed every product.
								if ((extensions == null) || (extensions.isEmpty()))
								{
									setNoExtensionsMessage();
								}
								else
								{
									list.addAll(extensions);
									Collections.sort(list, new SMPProductComparator());

									setProducts(list, SolutionCenterPanel.this.extensionPanel);
								}
								showLayout("MarketPlace");
							}
						});
					}
					catch (final Throwable e)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								setErrorText(e);
							}
						});
					}
				}
				// The worker's result is not used; all UI updates go through invokeLater.
				return null;
			}
		};
		swingWorker.start();
	}

	/**
	 * Removes matching entries in place through the iterator, so the list passed in must allow
	 * removal; a null or empty list is skipped.
	 */
	private void removeHiddenFeatures(List<SMPProduct> extensions)
	{
		if ((extensions != null) && (!extensions.isEmpty()))
			for (Iterator<SMPProduct> products = extensions.iterator(); products.hasNext();)
			{
				SMPProduct smpProduct = products.next();
				// Products with these ids are not listed
				if ("J61KzOpmwX".equals(smpProduct.getProductId())
					|| "zKGCZG7cZ6".equals(smpProduct.getProductId()))
				{
					products.remove();
				}
			}
	}

	/**
	 * Swaps Name, ShortDescription and SmallIcon between the superclass's enabled and disabled
	 * values; the enabled values mean the details are hidden.
	 */
	private final class ErrorDetailsAction
		extends AbstractToggleAction
	{
		private static final long serialVersionUID = 1L;

		private ErrorDetailsAction()
		{
			super("ErrorDetailsAction", FilePlugin.getInstance().getResources(), 0);
			// we are resetting the values here
			putValue("Name", this.enabledName);
			putValue("ShortDescription", this.enableTooltip);
			putValue("SmallIcon", this.enableIcon);
			setEnabled(true);
			SolutionCenterPanel.this.errorPane.setVisible(false);
		}

		/**
		 * Flips the visibility; when the pane was visible and is now hidden, the enabled values
		 * come back, otherwise the disabled values are set.
		 */
		public void performAction(ActionEvent e)
		{
			boolean isVisible = SolutionCenterPanel.this.errorPane.isVisible();
			SolutionCenterPanel.this.errorPane.setVisible(!isVisible);
			putValue("SmallIcon", isVisible ? this.enableIcon : this.disableIcon);
			putValue("Name", isVisible ? this.enabledName : this.disabledName);
			putValue("ShortDescription", isVisible ? this.enableTooltip : this.disableTooltip);
		}

		public void buttonSelectedStateChanged(boolean isSelected)
		{}

		/**
		 * Uses the current Name as the state: only when it equals disabledName (details shown) are
		 * the pane hidden and the enabled values restored.
		 */
		private void initializeErrorUI()
		{
			if (getValue("Name").equals(this.disabledName))
			{
				SolutionCenterPanel.this.errorPane.setVisible(false);
				putValue("SmallIcon", this.enableIcon);
				putValue("Name", this.enabledName);
				putValue("ShortDescription", this.enableTooltip);
			}
		}
	}
}
