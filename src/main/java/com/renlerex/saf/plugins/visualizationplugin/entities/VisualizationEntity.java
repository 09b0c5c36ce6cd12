package com.renlerex.saf.plugins.visualizationplugin.entities;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Item;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Visualization entity is the base class for all the entities which can be visualized.
 */
public abstract class VisualizationEntity implements Serializable, Visualizable
{

   private static final long serialVersionUID = -7621998184591133119L;

   public static final Color3f DEFAULT_COLOR = new Color3f(new Color(192, 0, 192));

   public static final float NO_TRANSPARENCY = 0f;

   /**
    * Both flags are transient, so after deserialization they fall back to false: clipping on and
    * z-buffer test on.
    */
   private transient boolean noClipping    = false;

   private transient boolean noZBufferTest = false;

   private final Color3f     color;

   private final float       transparency;

   private final float       lineThickness;

   /**
    * This field is serialized with the entity, so a non-null value must be Serializable or writing
    * throws NotSerializableException. A deleted Item is the exception, because writeObject drops
    * it first.
    */
   private Object            userData;

   /**
    * This transformation includes transformations that has been set from outside.
    */
   private TransformationMatrix transformation = null;

   /**
    * Constructor for visualization entity.
    *
    * @param color entity color
    * @param transparency transparency for the color; 0.0f for no transparency
    * @param lineThickness line and edge thickness
    */
   VisualizationEntity(final Color3f color, final float transparency, final float lineThickness)
   {
      this.color = color;
      this.transparency = transparency;
      this.lineThickness = lineThickness;
   }

   /**
    * Sets the Z-buffer test mode.
    * If set on, the entity will be drawn on top of other objects.
    *
    * @param noZBufferTest is object drawn without z-buffer
    */
   public void setNoZBufferTest(final boolean noZBufferTest)
   {
      this.noZBufferTest = noZBufferTest;
   }

   /**
    * @return whether the object is drawn without z-buffer test
    */
   public boolean isNoZBufferTest()
   {
      return noZBufferTest;
   }

   /**
    * @return is the clipping used or not
    */
   public boolean useClipping()
   {
      return !noClipping;
   }

   /**
    * Sets whether the clipping is used or not.
    *
    * @param useClipping used method
    */
   public void setUseClipping(final boolean useClipping)
   {
      this.noClipping = !useClipping;

   }

   /**
    * Sets an additional transformation for the entity.
    *
    * @param transform additional transformation for the entity
    */
   public void setTransform(final Transform3D transform)
   {
      // Replaces any earlier transformation, including a translation set by setTranslation.
      transformation = new TransformationMatrix(transform);
   }

   /**
    * Gets the internal transformation of this visualization entity.
    *
    * @return the internal transformation matrix
    */
   public Transform3D getTransform()
   {
      // The result is T(offset) times the extra transformation. Points are transformed first and
      // then moved by the offset. Transform3D.set(Vector3d) gives a pure translation.
      Transform3D trm = new Transform3D();
      trm.set(getOffset());
      if (transformation != null)
      {
         trm.mul(transformation);
      }
      return trm;
   }

   /**
    * Translates the entity to given location.
    *
    * @param point new location
    */
   public void setTranslation(final Point3d point)
   {
      // A matrix is created only when none exists, so a translation can be set without an earlier
      // setTransform.
      if (transformation == null)
         transformation = new TransformationMatrix();
      transformation.setTranslation(new Vector3d(point));
   }

   /**
    * @return the entity color; the transparency is kept separately
    */
   public Color3f getColor()
   {
      return color;
   }

   /**
    * @return the entity line thickness
    */
   public float getLineThickness()
   {
      return lineThickness;
   }

   /**
    * @return transparency for the color; 0.0f for no transparency
    */
   public float getTransparency()
   {
      return transparency;
   }

   /**
    * Assigns a reference to arbitrary data.
    *
    * @param userData the arbitrary data
    */
   public void setUserData(final Object userData)
   {
      this.userData = userData;
   }

   /**
    * @return arbitrary data assigned to this entity
    */
   public Object getUserData()
   {
      return userData;
   }

   @Override
   public void visualize(final VisualizationInterface v)
   {
      v.visualize(this);
   }

   /**
    * Sets userData to null if the userData is a deleted Item.
    *
    * @param out the serialization output stream.
    * @throws IOException thrown by <code>ObjectOutputStream.defaultWriteObject()</code>
    */
   private void writeObject(final ObjectOutputStream out)
      throws IOException
   {
      // Mutates the live entity: a deleted Item is dropped from this entity for good, not only
      // from the written stream.
      if (userData instanceof Item)
      {
         if (((Item) userData).isDeleted())
         {
            userData = null;
         }
      }
      out.defaultWriteObject();
   }

   /**
    * @return offset that is used to locate this entity
    */
   protected abstract Vector3d getOffset();

   /**
    * Copies the given array of points and subtracts the entity offset from the points.
    *
    * @param points The points to copy
    * @return deeply copied array of offseted points
    */
   protected final Point3d[] deepCopy(final Point3d[] points)
   {
      return deepCopy(points, getOffset());
   }

   /**
    * Copies the given array of points and subtracts the offset from the points.
    *
    * @param points the points to copy
    * @param offset the offset to subtract
    * @return deeply copied array of offseted points.
    */
   protected final Point3d[] deepCopy(final Point3d[] points, final Vector3d offset)
   {
      // An empty array is returned as is rather than copied.
      if (points.length > 0)
      {
         Point3d[] copy = new Point3d[points.length];
         for (int i = 0; i < points.length; i++)
         {
            copy[i] = new Point3d(points[i]);
            copy[i].sub(offset);
         }
         return copy;
      }
      else
      {
         return points;
      }
   }

   /**
    * Copies an array of point arrays and subtracts the entity offset from the points.
    *
    * @param points array of point arrays
    * @return deeply copied array of offseted points
    */
   protected final Point3d[][] deepCopy(final Point3d[][] points)
   {
      // The offset is read once and subtracted from every row. Empty rows and an empty outer array
      // come back as the same instances.
      if (points.length > 0)
      {
         final Vector3d offset = getOffset();
         Point3d[][] copy = new Point3d[points.length][];
         for (int i = 0; i < points.length; i++)
         {
            copy[i] = deepCopy(points[i], offset);
         }
         return copy;
      }
      else
      {
         return points;
      }
   }

   /**
    * Gets the transformed bounds of the entity.
    *
    * @param min minimum bound to store in
    * @param max maximum bound to store in
    */
   public void getBounds(final Point3d min, final Point3d max)
   {
      // Applies only the extra transformation, not the offset. Without one, min and max are left
      // unchanged.
      if (transformation != null)
      {
         transformation.transform(min);
         transformation.transform(max);
      }
   }

   /**
    * Returns the plane the entity lies on or in.
    *
    * @param xAxis xAxis to store in
    * @param yAxis yAxis to store in
    * @param zAxis zAxis to store in
    * @return <b>true</b> if the entity lies on/in a plane, <b>false</b> otherwise
    */
   public boolean getAxes(final Vector3d xAxis, final Vector3d yAxis, final Vector3d zAxis)
   {
      // Default for entities that lie in no plane. With it, getPlane returns false and leaves its
      // arguments untouched, and getBoundingRectangle returns null.
      return false;
   }

   /**
    * Creates bounding rectangle.
    *
    * @return Point3d[] containing points defining the corners of the bounding rectangle. If the
    * planeFigure is not polygon like return null
    */
   public Point3d[] getBoundingRectangle()
   {
      return null;
   }

   /**
    * Gets the entity plane.
    *
    * @param point the point of the axis
    * @param normal the normal of the surface
    * @return <b>true</b> if plane is found, <b>false</b> otherwise
    */
   public final boolean getPlane(final Point3d point, final Vector3d normal)
   {
      Vector3d xAxis = new Vector3d();
      Vector3d yAxis = new Vector3d();
      Vector3d zAxis = new Vector3d();
      if (getAxes(xAxis, yAxis, zAxis))
      {
         // The plane passes through the offset, with the z axis from getAxes as its normal.
         point.set(getOffset());
         normal.set(zAxis);
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Creates a copy of the entity.
    * The entity and it's copy have same data structures inside, so changing content of either
    * copy mutates the components of other copies.
    *
    * @param transformation the transformation the copy has compared to the old entity.
    * @return the copy; if not implemented returns this.
    */
   public VisualizationEntity copy(final Transform3D transformation)
   {
      return this;
   }

   /**
    * Creates a copy of the entity.
    * The entity and it's copy have same data structures inside, so changing content of either
    * copy mutates the components of other copies.
    *
    * @param color the new color to use.
    * @param transparency the new transparency to use.
    * @param lineWidth the new width to use.
    * @return the copy; if not implemented returns this.
    */
   public VisualizationEntity copy(final Color3f color,
                                   final Float transparency,
                                   final Float lineWidth)
   {
      return this;
   }
}
