/*
 * Keeps the camera state shared by all concrete cameras (orthogonal flag and ortho scale) and
 * turns high-level requests (fit a box or components, orbit a point, zoom, view from a direction,
 * level the view) into a target pose. Subclasses supply the pose primitives such as getPosition,
 * getDirection and lookAt. Each request either calls lookAt at once or hands the pose to a
 * background CameraAnimation thread, which steps toward it and calls lookAt itself. cameraChanged
 * reports moves to the scene model and cancels a running animation unless the animation thread is
 * the caller. destroy must be called to end that thread.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.media.j3d.BoundingSphere;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public abstract class Camera {

	private boolean isOrthogonal = false;
	/**
	 * Ortho scale in world units; setOrthoScale keeps it at or above MINIMUM_ORTHOSCALE.
	 */
	private double orthoScale = 1e4;

	public static final double MINIMUM_ORTHOSCALE = 10.0;
	private static final double ZOOM_DISTANCE_MULTIPLIER = 2.5;
	
	/**
	 * World up direction (+z), used whenever the up vector should be level rather than copied from
	 * the current view.
	 */
	private static final Vector3d UP_VECTOR = new Vector3d(0.0, 0.0, 1.0);
    private static final double ZOOM_DISTANCE_TOLERANCE = 1e6;
	
	protected final Vector3d tmpVector = new Vector3d();
	protected final Point3d tmpPoint = new Point3d();
	/**
	 * The thread starts as soon as the Camera is constructed, so every camera owns a live thread
	 * until destroy closes it.
	 */
	private final CameraAnimation animation = new CameraAnimation();

	public abstract void getPickDirection(Tuple3d direction, int screenX, int screenY);
	public abstract void getPosition(Tuple3d position);
	public abstract void getDirection(Tuple3d direction);
	public abstract void getUpVector(Tuple3d upVector);
	public abstract void getLeftVector(Tuple3d leftVector);
	
	protected abstract void lookAt(Point3d eye, Point3d center, Vector3d dir);
	
	public abstract void move(double dx, double dy, double dz, boolean doTranslate);
	public abstract void movePosition(Vector3d changeInPos);

	public abstract void setFrontClipDistance(double distance);
	
	public abstract void setBackClipDistance(double distance);

	public abstract void setFieldOfView(double fieldOfView);

	public abstract Point convertScreenCoordinates(Tuple3d world);
	
	public abstract void convertScreenCoordinates(int screenX, int screenY, Point3d world);

	/**
	 * If true, the view is rendered using parallel projection.
	 */
	public boolean isOrthogonalMode() {
		return isOrthogonal;
	}

	/** Returns the current orthogonal scale. */
	public double getOrthoScale() {
		return orthoScale;
	}

	/** Sets the orthogonal scale, never below MINIMUM_ORTHOSCALE. */
	public void setOrthoScale(double scale) {
		// The clamp happens after the change test, so asking for 5 stores 10.
		if (orthoScale != scale) {
			orthoScale = Math.max(MINIMUM_ORTHOSCALE, scale);
		}
	}

	/** Turns on and off the orthogonal mode. */
	public void setOrthogonalMode(boolean isOrthogonal) {
		// Only a real change touches the lighting, toolbar and listeners. Orthogonal mode always
		// forces directional light; otherwise the light mode comes from the plugin setting.
		if (this.isOrthogonal != isOrthogonal) {
			this.isOrthogonal = isOrthogonal;
			
			final Java3dPlugin plugin = Java3dPlugin.getInstance();
			Java3dPlugin.LightMode lightMode = plugin.lightMode.getValue();
			if (isOrthogonal) {
				lightMode = Java3dPlugin.LightMode.DirectionalLight;
			}
			plugin.getSceneModel().setDirectionalLight(lightMode);
			plugin.getThreeDView().getThreeDViewToolbar().orthogonalModeUpdated(this.isOrthogonal);
			
			cameraChanged();
		}
	}
	
	/** Informs that camera has been moved */
	public final synchronized void cameraChanged(){
		// Animation steps also end up here through setOrthogonalMode, and they must not cancel
		// themselves, so only calls from other threads stop the animation.
		if(Thread.currentThread() != animation)
			animation.stopAnimation();
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();		
		sm.cameraMoved(this);
		sm.setModified();
	}
	
	public void destroy(){
		try {
			animation.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Turns the camera by pivoting around a point slightly above the camera position.
	 */
	public final void rotate(double mx, double my, double mz) {
	    // Raising the pivot 0.01 above the eye keeps the orbit radius nonzero, so pivotAroundPoint
	    // gets a look-at point distinct from the eye. mx becomes pitch and my becomes yaw.
	    Point3d position = new Point3d();
	    getPosition(position);
	    position.z += 0.01;
	    pivotAroundPoint(my, mx, position);
	}
	
	/**
	 * Aims the camera view to given bounding box
	 * @param lowestPoint Lower left corner of one the bounding box.
	 * @param highestPoint Upper right corner of the bounding box.
	 */
	public final void lookAtBox(Point3d lowestPoint, Point3d highestPoint, Vector3d direction, Vector3d upDirection, boolean doAnimation) {
		// Half the box diagonal; boxes of size 1 or less, and infinite or NaN sizes, fail the test
		// below and leave the camera unchanged.
		double maxLength = lowestPoint.distance(highestPoint) * 0.5;
		if(maxLength > 1.0 && !Double.isInfinite(maxLength)) {
			Point3d center = new Point3d();
			center.interpolate(lowestPoint, highestPoint, 0.5);
			// The distance is at least 2500 and at most the universe radius; for example, a
			// diagonal of 400 gives a half of 200, raised to 1000, then times 2.5 gives 2500.
			maxLength = Math.max(maxLength, 1000.0) * Camera.ZOOM_DISTANCE_MULTIPLIER;
			maxLength = Math.min(maxLength, getUniverseRadius());
			Point3d pt = new Point3d();
			// The eye is placed behind the center along the given view direction, so the direction
			// is expected to point from the eye toward the box.
			pt.scaleAdd(-maxLength, direction, center);
	        setOrthoScale(maxLength * 0.5);
			long animationTime = 500;
			if(doAnimation)
				animation.animate(pt, direction, upDirection, isOrthogonalMode(), maxLength*0.5, animationTime);
			else
	        lookAt(pt, center, upDirection);
		}
	}

	public final void lookAtBox(Point3d lowestPoint, Point3d highestPoint, boolean doAnimation) {
		Vector3d direction = new Vector3d();
		Vector3d upDirection = new Vector3d();
		getDirection(direction);
		getUpVector(upDirection);
		lookAtBox(lowestPoint, highestPoint, direction, upDirection, doAnimation);
	}


	/** Moves the camera focus to point the given model elements. */
	public final void lookAtComponents(Collection<? extends IComponent> models, boolean doAnimation) {
		Vector3d direction = new Vector3d();
		Vector3d upDirection = new Vector3d();
		getDirection(direction);
		getUpVector(upDirection);
		lookAtComponents(models, direction, upDirection, doAnimation);
	}
	
	/** Moves the camera focus to point the given model elements. */
	public final void lookAtComponents(Collection<? extends IComponent> models, Vector3d direction, Vector3d upDirection, boolean doAnimation) {
		// An empty collection, or bounds the scene model cannot compute, leaves the camera
		// unchanged.
		if (!models.isEmpty()) {
			Point3d min = new Point3d();
			Point3d max = new Point3d();
			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			if (sm.getBounds(models, min, max)) {
				lookAtBox(min, max, direction, upDirection, doAnimation);
			}
		}
	}

	public final void lookAtComponent(IComponent component, boolean doAnimation) {
		Point3d min = new Point3d();
		Point3d max = new Point3d();
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		// Keeps the current view direction and up vector and only refits the distance to the
		// component's box.
		if (sm.getBounds(component, min, max)) {
			Vector3d direction = new Vector3d();
			Vector3d upDirection = new Vector3d();
			getDirection(direction);
			getUpVector(upDirection);
			lookAtBox(min, max, direction, upDirection, doAnimation);
		}
	}

	
	public final void zoomToPoint(Point3d zoomPoint, double ratio,
			boolean doPreserveZLevel) {
		Point3d eyePoint = new Point3d();
		Vector3d direction = new Vector3d();
		Vector3d upVector = new Vector3d();
		getPosition(eyePoint);
		getDirection(direction);
		getUpVector(upVector);
		double zlevel = eyePoint.z;
		// The eye moves along the line from zoomPoint to itself: ratio 0.5 with eye (0,0,100) and
		// zoom point (0,0,0) gives (0,0,50). Ratio 1 leaves it in place, and ratios above 1 move
		// it away.
		eyePoint.interpolate(zoomPoint, eyePoint, ratio);
		if(doPreserveZLevel)
			eyePoint.z = zlevel;
		Point3d lookAtPoint = new Point3d();
		lookAtPoint.scaleAdd(10000.0, direction, eyePoint);
        lookAt(eyePoint, lookAtPoint, upVector);
        // Ortho scale shrinks by the same ratio, so parallel and perspective zoom feel alike; it
        // still cannot drop below MINIMUM_ORTHOSCALE.
        setOrthoScale(ratio * orthoScale);
	}

	public final void pivotAroundPoint(double deltaYaw, double deltaPitch, Point3d pivotPoint) {
	    if(deltaPitch == 0.0 && deltaYaw == 0.0)
	        return;
	    // A non-finite pivot would spread NaN into the eye position, so the call is ignored.
	    if(Double.isNaN(pivotPoint.x) || Double.isInfinite(pivotPoint.x) ||
	            Double.isNaN(pivotPoint.y) || Double.isInfinite(pivotPoint.y) ||
	            Double.isNaN(pivotPoint.z) || Double.isInfinite(pivotPoint.z)) {
	        return;
	    }
	    Vector3d direction = new Vector3d();
	    Point3d eyePoint = new Point3d();
	    Vector3d upVector = new Vector3d();
	    Vector3d leftVector = new Vector3d();
        getPosition(eyePoint);
        getDirection(direction);
        getUpVector(upVector);
        // Rebuilding the frame from yaw and pitch drops any roll, so the up vector always stays in
        // the vertical plane of the view.
        double yaw = CameraUtils.getYaw(direction, upVector);
        double pitch = CameraUtils.getPitch(direction);
        Vector3d pivotToEyePoint = new Vector3d();
		pivotToEyePoint.sub(eyePoint, pivotPoint);
		double radius = pivotToEyePoint.length();
		
		CameraUtils.getDirections(yaw, pitch, direction, leftVector, upVector);

		// The pivot-to-eye offset is expressed in the camera's own frame, so the same offsets
		// applied in the rotated frame below move the eye on an orbit around the pivot at a
		// constant distance.
		final double fDir = pivotToEyePoint.dot(direction);
		final double fUp = pivotToEyePoint.dot(upVector);
		final double fLeft = pivotToEyePoint.dot(leftVector);
		
        // Input deltas scale to radians: a delta of 100 turns by 0.3 rad (about 17 degrees).
        final double magic = 0.003;
        yaw += deltaYaw * magic;
        pitch += deltaPitch * magic;
        // Pitch is clamped to straight down or straight up so the orbit cannot flip over the pole.
        pitch = Math.max(pitch, -Math.PI/2.0);
        pitch = Math.min(pitch, Math.PI/2.0);
        
        CameraUtils.getDirections(yaw, pitch, direction, leftVector, upVector);

		eyePoint.set(pivotPoint);
		eyePoint.scaleAdd(fDir, direction, eyePoint);
		eyePoint.scaleAdd(fUp, upVector, eyePoint);
		eyePoint.scaleAdd(fLeft, leftVector, eyePoint);

		// Calculate lookAtPoint
		Point3d lookAtPoint = new Point3d();
		// The target point lies one orbit radius ahead of the eye, which in general differs from
		// the pivot itself.
		lookAtPoint.scaleAdd(radius, direction, eyePoint);
        lookAt(eyePoint, lookAtPoint, upVector);
	}
	
	public final void moveToLocation(Vector3d location, boolean doAnimation) {
		Vector3d direction = new Vector3d();
		Vector3d upVector = new Vector3d();
	    Point3d position = new Point3d(location);
        getDirection(direction);
		getUpVector(upVector);
        
		long animationTime = 500;
		if(doAnimation) {
			// The animation keeps the current view direction, up vector and ortho scale and only
			// moves the position over 500 ms.
			animation.animate(position, direction, upVector, isOrthogonalMode(), orthoScale, animationTime);
		} else {
			Point3d lookAt = new Point3d();
			lookAt.scaleAdd(1000.0, direction, position);
			lookAt(position, lookAt, upVector);
		}
	}
	private Point3d getUniverseCenter(){
		BoundingSphere box = Java3dPlugin.getInstance().getSceneModel().getBounds();
		Point3d pt = new Point3d();
		box.getCenter(pt);
		// Any non-finite coordinate of the scene bounds' center is replaced by 0, so an empty or
		// broken scene is centered on the origin.
		if(Double.isNaN(pt.x) || Double.isInfinite(pt.x))
			pt.x = 0.0;
		if(Double.isNaN(pt.y) || Double.isInfinite(pt.y))
			pt.y = 0.0;
		if(Double.isNaN(pt.z) || Double.isInfinite(pt.z))
			pt.z = 0.0;
		return pt;
	}
	
	protected double getUniverseRadius(){
		BoundingSphere box = Java3dPlugin.getInstance().getSceneModel().getBounds();
		double radius = box.getRadius();
		// A non-finite scene radius falls back to 1e5.
		if(Double.isNaN(radius) || Double.isInfinite(radius))
		    radius = 1e5;
		return radius;
	}
	
	/**
	 * Fits view to contents view from direction presented by given vector
	 * @param direction view direction.
	 * @param animationTime If the value is 0 or less, animation is not used.
	 */
	public final void lookFromDirection(Vector3d direction, long animationTime) {
		// Make a local copy of direction and do not expect a normalized vector.
		direction = new Vector3d(direction);
		direction.normalize();

		// We normally use the z axis for up vector..		
		Vector3d up = new Vector3d(0.0, 0.0, 1.0);
		
		// .. but when looking straight down or up, use y axis
		if(direction.z > 0.99)
			up.set(0.0, 1.0, 0.0);
		else if(direction.z < -0.99)
			up.set(0.0, -1.0, 0.0);
		
		Point3d lookAt = new Point3d();
		Point3d center = getUniverseCenter();
		double distance = getUniverseRadius();
		// Small scenes get a margin: radius 200 gives distance 500, while radii of 1e6 or more are
		// used unchanged.
		if(distance < ZOOM_DISTANCE_TOLERANCE)
			distance *= Camera.ZOOM_DISTANCE_MULTIPLIER;
		// The eye sits on the given direction from the scene center, so direction points from the
		// center toward the viewer; with center (0,0,0), direction (1,0,0) and distance 500 the
		// eye is at (500,0,0) and the ortho scale becomes 250.
		lookAt.scaleAdd(distance, direction, center);
        setOrthoScale(distance * 0.5);
		if(animationTime > 0){
			// The animation takes a view direction, not a placement direction, so it is flipped to
			// point back at the center.
			direction.negate();
			animation.animate(lookAt, direction, up, isOrthogonalMode(), distance*0.5, 1000);
		} else {
			lookAt(lookAt, center, up);
		}
	}

	/**
	 * Turns camera so that the view direction is horizontal, i.e. perpendicular-to-model up-direction.
	 * @param doAnimation whether the transition is animated.
	 */
	public final void resetZ(boolean doAnimation) {
	    Vector3d direction = new Vector3d();
	    getDirection(direction);
	    // Directions already within 0.001 of horizontal are left unchanged.
	    if(Math.abs(direction.z) > 0.001) {
	        direction.z = 0.0;
	        // A straight up or down view has no horizontal part, so +x is used as the new heading.
	        if(!GeomUtils2D.isZero(direction))
	            direction.normalize();
	        else
	            direction.set(1.0, 0.0, 0.0);
	        
	        Point3d lookAt = new Point3d();
	        getPosition(lookAt);
	        long animationTime = 1000;
	        if(doAnimation){
	            animation.animate(lookAt, direction, UP_VECTOR, isOrthogonalMode(), orthoScale, animationTime);
	        } else {
	            Point3d viewTarget = new Point3d(lookAt);
	            // Any point ahead of the eye defines the view, so one unit along the new direction
	            // is enough.
	            viewTarget.add(direction);
	            lookAt(lookAt, viewTarget, UP_VECTOR);
	        }
	    }
	}

	/**
	 * Snapshots the current pose as a keyframe, which can be stored and later passed to animate to
	 * return to this view.
	 */
	public final AnimationKeyFrame getAnimationKeyFrame(long totalTime, boolean isLinearAnimation) {
		Vector3d direction = new Vector3d();
		Vector3d upDirection = new Vector3d();
		Vector3d position = new Vector3d(); 
		getDirection(direction);
		getUpVector(upDirection);
		getPosition(position);
		return new AnimationKeyFrame(position, direction, upDirection, isOrthogonalMode(), orthoScale, totalTime, isLinearAnimation);
	}
	
	public final void animate(Point3d position, long animationTime) {
		Vector3d direction = new Vector3d();
		getDirection(direction);
		animation.animate(position, direction, UP_VECTOR, isOrthogonalMode(), orthoScale, animationTime);
	}
	
	public final void animate(AnimationKeyFrame keyFrame) {
		AnimationKeyFrame current = getAnimationKeyFrame(keyFrame.getTotalTime(), keyFrame.isLinearAnimation());
		// Animating to a keyframe equal to the current state is skipped, so a running animation is
		// not cancelled for nothing.
		if (!current.equals(keyFrame)) {
			ArrayList<AnimationKeyFrame> keyFrames = new ArrayList<AnimationKeyFrame>(1);
			keyFrames.add(keyFrame);
			animate(keyFrames);
		}
	}

	public final void animate(Collection<AnimationKeyFrame> keyFrames) {
		animation.animate(keyFrames);
	}
	
	public final void animationStop(){
		animation.stopAnimation();
	}

	/**
	 * Runs for the life of the camera, sleeping on the keyFrames monitor when idle and stepping
	 * the camera through queued keyframes otherwise.
	 */
	private class CameraAnimation extends Thread {
		private static final long ANIMATION_SPEED = 20;
		/**
		 * Queue of pending keyframes that also serves as the lock and wait/notify monitor between
		 * callers and run.
		 */
		private final Vector<AnimationKeyFrame> keyFrames = new Vector<AnimationKeyFrame>(); 
		/**
		 * Written by caller threads and read by the stepping loop, hence volatile; setting it ends
		 * only the keyframe currently being played.
		 */
		private volatile boolean stopped = false;
		private boolean closed = false;
		
		private CameraAnimation(){
			super("Camera Animation");
			this.start();
		}
		
		
	 	/**
	 	 * Smoothstep curve -2t^3 + 3t^2: it maps 0 to 0, 0.5 to 0.5 and 1 to 1 with zero slope at
	 	 * both ends, so t = 0.25 gives 0.15625.
	 	 */
	 	private double getAplha(double time){
			return CameraUtils.get3rdFuncValue(time, -2, 3, 0, 0);
	 	}
	 	
		public void animate(Collection<AnimationKeyFrame> keyFrames){
			synchronized (this.keyFrames) {
				this.keyFrames.clear();
				// Setting stopped makes a keyframe still being played end at its next tick, so the
				// new queue takes over from wherever the camera is at that moment.
				this.stopped = true;
				this.keyFrames.addAll(keyFrames);
				this.keyFrames.notifyAll();
			}
		}
		
		/**
		 * Ends only the current keyframe; keyframes still queued are played afterwards, because
		 * run resets the flag for each one.
		 */
		void stopAnimation(){
			stopped = true;
		}
		
		/**
		 * Emptying the queue and setting closed under the lock, then notifying, wakes a waiting
		 * run so it can leave its outer loop.
		 */
		void close(){
			synchronized (this.keyFrames) {
				this.keyFrames.clear();
				this.closed = true;
				this.keyFrames.notifyAll();
			}
		}
		
		public void animate(Tuple3d targetLocation, Tuple3d targetDirection, Tuple3d targetUpDirection, boolean isOrthogonalMode, double orthoScale, long totalAnimationTime){
			synchronized (keyFrames) {
				keyFrames.clear();
				stopped = true;
				keyFrames.add(new AnimationKeyFrame(targetLocation, targetDirection, targetUpDirection, isOrthogonalMode, orthoScale, totalAnimationTime, false));
				keyFrames.notifyAll();
			}
		}
		@Override
		public void run(){
			Vector3d sourceLocation = new Vector3d();
		 	Point3d currentLocation = new Point3d();
			Vector3d sourceDirection = new Vector3d();
			Vector3d currentDirection = new Vector3d();
			Vector3d sourceUpDirection = new Vector3d();
			Vector3d currentUpDirection = new Vector3d();
			Point3d lookAt = new Point3d();
			double sourceOrthoScale = 0;
			
			while(!closed){
				try {
					while (!keyFrames.isEmpty()) {
						
						// Each keyframe starts from the camera's actual pose at that moment, so
						// chained keyframes and interrupted ones continue smoothly.
						AnimationKeyFrame keyFrame = keyFrames.get(0);
						keyFrames.remove(0);
						getPosition(sourceLocation);
						getDirection(sourceDirection);
						getUpVector(sourceUpDirection);
						
						sourceOrthoScale = orthoScale;
						double alpha = 0.0;
	
						long time = 0;
						stopped = false;
						while(!stopped){
							time+=ANIMATION_SPEED;
							// Each tick advances 20 ms; a total of 0 or less finishes on the first
							// tick with alpha 1. With 500 ms, the first tick has linear alpha
							// 0.04, which smooths to about 0.0047.
							if(time>=keyFrame.getTotalTime()){
								alpha=1.0;
								stopped = true;
							} else {
								alpha=(double)time/(double)keyFrame.getTotalTime();
								if (!keyFrame.isLinearAnimation()) {
									alpha = getAplha(alpha); 
								}
							}
						
							CameraUtils.interpolate(sourceLocation, sourceDirection, sourceUpDirection, keyFrame.getTargetLocation(), keyFrame.getTargetDirection(), keyFrame.getTargetUpDirection(), currentLocation, currentDirection, currentUpDirection, alpha);
						
							// Ortho scale is interpolated only toward an orthogonal keyframe;
							// otherwise it keeps its value.
							if (keyFrame.isOrthogonalMode()) {
								setOrthoScale(sourceOrthoScale + ((keyFrame.getOrthoScale() - sourceOrthoScale) * alpha));
							}
							setOrthogonalMode(keyFrame.isOrthogonalMode());
							// The look-at target is one unit along the interpolated direction.
							lookAt.add(currentLocation, currentDirection);
							lookAt(currentLocation, lookAt, currentUpDirection);
							try {
								Thread.sleep(ANIMATION_SPEED);
							} catch(InterruptedException ex){
								ex.printStackTrace();
								// An interrupt ends the sleep early and forces alpha 1 on the next
								// tick, so the keyframe finishes at its target instead of
								// stalling.
								time = keyFrame.getTotalTime();
							}
						}
					}					
				} catch (Exception ex){
					ex.printStackTrace();
				}
	
				try {
					// The empty check and the wait share one lock, so a notify sent by animate or
					// close after the check cannot be missed.
					synchronized (keyFrames) {
						if (keyFrames.isEmpty() && !closed)
							keyFrames.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
		}
	}
}
