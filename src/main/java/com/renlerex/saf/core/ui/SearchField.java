package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * A special {@link JTextField} to search for data.
 */
public class SearchField
    extends JPanel
{
    /**
     * The text field, button and icon are created once in the constructor and never replaced.
     */
    private static final long serialVersionUID = 1L;

    private final JTextField   searchField;
    private final JButton      searchButton;
    private final ImageIcon    searchIcon;

    private String  placeholder;
    private boolean showPlaceholder = true;
    private boolean failed = false;

    private Action searchButtonAction;
    private boolean paintBorder = true;
    private int horizontalOffset = 0;

    public SearchField()
    {
        this( null );
    }

    /**
     * Creates the swing components necessary.
     *
     * @param placeholder the text shown in gray when text field is empty to visably inform user
     */
    public SearchField( String placeholder )
    {
        // BorderLayout lets the text field take all spare width in CENTER, with the icon button at
        // its natural size in EAST.
        super( new BorderLayout() );

        this.placeholder = placeholder;
        // Not opaque, so Swing does not clear the area and the rounded white background drawn in
        // paintComponent shows through.
        setOpaque( false );

        searchField = new JTextField();
        searchField.setOpaque( false );
        // Left inset of half the view padding, e.g. 7 px at the default padding of 14.
        // paintComponent reads this inset to place the placeholder where typed text starts.
        searchField.setBorder( BorderFactory.createEmptyBorder( 0, Theme.getViewPadding() / 2, 0, 0 ) );
        // This 300 px minimum applies to the inner field only; getMinimumSize below reports 0 x 0
        // for the panel.
        searchField.setMinimumSize( new Dimension( 300, searchField.getMinimumSize().height ) );
        searchField.addFocusListener( new SFieldFocusListener() );
        // The painted rounded rectangle sits inside these insets. At padding 14 they are top 7,
        // left 14, bottom 7, right 7.
        setBorder( BorderFactory.createEmptyBorder( Theme.getViewPadding() / 2, Theme.getViewPadding(), Theme
            .getViewPadding() / 2, Theme.getViewPadding() / 2 ) );

        searchButton = new JButton();
        searchButton.setOpaque( false );
        searchButton.setFocusPainted( false );
        searchButton.setBorderPainted( false );
        searchButton.setContentAreaFilled( false );
        // 18 x 18 leaves a small margin around the 16 x 16 search icon.
        searchButton.setPreferredSize( new Dimension( 18, 18 ) );
        searchIcon = Icons.getIcon( "/icons/application/search_16x16.png" );
        searchButton.setIcon( searchIcon );
        // searchButtonAction is read at click time, so setButtonAction can be called later. While
        // it is null, a click does nothing.
        searchButton.addActionListener( new ActionListener()
        {            
            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( searchButtonAction != null )
                {
                    searchButtonAction.actionPerformed( e );
                }
            }
        } );
        
        

        add( searchField, BorderLayout.CENTER );
        add( searchButton, BorderLayout.EAST );
    }

    /**
     * Similar to the JTextField method
     *
     * @param columns the number of columns to use to calculate the preferred width
     */
    public void setColumns( int columns )
    {
        searchField.setColumns( columns );
    }

    /**
     * Assigns an Action to the searchField's text field.
     *
     * @param a the Action to be assigned to the searchField's text field
     */
    public void setAction( Action a )
    {
        // The Action goes to the inner text field, which fires it when Enter is pressed there.
        searchField.setAction( a );
    }

    /**
     * Returns the text as String
     *
     * @return the text contained in the text field
     */
    public String getText()
    {
        return searchField.getText();
    }

    /**
     * Add Enter Listener
     *
     * @param actionListener
     */
    public void addActionListener( ActionListener actionListener )
    {
        searchField.addActionListener( actionListener );
    }

    /**
     * Add Key Listener
     *
     * @param keyListener
     */    
    @Override
    public void addKeyListener( KeyListener keyListener )
    {
        // Key events reach the focused inner text field, not this panel, so listeners are attached
        // there instead.
        searchField.addKeyListener( keyListener );
    }
    
    /**
     * Add Document Listener
     *
     * @param documentListener
     */
    public void addDocumentListener( DocumentListener documentListener )
    {
        searchField.getDocument().addDocumentListener( documentListener );
    }

    /**
     * Adds custom action for the search icon/button
     *
     * @param a action which handles listener
     */
    public void setButtonAction( Action a )
    {
        searchButtonAction = a;
    }

    /**
     * Set if search field border shows as red
     *
     * @param failed
     */
    public void setFailed( boolean failed )
    {
        // Only paintComponent reads this flag, and only when paintBorder is true.
        this.failed = failed;
        repaint();
    }

    /**
     * @return true if search fails, false otherwise
     */
    public boolean isFailed()
    {
        return failed;
    }

    /**
     * set show placeholder
     * @param show
     */
    public void setShowPlaceholder( boolean show )
    {
        showPlaceholder = show;
        repaint();
    }

    /**
     * @return boolean showPlaceholder
     */
    public boolean showPlaceHolder()
    {
        return showPlaceholder;
    }

    /**
     * @return placeholder
     */
    public String getPlaceHolder()
    {
        return placeholder;
    }

    /**
     * Sets the gray text location Eg. Search Tool...
     *
     * @param placeholder
     */
    public void setPlaceholder( String placeholder )
    {
        this.placeholder = placeholder;
        repaint();
    }

    /**
     * is search field empty
     * @return true if empty, false otherwise
     */
    public boolean isFieldEmpty()
    {
        // check whether text field is empty with space(s) or really empty
        if( searchField.getText().trim().isEmpty() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return the horizontal offset of this search field
     */
    public int getHorizontalOffset()
    {
        return horizontalOffset;
    }

    /**
     * Sets the horizontal offset to the new one.
     *
     * @param horizontalOffset
     */
    public void setHorizontalOffset( int horizontalOffset )
    {
        this.horizontalOffset = horizontalOffset;
    }

    /**
     * set paint border
     *
     * @param paintBorder
     */
    public void setPaintBorder( boolean paintBorder )
    {
        this.paintBorder = paintBorder;
    }

    /**
     * Over ride minimum size
     */
    @Override
    public Dimension getMinimumSize()
    {
        // Reports 0 x 0 so containers can shrink the panel below the inner field's 300 px minimum.
        return new Dimension( 0, 0 );
    }

    /**
     * focus listener that will update placeholder
     */
    public final class SFieldFocusListener
        implements FocusListener
    {
        /**
         * Override focus listener
         */
        @Override
        public void focusGained( FocusEvent e )
        {
            // The placeholder is hidden as soon as the field gains focus, even if it is empty.
            setShowPlaceholder( false );
        }

        /**
         * override focus listener lost
         */
        @Override
        public void focusLost( FocusEvent e )
        {
            // On focus loss the placeholder shows again only when the text is empty or blank.
            setShowPlaceholder( isFieldEmpty() );
        }
    }

    @SuppressWarnings( "javadoc" )
    @Override
    protected void paintComponent( Graphics g )
    {

        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        Insets insets = getInsets();
        int h = getHeight();
        int w = getWidth();
        g2.setColor( Colors.white ); // color of background
        // Fill uses the left and top insets for the origin, subtracts the left and right insets from
        // the width and the bottom inset twice from the height. With insets 7/14/7/7 on a 200 x 30
        // panel, the fill is at (14, 7) with size 179 x 16. Corner radius is 8.
        g2.fillRoundRect( insets.left, insets.top, w - insets.left - insets.right, h - insets.bottom * 2, 8, 8 );

        // place holder draw
        if( showPlaceHolder() && ( getPlaceHolder() != null ) )
        {
            Font font = getFont();
            g.setFont( font );
            g.setColor( Color.GRAY );

            int textHeight = getFontMetrics( font ).getHeight();
            // Panel inset plus text field inset, so the placeholder starts where the caret does.
            int horOffset = insets.left + searchField.getInsets().left;

            // The baseline sits 0.3 of the line height below the middle. For h = 30 and a 16 px
            // line: 15 + 4.8, truncated to 19.
            g.drawString( getPlaceHolder(), horOffset, (int)( ( h / 2 ) + ( textHeight * 0.3 ) ) );
        }

        if( paintBorder )
        {
            // get focus and failed for border display if needed
            boolean focus = searchField.hasFocus();
            boolean failed = isFailed();
    
            // draw border
            g.setColor( failed ? Colors.red : focus ? Colors.grey : Theme.VIEW_BORDER_COLOR );
            // The -1 keeps the 1 px outline within the area that was filled.
            g.drawRoundRect( insets.left, insets.top, w - insets.left - insets.right - 1, h - insets.bottom * 2 - 1, 8, 8 );
        }
        // Called last; since the panel is not opaque, this does not paint over the custom drawing.
        super.paintComponent( g );
    }
}
