/*
 * Mouse navigation mode that pans the camera with a left-button drag and switches to rotation
 * while the multi-select modifier or Shift is held. A left press picks a pivot point and hands it
 * to RotateAction or to the shared pivot; later drags move the camera by the pixel difference
 * between consecutive drag events. The static pan, zoom and setPivotPoint take the view as an
 * argument; in perspective mode pan and zoom can scale their step by the pivot's distance from the
 * camera, clamped to a fixed range, while orthographic mode scales pan by the ortho scale and
 * zooms by changing that scale.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class PanAction extends NavigationBehaviorAction
{
    private static final long serialVersionUID = 1L;
    
    private final String info;

    static final Cursor PAN_CURSOR;
    
    static
    {
        ImageIcon icon = Icons.getIcon("/icons/3d/pan_cursor_32x32.png");
        // The hotspot (16, 16) is the centre of the 32×32 icon.
        PAN_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(16, 16), "panCursor");
    }
    
    
    PanAction(ThreeDView view, BehaviorActionGroup group)
    {
        super(view, "PanAction", 0, group);
        this.info = Java3dPlugin.getInstance().getResources().getString("PanAction.INFO");
        
        // Key 1 selects this mode, triggered on key release as the third getKeyStroke argument
        // requests.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1, 0, true));
    }
    
    
    @Override
    public void processMouseEvent(MouseEvent event, MouseEvent previousEvent)
    {
        // Movement needs the previous event to be a left-button drag as well, so the first drag
        // after a press, whose predecessor is the press, moves nothing.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && previousEvent.getID() == MouseEvent.MOUSE_DRAGGED &&
            SwingUtilities.isLeftMouseButton(event) && SwingUtilities.isLeftMouseButton(previousEvent))
        {
            // Deltas are previous minus current: dragging right by 5 pixels gives deltaX = -5.
            int deltaX = previousEvent.getX() - event.getX();
            int deltaY = previousEvent.getY() - event.getY();
            
            if (Utils.isMultiSelectEvent(event) || event.isShiftDown())
            {
                setCursor(RotateAction.ROTATE_CURSOR);
                RotateAction.rotate(view, deltaX, deltaY);
            }
            else
            {
                setCursor(PAN_CURSOR);
                // deltaY is negated before panning, flipping the screen's downward y;
                // moveWithDepth is on, so perspective steps scale with the pivot's distance.
                pan(view, deltaX, -deltaY, true);
            }
        }
        else
            if (event.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(event))
            {
                // The pivot is fixed at the press and used by the drags that follow.
                Point3d pivotPoint = this.getBestPivotPoint(event);
                
                if (Utils.isMultiSelectEvent(event) || event.isShiftDown())
                {
                    RotateAction.setPivotPoint(this.view, pivotPoint);
                    RotateAction.visualizePivot(true);
                }
                else
                    setPivotPoint(pivotPoint);
            }
            else
                super.processMouseEvent(event, previousEvent);
    }
    
    
    @Override
    public void performAction(ActionEvent e)
    {
        super.performAction(e);
        Application.getApplication().getStatus().setInfoText(this.info);
        // Clears the Location indicator while this mode is active.
        Application.getApplication().getStatus().updateIndicator("Location", "");
    }

    
    static void pan(ThreeDView view, double deltaX, double deltaY, boolean moveWithDepth)
    {
        Camera camera = view.getCanvasPanel().getCamera();
        
        // In orthographic mode with both deltas zero the else branch runs, where camera.move also
        // gets zero.
        if (camera.isOrthogonalMode() && (deltaX != 0.0 || deltaY != 0.0))
        {
            double zoomAmount = camera.getOrthoScale();
            
			// Example: an ortho scale of 2000 and a 5-pixel step gives 0.001 * 2000 * 5 = 10
			// units.
			deltaX = 0.001 * zoomAmount * deltaX;
			deltaY = 0.001 * zoomAmount * deltaY;
            
            camera.move(deltaX, deltaY, 0.0, false);
        }
        else
        {
            if (moveWithDepth)
            {
                Vector3d cameraPosition = new Vector3d();
                camera.getPosition(cameraPosition);
                


                // Determine the depth of the pivot in relation to where the camera is.
                // But let it have some boundaries.
                double distanceToPivot = GeomUtils.distance(pivotPoint, cameraPosition);
                
                // The distance is clamped into [1E4, 1E6]: a pivot 500 units away counts as 1E4, a
                // factor of 10 per pixel; one at 5E6 counts as 1E6, a factor of 1000.
                distanceToPivot = Math.min(distanceToPivot, 1E6);
                distanceToPivot = Math.max(distanceToPivot, 1E4);
                
                double zoomAmount = 0.001 * distanceToPivot;
                
                deltaX = zoomAmount * deltaX;
                deltaY = zoomAmount * deltaY;
            }
            
            camera.move(deltaX, deltaY, 0.0, false);
        }
    }
    
    
    static void zoom(ThreeDView view, double delta, boolean moveWithDepth)
    {
        Camera camera = view.getCanvasPanel().getCamera();
        
        if (camera.isOrthogonalMode() && delta != 0.0)
        {
            // Each nonzero step changes the scale by a fixed 8% whatever the magnitude: a negative
            // delta multiplies it by 0.92, a positive one by 1.08.
            double factor = delta < 0.0 ? 0.92 : 1.08;
            camera.setOrthoScale(factor * camera.getOrthoScale());
            
            // Called after changing the scale, as the orthographic branch makes no move call.
            camera.cameraChanged();
        }
        else
        {
            if (moveWithDepth)
            {
                Vector3d cameraPosition = new Vector3d();
                camera.getPosition(cameraPosition);
                

                // Determine the depth of the pivot in relation to where the camera is.
                // But let it have some boundaries.
                double distanceToPivot = GeomUtils.distance(pivotPoint, cameraPosition);
                
                // Same clamp as in pan; here the scaled delta becomes a move along the camera's z
                // axis.
                distanceToPivot = Math.min(distanceToPivot, 1E6);
                distanceToPivot = Math.max(distanceToPivot, 1E4);
                
                double zoomAmount = 0.001 * distanceToPivot;
                
                delta = zoomAmount * delta;
            }
            
            camera.move(0.0, 0.0, delta, false);
        }
    }
    
    
    /**
     * Sets the shared pivot to the centre of the scene location nearest the camera, or to a point
     * 10000 units along the camera direction.
     */
    static void setPivotPoint(ThreeDView view, boolean roundToClosestLocation)
    {
        Point3d cameraPosition = new Point3d();
        view.getCanvasPanel().getCamera().getPosition(cameraPosition);
        
        if (roundToClosestLocation)
        {
            SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
            ModelLocation closest = sceneModel.getClosestLocation(cameraPosition);
            
            // With no closest location found, the pivot keeps its previous value.
            if (closest != null)
                closest.getCenter(pivotPoint);
        }
        else
        {
            Vector3d centerPointTranslation = new Vector3d();
            view.getCanvasPanel().getCamera().getDirection(centerPointTranslation);
            // cameraPosition is reused as the result: camera position plus the direction scaled by
            // 10000.
            centerPointTranslation.scale(10000.0);
            cameraPosition.add(centerPointTranslation);
        
            pivotPoint.set(cameraPosition);
        }
    }
}
