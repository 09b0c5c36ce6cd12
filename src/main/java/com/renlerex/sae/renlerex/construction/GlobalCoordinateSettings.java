/*
 * Holds a placement of local coordinates in a global frame: an offset, a rotation angle and a 2D
 * pivot, plus a useGlobal flag. getTransformation turns these into a matrix that rotates about the
 * pivot in the XY plane and applies the offset. The settings travel as text: serialize writes them
 * with java.beans.XMLEncoder, and deserialize checks the XML against fixed allow-lists before
 * handing it to XMLDecoder. offset and pivot are owned, mutable objects that setters copy into
 * rather than replace.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.TransformationMatrix;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class GlobalCoordinateSettings {
    
    /**
     * Allow-lists for checkDecodable: every element tag, attribute name, class value and property
     * value in an incoming document must appear here, or decoding is refused. XMLDecoder is listed
     * because XMLEncoder names it in the root java element.
     */
    private static final Set<String> DECODABLE_ELEMENTS = new HashSet<String>(Arrays.asList(
            "java", "object", "void", "double", "float", "int", "long", "boolean", "string", "null"));
    private static final Set<String> DECODABLE_ATTRIBUTES = new HashSet<String>(Arrays.asList(
            "version", "class", "property", "id", "idref"));
    private static final Set<String> DECODABLE_CLASSES = new HashSet<String>(Arrays.asList(
            XMLDecoder.class.getName(), GlobalCoordinateSettings.class.getName(),
            Point3d.class.getName(), Point2d.class.getName()));
    /**
     * Bean property names of this class, plus the x, y and z coordinates written for the Point3d
     * and Point2d values.
     */
    private static final Set<String> DECODABLE_PROPERTIES = new HashSet<String>(Arrays.asList(
            "angle", "offset", "pivot", "useGlobal", "x", "y", "z"));
    
    private final Point3d offset;
    private double angle;
    private final Point2d pivot;
    private boolean useGlobal;
    
    public GlobalCoordinateSettings() {
        this.offset = new Point3d();
        this.angle = 0;
        this.pivot = new Point2d();
        this.useGlobal = false;
    }

    /**
     * Copies the coordinates into the owned Point3d, so later changes to aOffset do not reach
     * these settings. getOffset, by contrast, returns the owned object itself, so changing that
     * object changes the settings.
     */
    public void setOffset(Point3d aOffset) {
        offset.set(aOffset);
    }

    public Point3d getOffset() {
        return offset;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAngle() {
        return angle;
    }
    
    public void setPivot(Point2d pivot) {
        this.pivot.set(pivot);
    }

    public Point2d getPivot() {
        return pivot;
    }
    
    public void setUseGlobal(boolean useGlobal) {
        this.useGlobal = useGlobal;
    }

    public boolean isUseGlobal() {
        return useGlobal;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(angle);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((offset == null) ? 0 : offset.hashCode());
        result = prime * result + ((pivot == null) ? 0 : pivot.hashCode());
        result = prime * result + (useGlobal ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        GlobalCoordinateSettings other = (GlobalCoordinateSettings) obj;
        // Angles are compared by bit pattern, so 0.0 and -0.0 differ while two NaN angles are
        // equal, matching hashCode.
        if (Double.doubleToLongBits(angle) != Double
                .doubleToLongBits(other.angle)) {
            return false;
        }
        if (offset == null) {
            if (other.offset != null) {
                return false;
            }
        } else if (!offset.equals(other.offset)) {
            return false;
        }
        if (pivot == null) {
            if (other.pivot != null) {
                return false;
            }
        } else if (!pivot.equals(other.pivot)) {
            return false;
        }
        if (useGlobal != other.useGlobal) {
            return false;
        }
        return true;
    }

    /**
     * Resets first, so passing null leaves default settings; values are copied, not shared with
     * the source settings.
     */
    public void set(GlobalCoordinateSettings settings) {
        reset();
        if (settings != null) {
            setAngle(settings.getAngle());
            setOffset(settings.getOffset());
            setPivot(settings.getPivot());
            setUseGlobal(settings.isUseGlobal());
        }
    }

    public void reset() {
        setAngle(0);
        setOffset(new Point3d());
        setPivot(new Point2d());
        setUseGlobal(false);
    }
    
    /**
     * Only offset, angle and pivot feed the matrix; useGlobal is not read here. The product is
     * formed as translation times rotation, with the rotation about the pivot built by
     * getRotationAroundPoint. The angle is passed on unchanged to rotZ, which takes radians.
     */
    public TransformationMatrix getTransformation() {
        TransformationMatrix rotation = new TransformationMatrix();
        TransformationMatrix translation = new TransformationMatrix();
        TransformationMatrix deltaTransformation = new TransformationMatrix();
        translation.setTranslation(new Vector3d(offset));
        double radians = getAngle();
        double rx = getPivot().x;
        double ry = getPivot().y;
        getRotationAroundPoint(rotation, radians, rx, ry);
        deltaTransformation.mul(translation, rotation);
        return deltaTransformation;
    }
    
    /**
     * A zero angle leaves result as passed in, and a pivot at the origin makes it a plain Z
     * rotation. Otherwise result is premultiplied in turn by a move of the pivot to the origin,
     * the rotation, and the move back. With pivot (1, 0) and a quarter turn, the point (2, 0) goes
     * to (1, 0), then (0, 1), then (1, 1).
     */
    private static void getRotationAroundPoint(TransformationMatrix result, double radians, double x, double y) {
        if (radians != 0.0) {
            if(x == 0 && y == 0) {
                result.rotZ(radians);
            } else {
                TransformationMatrix tmp = new TransformationMatrix();
                tmp.set(new Vector3d(-x, -y, 0));
                result.mul(tmp, result);
                tmp.rotZ(radians);
                result.mul(tmp, result);
                tmp.set(new Vector3d(x, y, 0));
                result.mul(tmp, result);
            }
        }
    }
    
    /**
     * XMLEncoder writes only properties whose values differ from a freshly constructed instance.
     * The bytes become a String using the platform default charset, the same one deserialize uses
     * to turn it back.
     */
    public String serialize() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XMLEncoder e = new XMLEncoder(bos);
        e.writeObject(this);
        e.close();        
        return new String(bos.toByteArray());
    }
    
    /**
     * A null argument fails at getBytes. Text that fails checkDecodable raises
     * IllegalArgumentException before XMLDecoder sees it, and a document whose top object is not a
     * GlobalCoordinateSettings fails at the cast.
     */
    public static GlobalCoordinateSettings deserialize(String serialized) {
        byte[] data = serialized.getBytes();
        checkDecodable(data);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        XMLDecoder d = new XMLDecoder(bis);
        GlobalCoordinateSettings read = (GlobalCoordinateSettings) d.readObject();
        d.close();        
        return read;
    }
    
    private static void checkDecodable(byte[] data) {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // External general entities, external parameter entities and external DTD loading are
            // each switched off where the parser supports the feature; an unsupported feature is
            // skipped.
            for (String feature : new String[] { "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
                try {
                    f.setFeature(feature, false);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser
                }
            }
            // Every kind of parse failure is rethrown as IllegalArgumentException, so callers
            // handle one exception type.
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (ParserConfigurationException e) {
            throw new IllegalArgumentException(e);
        } catch (SAXException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (doc.getDoctype() != null) {
            throw new IllegalArgumentException("Unexpected document type in coordinate settings");
        }
        // The "*" query returns every element in document order, root included, so no nested tag
        // escapes the check.
        NodeList nodes = doc.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            if (!DECODABLE_ELEMENTS.contains(el.getTagName())) {
                throw new IllegalArgumentException("Unexpected element in coordinate settings: " + el.getTagName());
            }
            NamedNodeMap attrs = el.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                Node a = attrs.item(j);
                String n = a.getNodeName();
                String v = a.getNodeValue();
                // An attribute passes only if its name is listed and, for class and property, its
                // value is listed too. For example, class="javax.vecmath.Point3d" passes, while a
                // method attribute or class="java.util.ArrayList" is refused.
                if (!DECODABLE_ATTRIBUTES.contains(n)
                        || ("class".equals(n) && !DECODABLE_CLASSES.contains(v))
                        || ("property".equals(n) && !DECODABLE_PROPERTIES.contains(v))) {
                    throw new IllegalArgumentException("Unexpected content in coordinate settings: " + n + "=" + v);
                }
            }
        }
    }
    
}
