/*
 * Toggles the 3D camera between orthogonal and perspective projection and keeps the action's icon
 * in step with the mode. The icons are loaded once per class in one of two sizes, depending on
 * whether the theme uses a compact layout. Each run flips the camera's current mode. The update
 * method only swaps the icon, so whoever tracks camera changes has to call it with the new mode.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public final class CameraModeAction
    extends ThreeDViewAction
{
    private static final long serialVersionUID = 1L;

    private static Icon PERSPECTIVE_ICON;
    private static Icon ORTHOGONAL_ICON;

    static {
        // Compact layouts get 16x16 icons and other layouts 32x32.
        if (Theme.isCompactLayout()) {
            PERSPECTIVE_ICON = Icons.getIcon("/icons/3d/perspective_16x16.png");
            ORTHOGONAL_ICON = Icons.getIcon("/icons/3d/orthogonal_16x16.png");
        } else {
            PERSPECTIVE_ICON = Icons.getIcon("/icons/3d/perspective_32x32.png");
            ORTHOGONAL_ICON = Icons.getIcon("/icons/3d/orthogonal_32x32.png");
        }
    }

    protected CameraModeAction(ThreeDView view)
    {
        super(view, "CameraModeAction", 0);
        // Ctrl+Shift+O, taken on key release because the last argument is true.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK, true));
    }

    @Override
    public void performAction(ActionEvent e)
    {
        super.performAction(e);
        Camera camera = view.getCanvasPanel().getCamera();
        // Negating the current mode flips it each time, for example orthogonal becomes
        // perspective.
        camera.setOrthogonalMode(! camera.isOrthogonalMode());
    }

    /**
     * Chooses the icon of the given mode: true shows the orthogonal icon, false the perspective
     * icon.
     */
    public void update(boolean isOrthogonalMode)
    {
        if (isOrthogonalMode) {
            putValue(SMALL_ICON, ORTHOGONAL_ICON);
        } else {
            putValue(SMALL_ICON, PERSPECTIVE_ICON);
        }
    }
}
