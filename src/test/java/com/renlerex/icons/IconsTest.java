package com.renlerex.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * An icon is loaded from its class path and is null where there is no image.
 */
public class IconsTest
{
    @Test
    public void iconIsLoadedFromTheClassPath()
    {
        ImageIcon icon = Icons.getIcon("/com/renlerex/icons/test_2x3.png");
        assertEquals(2, icon.getIconWidth());
        assertEquals(3, icon.getIconHeight());
        assertNull(Icons.getIcon("/icons/no/such_16x16.png"));
    }
}
