/*
 * Builds a Java3D viewing branch (a ViewPlatform under a writable TransformGroup inside a compiled
 * BranchGroup) bound to one canvas and exposes it as the plugin camera. The `transform` field
 * holds the camera pose in scene coordinates; move, movePosition and lookAt change it, write it
 * into viewTransformGroup and then call cameraChanged. The query methods read the group's
 * transform back into temporaries and convert between the global frame and the scene frame with
 * the scene model's globalToScene and sceneToGlobal transforms. Screen conversions chain those
 * with the canvas's image-plate transforms and pixel mapping. The canvas panel attaches
 * getBranchGroup() to the scene locale.
 */
package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.Point;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.PhysicalBody;
import javax.media.j3d.PhysicalEnvironment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.ViewPlatform;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The java3d implementation of the {@link com.renlerex.saf.plugins.java3dplugin.Camera} class.
 */
final class Java3dCamera
extends Camera
{
	/**
	 * Infinite bounds for the view platform.
	 */
	private static final BoundingBox INFINITE_BOUNDS =
		new BoundingBox(
			new Point3d(
				Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY,
				Double.NEGATIVE_INFINITY),
			new Point3d(
				Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY,
				Double.POSITIVE_INFINITY));

	/**
	 * Canvas used for screen conversions and pick rays. addCanvas replaces it, and destroy
	 * detaches it from the view.
	 */
	private Canvas3D canvas;

	/** The camera transformation group. */
	private final TransformGroup viewTransformGroup;
	/**
	 * Current camera pose in scene coordinates, kept equal to viewTransformGroup's transform. move
	 * multiplies onto it, so it must always be current.
	 */
	private final Transform3D transform = new Transform3D();
	
	private final View view = new View();
	private final BranchGroup branchGroup = new BranchGroup();

	/**
	 * Create a new instance.
	 */
	public Java3dCamera(final Java3dCanvas canvas)
	{
		this.canvas = canvas;
		
		// Infinite activation bounds keep the platform active wherever the camera moves.
		ViewPlatform viewPlatform = new ViewPlatform();
		viewPlatform.setBounds(INFINITE_BOUNDS);
		
		// Clip distances are measured from the physical eye position.
		view.setBackClipPolicy(View.PHYSICAL_EYE);
		view.setFrontClipPolicy(View.PHYSICAL_EYE);
		view.setTransparencySortingPolicy(View.TRANSPARENCY_SORT_NONE);
		
		view.attachViewPlatform(viewPlatform);
		view.addCanvas3D(canvas);
		view.setPhysicalBody(new PhysicalBody());
		view.setPhysicalEnvironment(new PhysicalEnvironment());
		// Clip distances and field of view come from plugin settings. The field of view is stored
		// as whole degrees, so 45 becomes about 0.785 radians.
		view.setBackClipDistance(Java3dPlugin.getInstance().backClipDistance.getValue().doubleValue());
		view.setFrontClipDistance(Java3dPlugin.getInstance().frontClipDistance.getValue().doubleValue());
		view.setFieldOfView(Math.toRadians(Java3dPlugin.getInstance().fieldOfView.getValue().intValue()));
		
		// Keeps only the rotation of the nominal viewing transform. The translation is zeroed, so
		// the camera starts at the scene origin.
		ViewingPlatform vp = new ViewingPlatform();
		vp.setNominalViewingTransform();
		vp.getViewPlatformTransform().getTransform(transform);
		
		transform.setTranslation(new Vector3d());
		
		viewTransformGroup = new TransformGroup(transform);
		
		// Capability bits must be set before the group is compiled and goes live. Without them,
		// the later setTransform and getTransform calls would fail.
		viewTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		viewTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		viewTransformGroup.setCapability(Node.ALLOW_BOUNDS_WRITE);
		viewTransformGroup.setCapability(Group.ALLOW_CHILDREN_READ);

		viewTransformGroup.addChild(viewPlatform);

		branchGroup.addChild(viewTransformGroup);
		// The branch is compiled before the panel adds it to the locale. The view and its behavior
		// scheduler then start at once.
		branchGroup.compile();
		view.startBehaviorScheduler();
		view.startView();
	}
	
	/** {@inheritDoc} */
	public boolean isOrthogonalMode() {
		// The view is always perspective.
		return false;
	}

	/**
	 * Return the viewing branch group.
	 * 
	 * @return the branch group
	 */
	public BranchGroup getBranchGroup() {
		return branchGroup;
	}

	/**
	 * Remove the canvas from the view.
	 * 
	 * @param c the canvas to remove
	 */
	public void removeCanvas3D(final Canvas3D c) {
		view.removeCanvas3D(c);
	}

	/**
	 * Callers remove the old canvas with removeCanvas3D first. From then on, conversions use this
	 * canvas.
	 */
	public void addCanvas(Canvas3D c) {
		view.addCanvas3D(c);
		this.canvas = c;
	}

	/** Temporary storage. */
	private final Transform3D tmpTransform = new Transform3D();

	/** {@inheritDoc} */
	public Point convertScreenCoordinates(Tuple3d globalPoint) {
		// Maps global to scene, then virtual world to image plate, then to pixels. Adding 0.5
		// before the cast rounds positive values to the nearest pixel: 10.6 becomes 11 and 10.4
		// becomes 10.
		final Point3d tmp = new Point3d(globalPoint);
		Java3dPlugin.getInstance().getSceneModel().getGlobalToScene().transform(tmp);
		Transform3D transform = new Transform3D();
		canvas.getVworldToImagePlate(transform);
		transform.transform(tmp);
		final Point2d screen = new Point2d();
		canvas.getPixelLocationFromImagePlate(tmp, screen);
		return new Point((int) (screen.getX() + 0.5), (int) (screen.getY() + 0.5));
	}

	/** {@inheritDoc} */
	public void convertScreenCoordinates(final int x, final int y, final Point3d outGlobalPoint) {
		// Reverses the pipeline above, from pixel to image-plate point, then to virtual world,
		// then to global. The result lies on the image plate, not on scene geometry.
		canvas.getPixelLocationInImagePlate(x, y, outGlobalPoint);
		Transform3D transform = new Transform3D();
		canvas.getImagePlateToVworld(transform);
		transform.transform(outGlobalPoint);
		Java3dPlugin.getInstance().getSceneModel().getSceneToGlobal().transform(outGlobalPoint);
	}

	/** {@inheritDoc} */
	public void getPosition(final Tuple3d position) {
		// The translation of the group transform is the eye position in the scene. It is mapped to
		// global coordinates before it is returned.
		viewTransformGroup.getTransform(tmpTransform);
		tmpTransform.get(tmpVector);
		tmpPoint.set(tmpVector);
		final Transform3D sceneToGlobal = Java3dPlugin.getInstance().getSceneModel().getSceneToGlobal();
		sceneToGlobal.transform(tmpPoint);
		position.set(tmpPoint);
	}

	/** {@inheritDoc} */
	public void getDirection(final Tuple3d direction) {
		// Java3D views look down local -Z. Transforming a vector applies only the rotation, so the
		// result is a direction, not a point.
		viewTransformGroup.getTransform(tmpTransform);
		tmpVector.set(0.0, 0.0, -1.0);
		tmpTransform.transform(tmpVector);
		direction.set(tmpVector);
	}

	/** {@inheritDoc} */
	public void getUpVector(final Tuple3d upVector) {
		viewTransformGroup.getTransform(tmpTransform);
		tmpVector.set(0.0, 1.0, 0.0);
		tmpTransform.transform(tmpVector);
		upVector.set(tmpVector);
	}

	/** {@inheritDoc} */
	public void getLeftVector(final Tuple3d leftVector) {
		viewTransformGroup.getTransform(tmpTransform);
		tmpVector.set(-1.0, 0.0, 0.0);
		tmpTransform.transform(tmpVector);
		leftVector.set(tmpVector);
	}
	
	/** {@inheritDoc} */
	public void getPickDirection(final Tuple3d direction, final int x, final int y) {
		// Both the eye and the pixel are taken to virtual-world space. direction is set to eye
		// minus pixel, normalized, then negated, which gives the unit ray from the eye through
		// pixel (x, y).
		canvas.getImagePlateToVworld(tmpTransform); 
		final Point3d point = new Point3d(); 
		canvas.getCenterEyeInImagePlate(point); 
		tmpTransform.transform(point);  
		direction.set(point); 
		canvas.getPixelLocationInImagePlate(x, y, point); 
		tmpTransform.transform(point);
		direction.sub(point);
		GeomUtils.normalize(direction);
		direction.negate();
	}

	/** {@inheritDoc} */
	public void move(final double mx, final double my, final double mz, final boolean keepZLevel) {
		// A zero move skips the transform update and the cameraChanged notification.
		if (mx == 0.0 && my == 0.0 && mz == 0.0) {
			// Don't waste time.
			return;
		}

		// Avoid infinite translation
		if (Double.isNaN(mx) || Double.isInfinite(mx) || 
			Double.isNaN(my) || Double.isInfinite(my) || 
			Double.isNaN(mz) || Double.isInfinite(mz))
		{
			return;
		}
		
		// Post-multiplying by the translation moves the camera along its own axes, so mz moves it
		// along the viewing axis.
		final Vector3d translation = new Vector3d(mx, my, mz);
		Transform3D tmp = new Transform3D();
		tmp.setTranslation(translation);
		// With keepZLevel, the old scene z is restored after the move. A camera at z = 5 that is
		// tilted down keeps z = 5 while moving forward.
		if (keepZLevel)
		{
			// Keep the camera Z level static.
			transform.get(translation);
			final double oldLevel = translation.z;
			transform.mul(tmp);
			transform.get(translation);
			translation.z = oldLevel;
			transform.setTranslation(translation);
		}
		else
		{
			transform.mul(tmp);
		}
		
		// The new pose becomes visible only once it is written into the group, and listeners learn
		// of it through cameraChanged.
		viewTransformGroup.setTransform(transform);
		
		cameraChanged();
	}

	@Override
	public void movePosition(Vector3d translation)
	{
		// Unlike move, the translation here is in the global frame. The new global position is
		// mapped back to scene coordinates, and only the translation part of `transform` is
		// replaced, so the rotation is kept.
		if (translation.x == 0.0 && translation.y == 0.0 && translation.z == 0.0) {
			// Don't waste time.
			return;
		}

		Point3d pos = new Point3d();
		getPosition(pos);
		pos.add(translation);
		Transform3D globalToScene = Java3dPlugin.getInstance().getSceneModel().getGlobalToScene();
		globalToScene.transform(pos);
		transform.setTranslation(new Vector3d(pos));
		viewTransformGroup.setTransform(transform);
		cameraChanged();
	}
	
	@Override
	protected void lookAt(Point3d eye, Point3d center, Vector3d up)
	{
		// Set the result in the View transform group.
		// NOTE: What Java3D calls an "eye" is actually the inverse of the transform.
		eye = new Point3d(eye);
		// Copying keeps the caller's points unchanged. Transform3D.lookAt builds the world-to-eye
		// matrix, and inverting it gives the eye-to-world placement that the view platform group
		// needs.
		center = new Point3d(center);
		Transform3D globalToScene = Java3dPlugin.getInstance().getSceneModel().getGlobalToScene();
		globalToScene.transform(eye);
		globalToScene.transform(center);
		transform.lookAt(eye, center, up);
		transform.invert();
		viewTransformGroup.setTransform(transform);

		cameraChanged();
	}
	
	/**
	 * @see com.renlerex.saf.plugins.java3dplugin.Camera#destroy()
	 */
	@Override
	public void destroy() {
		// The canvas is detached from the view before the base class tears down.
		view.removeCanvas3D(canvas);
		super.destroy();
	}
	
	@Override
	public void setFrontClipDistance(double distance) {
		// These setters change the view directly and do not call cameraChanged.
		view.setFrontClipDistance(distance);
	}

	@Override
	public void setBackClipDistance(double distance) {
		view.setBackClipDistance(distance);
	}
	
	@Override
	public void setFieldOfView(double radians) {
		view.setFieldOfView(radians);
	}
}
