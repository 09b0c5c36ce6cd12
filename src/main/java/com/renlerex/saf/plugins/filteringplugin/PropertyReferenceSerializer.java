/*
 * Converts PropertyReference objects to and from XML. Writing picks a branch by the reference's
 * concrete class and builds a property element whose type attribute holds a Types constant name
 * and whose params child holds that type's attributes; toXmlString makes it the document root and
 * prints compact US-ASCII text. Reading parses the text with external entities off, reads the type
 * attribute of the root and hands params to a per-type builder that calls that class's
 * constructor. The same five reference classes are covered in each direction; any other reference
 * is written as nothing.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoubleIdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.DoublePropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Serializer for the PropertyReference interface
 * 
 */
public class PropertyReferenceSerializer
{
	/**
	 * Constant names are stored verbatim in the type attribute and looked up with valueOf, so
	 * renaming one makes previously written XML unreadable.
	 */
	enum Types {DoubleProperty, IdentificationProperty, DoubleIdentificationProperty,
		PropertySetProperty, ClassificationProperty};
		
	/**
	 * The reference written by the instance methods; reading goes through the static methods and
	 * needs no instance.
	 */
	final PropertyReference propertyReference;

	/**
	 * Attribute names shared by writer and readers; changing one breaks reading XML written with
	 * the old name.
	 */
	private static final String FIELD = "field";
	private static final String DECLARING_CLASS = "declaringClass";
	private static final String PROPERTY_SET = "propertySet";
	private static final String TYPE = "type";
	private static final String PARAMS = "params";
	private static final String QUANTITY_TYPE = "quantityType";
	private static final String NAME = "name";
	private static final String PROPERTY = "property";

	public PropertyReferenceSerializer(PropertyReference ref) {
		this.propertyReference = ref;
	}
	
	public static PropertyReference getPropertyReference(String xml) {
		// Null or empty text yields null without parsing.
		if(xml == null || xml.isEmpty()) {
			return null;
		}
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// Bytes come from the platform default charset, while the parser follows the encoding
			// in the XML declaration; output of toXmlString is ASCII-only, so the two agree for
			// it.
			ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
			final Document doc = builder.build(bis);
			Element root = doc.getRootElement();
			return PropertyReferenceSerializer.getPropertyReference(root);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static PropertyReference getPropertyReference(Element element) {
		if(element == null) {
			return null;
		}
		
		// Only the type attribute is checked, not the element's name; a missing attribute gives
		// null.
		String type = element.getAttributeValue(TYPE);
		
		if(type == null) {
			return null;
		}
		
		// An unknown type name makes valueOf throw IllegalArgumentException, which is not caught
		// here.
		Types propertyType = Types.valueOf(type);
		
		switch (propertyType) {
		case DoubleProperty:
			return getDoublePropertyReference(element);
		case IdentificationProperty:
			return getIdentificationPropertyReference(element);
		case PropertySetProperty:
			return getPropertySetPropertyReference(element);
		case DoubleIdentificationProperty:
			return getDoubleIdentificationPropertyReference(element);
		case ClassificationProperty:
			return getClassificationPropertyReference(element);
		default:
			break;
		}
		return null;
	}

	private static ClassificationPropertyReference getClassificationPropertyReference(Element root)
	{
		// Expects a params child; only its name attribute is used.
		Element params = root.getChild(PARAMS);
		String nameKey = params.getAttributeValue(NAME);
		
		ClassificationPropertyReference ref = new ClassificationPropertyReference(nameKey);
		return ref;
	}

	private static PropertyReference getDoubleIdentificationPropertyReference(Element root)
	{
		Element params = root.getChild(PARAMS);
		String nameKey = params.getAttributeValue(NAME);
		IdentificationType type = IdentificationType.getType(nameKey);
		// The quantityType attribute must be present and a decimal integer, or parseInt throws
		// NumberFormatException.
		int quantityType = Integer.parseInt(params.getAttributeValue(QUANTITY_TYPE));
		
		DoubleIdentificationPropertyReference ref = 
				new DoubleIdentificationPropertyReference(type, quantityType);
		return ref;
	}

	private static PropertyReference getPropertySetPropertyReference(Element root)
	{
		Element params = root.getChild(PARAMS);
        String propertySet = params.getAttributeValue(PROPERTY_SET);
        String property = params.getAttributeValue(PROPERTY);
        String quantityTypeName = params.getAttributeValue(QUANTITY_TYPE);
        Class<?> quantityType = null;
        
		// A missing name leaves quantityType null; a name that cannot be loaded is printed and
		// also leaves it null, and the reference is built either way.
		if(quantityTypeName != null) {
			try {
				quantityType = Class.forName(quantityTypeName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
		}
				
		PropertySetPropertyReference ref = new PropertySetPropertyReference(
				propertySet, property, quantityType);
		return ref;
	}

	private static PropertyReference getIdentificationPropertyReference(Element root)
	{
		Element params = root.getChild(PARAMS);
		String typeName = params.getAttributeValue(NAME);
		IdentificationType identificationType = IdentificationType.getType(typeName);
		
        // An unknown identification name yields null instead of a reference.
        if (identificationType != null)
        {
            return new IdentificationPropertyReference(identificationType);
        }
        return null;
	}

	private static PropertyReference getDoublePropertyReference(Element root)
	{
		Element params = root.getChild(PARAMS);
		String className = params.getAttributeValue(DECLARING_CLASS);
		String fieldName = params.getAttributeValue(FIELD);
		
		// Both attributes are required; if either is missing or the class cannot be loaded, the
		// result is null.
		if(fieldName != null && className != null) {
			Class<?> clazz;
			try {
				clazz = Class.forName(className);
				return new DoublePropertyReference(fieldName, clazz);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String toXmlString(PropertyReference reference) {
		PropertyReferenceSerializer serializer = new PropertyReferenceSerializer(reference);
		return serializer.toXmlString();
	}
	
	public void addToXml(Element element) {
		addToXml(null, element);
	}
	
	public void addToXml(Document doc) {
		addToXml(doc, null);
	}
	
	/**
	 * element takes precedence when non-null, and doc is used only when element is null, so
	 * callers pass exactly one of them.
	 */
	private void addToXml(Document doc, Element element) {
		Element typeElem = null;
		// The first matching instanceof branch decides the written type, so an object that is an
		// instance of several of these classes is written as the earliest one. Each branch writes
		// the params attributes that the matching reader looks for.
		if(propertyReference instanceof IdentificationPropertyReference) {
			IdentificationPropertyReference iRef = (IdentificationPropertyReference)propertyReference;
			IdentificationType type = iRef.getType();
			String typeString = Types.IdentificationProperty.toString();
	        typeElem = new Element("property").setAttribute(TYPE, typeString);
			Element params = new Element(PARAMS);
			params.setAttribute(NAME, type.getNameKey());
			typeElem.addContent(params);
			
		} else if(propertyReference instanceof DoubleIdentificationPropertyReference) {
			DoubleIdentificationPropertyReference identRef = 
					(DoubleIdentificationPropertyReference)propertyReference;
			IdentificationType type = identRef.getType();
			String typeString = Types.DoubleIdentificationProperty.toString();
			typeElem = new Element("property").setAttribute(TYPE, typeString);
			Element params = new Element(PARAMS);
			params.setAttribute(NAME, type.getNameKey());
			params.setAttribute(QUANTITY_TYPE, 
					Integer.toString(identRef.getDoublePropertyQuantityType()));
			typeElem.addContent(params);
			
		} else if(propertyReference instanceof DoublePropertyReference) {
			DoublePropertyReference reference = (DoublePropertyReference)propertyReference;
			String typeString = Types.DoubleProperty.toString();
			typeElem = new Element("property").setAttribute(TYPE, typeString);
			Element params = new Element(PARAMS);
			params.setAttribute(DECLARING_CLASS, reference.getClazz().getName());
			params.setAttribute(FIELD, reference.getFieldName());
			typeElem.addContent(params);
			
		} else if(propertyReference instanceof PropertySetPropertyReference) {
			PropertySetPropertyReference psetRef = 
					(PropertySetPropertyReference)propertyReference;
			typeElem = new Element("property").setAttribute(TYPE, Types.PropertySetProperty.toString());
			Element params = new Element(PARAMS);
			String propertySet = psetRef.getPropertySet();
			String property = psetRef.getProperty();
			Class<?> quantityType = psetRef.getQuantityType();
			params.setAttribute(PROPERTY_SET, propertySet);
			params.setAttribute(PROPERTY, property);
			// A null quantity type is written as an empty attribute value rather than leaving the
			// attribute out.
			params.setAttribute(QUANTITY_TYPE, quantityType != null ? quantityType.getName() : "");
			typeElem.addContent(params);
			
		} else if(propertyReference instanceof ClassificationPropertyReference) {
			ClassificationPropertyReference classificationRef = 
					(ClassificationPropertyReference)propertyReference;
			typeElem = new Element("property").setAttribute(TYPE, Types.ClassificationProperty.toString());
			Element params = new Element(PARAMS);
			String propertySet = classificationRef.getName();
			params.setAttribute(NAME, propertySet);
			typeElem.addContent(params);
		}
		// An unrecognised reference type leaves typeElem null, so nothing is added.
		if(typeElem != null) {
			if(element != null) {
				element.addContent(typeElem);
			} else {
				doc.addContent(typeElem);
			}
		}
	}
	
	public String toXmlString() {
		Document doc = new Document();
		addToXml(doc);
		
		// Compact output has no indentation, and with US-ASCII declared, characters outside ASCII
		// are written as character references.
		Format format = Format.getCompactFormat();
		format.setEncoding("US-ASCII");
		XMLOutputter outputter = new XMLOutputter(format);
		return outputter.outputString(doc);
	}


}
