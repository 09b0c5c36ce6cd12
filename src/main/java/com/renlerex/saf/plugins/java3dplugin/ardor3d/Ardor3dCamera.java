/*
 * Wraps an Ardor3D camera in the plugin's Camera abstraction. Callers move, aim and reconfigure a
 * private Ardor3D camera, and update copies its state into the canvas's rendering camera.
 * Positions pass between global and scene coordinates through the scene model's globalToScene and
 * sceneToGlobal transforms. Screen y values are flipped between the top-left origin of AWT points
 * and the bottom-left origin Ardor3D uses. Moves and look-at calls report through cameraChanged,
 * while the clip and field-of-view setters request a single render.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.framework.DisplaySettings;
import com.ardor3d.math.Ray3;
import com.ardor3d.math.Vector2;
import com.ardor3d.math.Vector3;
import com.ardor3d.math.Vector4;
import com.ardor3d.math.type.ReadOnlyVector3;
import com.ardor3d.renderer.Camera.ProjectionMode;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Point;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

final class Ardor3dCamera
    extends Camera
{
    /**
     * Stays null until setCanvas is called; getAspect then falls back to 1.0, but update reads it
     * directly, so it must be set before update runs.
     */
    private Ardor3dCanvas canvas = null;

    /**
     * Holds all camera state here; writes to its location, and the copy in update, are done while
     * holding its monitor.
     */
    private final com.ardor3d.renderer.Camera camera;

    public Ardor3dCamera(DisplaySettings settings)
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        // The configured field of view is truncated to whole degrees, and setFrustumPerspective
        // receives degrees here.
        double fovY = plugin.fieldOfView.getValue().intValue();
        double near = plugin.frontClipDistance.getValue().doubleValue();
        double far = plugin.backClipDistance.getValue().doubleValue();
        double aspect = 1.0; // Temporary aspect that will be replaced

        camera = new com.ardor3d.renderer.Camera(settings.getWidth(), settings.getHeight());
        camera.setFrustumPerspective(fovY, aspect, near, far);
        camera.setProjectionMode(isOrthogonalMode() ? ProjectionMode.Parallel : ProjectionMode.Perspective);
        // The initial frame sits at the origin and looks down -Z, with +Y up and left along -X.
        Vector3 loc = new Vector3(0.0, 0.0, 0.0);
        Vector3 left = new Vector3(-1, 0, 0);
        Vector3 up = new Vector3(0, 1, 0);
        Vector3 dir = new Vector3(0, 0, -1);
        camera.setFrame(loc, left, up, dir);
    }

    public void setCanvas(Ardor3dCanvas canvas)
    {
        this.canvas = canvas;
    }

    double getAspect()
    {
        // Gives width over height, so an 800x600 canvas yields about 1.333; a zero dimension gives
        // 1.0 instead of dividing by zero.
        if (canvas != null) {
            double w = canvas.getWidth();
            double h = canvas.getHeight();
            return (w == 0 || h == 0) ? 1.0 : w / h;
        }
        return 1.0;
    }

    @Override
    public Point convertScreenCoordinates(Tuple3d p)
    {
        // Works on a copy, because the transform changes the point in place and the caller's tuple
        // must stay untouched.
        Point3d tmp = new Point3d(p);
        Java3dPlugin.getInstance().getSceneModel().getGlobalToScene().transform(tmp);

        Vector3 screen = new Vector3();
        // Ardor3D measures screen y from the bottom, so the result is flipped and rounded by
        // adding 0.5 before truncating; with height 600 and screen y 100.2, the return y is (int)
        // 500.3 = 500.
        camera.getScreenCoordinates(new Vector3(tmp.x, tmp.y, tmp.z), screen);

        // Convert locations based on a bottom location origin to a top based location.
        return new Point((int) (screen.getX() + 0.5), (int) (camera.getHeight() - screen.getY() + 0.5));
    }

    @Override
    public void convertScreenCoordinates(int x, int y, Point3d result)
    {
        // Orthographic mode uses its own linear mapping; perspective mode unprojects the pixel at
        // depth 0.0.
        if (isOrthogonalMode()) {
            Vector3 tmp = getOrthoWorldCoordinates(x, y);
            result.set(tmp.getX(), tmp.getY(), tmp.getZ());

        }
        else {
            // Flips to a bottom-based y, so y 10 on a 600-pixel-high camera becomes 590.
            y = camera.getHeight() - y;
            Vector3 tmp = camera.getWorldCoordinates(new Vector2(x, y), 0.0);
            result.set(tmp.getX(), tmp.getY(), tmp.getZ());
        }

        // Converts the scene-space point to global coordinates for the caller.
        Java3dPlugin.getInstance().getSceneModel().getSceneToGlobal().transform(result);
    }

    @Override
    public void getPosition(Tuple3d position)
    {
        // Reading the location and reusing the shared tmpPoint happen under the same lock that the
        // location setters take.
        synchronized (camera) {
            ReadOnlyVector3 v = camera.getLocation();
            tmpPoint.set(v.getX(), v.getY(), v.getZ());
            Transform3D sceneToGlobal = Java3dPlugin.getInstance().getSceneModel().getSceneToGlobal();
            sceneToGlobal.transform(tmpPoint);
            position.set(tmpPoint);
        }
    }

    public void getViewSpacePosition(Tuple3d position)
    {
        ReadOnlyVector3 v = camera.getLocation();
        // The w of 1.0 lets the model-view translation apply to a point, while
        // getViewSpaceDirection uses 0.0 so a direction is only rotated.
        Vector4 tmp = new Vector4(v.getX(), v.getY(), v.getZ(), 1.0);
        camera.getModelViewMatrix().applyPre(tmp, tmp);
        position.set(tmp.getX(), tmp.getY(), tmp.getZ());
    }

    public void getViewSpaceDirection(Tuple3d direction)
    {
        ReadOnlyVector3 v = camera.getDirection();
        Vector4 tmp = new Vector4(v.getX(), v.getY(), v.getZ(), 0.0);
        camera.getModelViewMatrix().applyPre(tmp, tmp);
        direction.set(tmp.getX(), tmp.getY(), tmp.getZ());
    }

    @Override
    public void getDirection(Tuple3d direction)
    {
        // Returns the scene-space direction as is, with no sceneToGlobal transform, unlike
        // getPosition.
        ReadOnlyVector3 v = camera.getDirection();
        direction.set(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public void getUpVector(Tuple3d upVector)
    {
        ReadOnlyVector3 v = camera.getUp();
        upVector.set(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public void getLeftVector(Tuple3d leftVector)
    {
        ReadOnlyVector3 v = camera.getLeft();
        leftVector.set(v.getX(), v.getY(), v.getZ());
    }

    @Override
    public void move(double mx, double my, double mz, boolean keepZLevel)
    {
        // A zero move returns early, so no cameraChanged is fired. Non-finite amounts are ignored
        // so the location never becomes NaN or infinite.
        if (mx == 0.0 && my == 0.0 && mz == 0.0) {
            return;
        }

        if (Double.isNaN(mx) || Double.isInfinite(mx) ||
            Double.isNaN(my) || Double.isInfinite(my) ||
            Double.isNaN(mz) || Double.isInfinite(mz)) {
            return;
        }
        ReadOnlyVector3 dir = camera.getDirection();
        ReadOnlyVector3 up = camera.getUp();
        ReadOnlyVector3 left = camera.getLeft();

        Vector3 pos = new Vector3(camera.getLocation());
        double oldZ = pos.getZ();

        //
        // Scale the vectors by the desired amount and add the result to position. Since the result
        // is stored in pos, the dir, up and left vectors are not changed.
        //
        up.scaleAdd(my, pos, pos);
        // scaleAdd stores vector*scale + pos into pos. The left offset is negated, so a positive
        // mx moves right. With the initial frame, mx = 2 adds (2, 0, 0). A positive mz moves
        // against the view direction.
        left.scaleAdd(-mx, pos, pos);
        dir.scaleAdd(-mz, pos, pos);

        // If needed, restore Z value.
        if (keepZLevel) {
            // Keeps the scene Z height, so moving along a tilted view direction stays in a
            // horizontal plane.
            pos.setZ(oldZ);
        }

        synchronized (camera) {
            camera.setLocation(pos);
        }

        cameraChanged();
    }

    @Override
    public void movePosition(Vector3d translation)
    {
        // The translation is in global coordinates. The global position is read, offset, and
        // converted back to scene space before it is stored.
        if (translation.x != 0.0 || translation.y != 0.0 || translation.z != 0.0) {
            Point3d pos = new Point3d();
            getPosition(pos);
            pos.add(translation);
            Transform3D globalToScene = Java3dPlugin.getInstance().getSceneModel().getGlobalToScene();
            globalToScene.transform(pos);
            synchronized (camera) {
                camera.setLocation(pos.x, pos.y, pos.z);
            }
            cameraChanged();
        }
    }

    @Override
    protected void lookAt(Point3d eye, Point3d center, Vector3d up)
    {
        // Copy the parameters because the points will be changed by transforming them.
        eye = new Point3d(eye);
        center = new Point3d(center);

        Transform3D globalToScene = Java3dPlugin.getInstance().getSceneModel().getGlobalToScene();

        globalToScene.transform(eye);
        globalToScene.transform(center);

        // The up vector goes to lookAt without the globalToScene transform.
        Vector3 worldUpVector = new Vector3(up.x, up.y, up.z);

        synchronized (camera) {
            camera.setLocation(eye.x, eye.y, eye.z);
            camera.lookAt(center.x, center.y, center.z, worldUpVector);
        }
        cameraChanged();
    }

    Ray3 getPickRay(int x, int y)
    {
        Ray3 pickRay;
        try {
            if (isOrthogonalMode()) {
                Vector3 tmp = getOrthoWorldCoordinates(x, y);

                ReadOnlyVector3 dir = camera.getDirection();

                // Move the origin back along the view direction, outside the universe.
                double t = -2.0 * getUniverseRadius();

                // t is negative, so with a universe radius of 100 the origin moves 200 units
                // opposite the view direction. The whole universe then lies ahead of the ray.
                tmp.addLocal(t * dir.getX(), t * dir.getY(), t * dir.getZ());
                pickRay = new Ray3(tmp, dir);
            }
            else {
                // Flips y to Ardor3D's bottom-based screen coordinates before unprojecting.
                Vector2 screenPosition = new Vector2(x, camera.getHeight() - y);
                pickRay = camera.getPickRay(screenPosition, false, null);
            }
        }
        catch (Exception e) {
            // Use a fallback in case the unprojection above fails
            pickRay = new Ray3(camera.getLocation(), camera.getDirection());
        }
        // If unprojection threw, the ray simply runs from the camera location along the view
        // direction.
        return pickRay;
    }

    private Vector3 getOrthoWorldCoordinates(int x, int y)
    {
        // Maps the pixel into the range -0.5 to 0.5 of the frustum size. With width 800, x = 600
        // and a frustum 20 wide, viewX = 0.25 * 20 = 5. That places the point 5 units to the right
        // of the camera location. y is taken from the top, so larger y moves the point down along
        // -up.
        double viewX = (double) x / camera.getWidth() - 0.5;
        double viewY = (double) y / camera.getHeight() - 0.5;
        viewX *= (camera.getFrustumRight() - camera.getFrustumLeft());
        viewY *= (camera.getFrustumTop() - camera.getFrustumBottom());

        Vector3 position = new Vector3(camera.getLocation());
        camera.getLeft().scaleAdd(-viewX, position, position);
        camera.getUp().scaleAdd(-viewY, position, position);

        return position;
    }

    @Override
    public void getPickDirection(Tuple3d direction, int x, int y)
    {
        Ray3 pickRay = getPickRay(x, y);
        ReadOnlyVector3 dir = pickRay.getDirection();
        direction.set(dir.getX(), dir.getY(), dir.getZ());
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void setOrthogonalMode(boolean isOrthogonal)
    {
        // Returning to perspective rebuilds the frustum from plugin settings and the current
        // aspect; orthographic bounds are set in update instead.
        if (!isOrthogonal) {
            Java3dPlugin plugin = Java3dPlugin.getInstance();
            double fovY = plugin.fieldOfView.getValue().intValue();
            double near = plugin.frontClipDistance.getValue().doubleValue();
            double far = plugin.backClipDistance.getValue().doubleValue();
            double aspect = getAspect();
            camera.setFrustumPerspective(fovY, aspect, near, far);
        }
        super.setOrthogonalMode(isOrthogonal);
    }

    @Override
    public void setFrontClipDistance(double distance)
    {
        // Changes only the near plane and then asks the canvas panel for a single redraw;
        // setBackClipDistance does the same for the far plane.
        camera.setFrustumNear(distance);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void setBackClipDistance(double distance)
    {
        camera.setFrustumFar(distance);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    @Override
    public void setFieldOfView(double radians)
    {
        // Converts to degrees, the unit setFrustumPerspective takes here, and keeps the current
        // clip planes.
        double fovY = Math.toDegrees(radians);
        double near = camera.getFrustumNear();
        double far = camera.getFrustumFar();
        double aspect = getAspect();

        camera.setFrustumPerspective(fovY, aspect, near, far);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    public void update(int w, int h)
    {
        // Does nothing until the canvas has a rendering camera.
        com.ardor3d.renderer.Camera realCamera = canvas.getCamera();
        if (realCamera != null) {
            synchronized (camera) {
                if (camera.getWidth() != w || camera.getHeight() != h) {
                    camera.resize(w, h);
                }
                // Uses the passed size rather than getAspect, with 1.0 for a zero dimension.
                double aspect = (w == 0 || h == 0) ? 1.0 : (double) w / h;
                // Reset the camera frustum parameters.
                if (isOrthogonalMode()) {
                    // Near and far are both set from the back clip distance, negated for near.
                    // Half width is aspect times the ortho scale: w = 800, h = 400 and scale 10
                    // give ±20 horizontally and ±10 vertically.
                    double nearFar = Java3dPlugin.getInstance().backClipDistance.getValue().doubleValue();
                    double leftRight = aspect * getOrthoScale();
                    double topBottom = getOrthoScale();
                    camera.setProjectionMode(ProjectionMode.Parallel);
                    camera.setFrustum(-nearFar, nearFar, -leftRight, leftRight, topBottom, -topBottom);
                }
                else {
                    // Perspective mode keeps the current field of view and clip planes, so only
                    // the aspect changes.
                    double fovY = camera.getFovY();
                    double near = camera.getFrustumNear();
                    double far = camera.getFrustumFar();
                    camera.setProjectionMode(ProjectionMode.Perspective);
                    camera.setFrustumPerspective(fovY, aspect, near, far);
                }

                // Copies the updated private camera into the canvas's rendering camera while still
                // holding the lock.
                realCamera.set(camera);
            }
        }
    }
}
