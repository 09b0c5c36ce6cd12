package com.renlerex.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the application icons from the class path.
 */
public final class Icons
{
    private Icons()
    {
    }

    /**
     * @param path Class path of the image, e.g. "/icons/file/open_16x16.png"
     * @return The icon, or null if there is no image at the path
     */
    public static ImageIcon getIcon(String path)
    {
        URL url = Icons.class.getResource(path);
        return url != null ? new ImageIcon(url) : null;
    }
}
