/*
 * Builds a display string for an entity from a user-configured sequence of rows, where each row
 * pairs an optional property reference with an optional delimiter, and stores that sequence as
 * XML. getInstance creates the single instance on first use, and its private constructor reads the
 * settings file and appends each parsed row to a static list. getFormattedIdentity walks that list
 * in order, and save writes it back out. Because the row list is static, setRows replaces the rows
 * for every caller. Read or parse failures are printed, and any rows already parsed stay in the
 * list.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * User defined "Reported identity" for flagged components.
 * User can combine properties and delimiters to show components in preferred style.
 * Example rows can be name + space + GUID.
 * Example content of one row: Property[SYSTEM]:name Delimiter:<SPACE>
 *                           : Property[SYSTEM]:ifcguid Delimiter:<NL>
 *
 */
public final class ComponentReportedIdentity
{
    /**
     * A mutable pair of property reference and delimiter; either may be null, and both
     * getFormattedIdentity and save treat a null member as absent.
     */
    public static class IdentityRow
    {
        private String delimiter = null;
        private PropertyReference propertyReference = null;

        public IdentityRow(
                PropertyReference propertyReference,
                String delimiter)
        {
            this.propertyReference = propertyReference;
            this.delimiter = delimiter;
        }

        public String getDelimiter()
        {
            return delimiter;
        }

        public void setDelimiter(String delimiter)
        {
            this.delimiter = delimiter;
        }

        public PropertyReference getPropertyReference()
        {
            return propertyReference;
        }

        public void setPropertyReference(PropertyReference propertyReference)
        {
            this.propertyReference = propertyReference;
        }
    }


    private static final String IDENTITY_TAG = "ComponentReportIdentity";

    private static final String DELIMITER_TAG = "delimiter";

    private static final String PROPERTY_TAG = "property";

    private static final String ROW_TAG = "row";

    /**
     * Set once by getInstance and never reset, so the settings file is read only on the first
     * call.
     */
    private static ComponentReportedIdentity instance = null;

    /**
     * List order is output order: rows are concatenated in this sequence when formatting and
     * written in this sequence when saving.
     */
    private static ArrayList<IdentityRow> identityRows = new ArrayList<IdentityRow>();

    /**
     * The returned view is read-only but live, so it reflects later setRows calls.
     */
    public List<IdentityRow>getRows() {
        return Collections.unmodifiableList(identityRows);
    }

    /**
     * The list is cleared before the copy, so newRows must not be a view of this same list (such
     * as the one getRows returns), or it would already be empty when copied.
     */
    public void setRows(List<IdentityRow> newRows) {
        identityRows.clear();
        identityRows.addAll(newRows);
    }

    /**
     * A missing file leaves the row list as it is; an existing file is read one character at a
     * time with the default charset.
     */
    private ComponentReportedIdentity(
            File file)
    {
        StringBuffer bufferSave = new StringBuffer();

        if (file.exists()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                int data;
                data = fileReader.read();
                while (data != -1) {
                    bufferSave.append((char) data);
                    data = fileReader.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        String xml = bufferSave.toString();
        // An empty buffer, from a missing or empty file, skips parsing entirely.
        if (xml != null && !xml.isEmpty()) {
            try {
                SAXBuilder builder = new SAXBuilder();
                // Do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(new ByteArrayInputStream(xml.getBytes()));

                Element rootElement = doc.getRootElement();

                // Only direct children named row are read; any other child of the root is ignored.
                List<Element> rows = rootElement.getChildren(ROW_TAG);

                for (Element row : rows) {
                    Element propertyElement = row.getChild(PROPERTY_TAG);
                    PropertyReference propertyRef =
                            PropertyReferenceSerializer.getPropertyReference(propertyElement);
                    Element element = row.getChild(DELIMITER_TAG);
                    // A row without a delimiter element gets an empty string rather than null,
                    // which is also how save's omitted empty delimiters come back.
                    String delimiter = (element != null) ? element.getValue() : "";

                    IdentityRow identityRow = new IdentityRow(propertyRef, delimiter);
                    identityRows.add(identityRow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file is located in the application settings folder under the name PresentationPlugin
     * supplies.
     */
    public static ComponentReportedIdentity getInstance()
    {
        if (instance == null) {
            instance = new ComponentReportedIdentity(
                    new File(
                            Application.getSettingsFolder(),
                            PresentationPlugin.getSettingsFileName()));
        }

        return instance;
    }

    /**
     * A row with a property appends its value and then its delimiter, but only when the value is
     * non-empty, so an empty property drops its delimiter too. A row without a property appends
     * its delimiter alone. For example, rows name + " " and ifcguid + "\n" give "Wall " for an
     * entity named Wall with an empty GUID. If nothing is appended, the entity's display name is
     * returned instead.
     */
    public String getFormattedIdentity(Entity entity)
    {
        StringBuffer identity = new StringBuffer();

        for (IdentityRow row : identityRows) {
            PropertyReference reference = row.getPropertyReference();

            if (reference != null) {

                Object value = reference.getStringValue(entity);

                if (value != null && !value.toString().isEmpty()) {
                    identity.append(value.toString());
                    appendDelimiter(identity, row);
                }
            } else {
                appendDelimiter(identity, row);
            }
        }
        return (identity.length() > 0) ? identity.toString() : entity.getDisplayName();
    }

    private void appendDelimiter(StringBuffer identity, IdentityRow row)
    {
        String delimiter = row.getDelimiter();

        if (delimiter != null) {
            identity.append(delimiter);
        }
    }

    /**
     * Emits one line per entity, each ending in a newline, in the set's iteration order; it
     * formats through getInstance rather than this object.
     */
    public Object getFormattedIdentity(Set<Entity> problemComponents)
    {
        StringBuffer result = new StringBuffer();

        for (Entity entity : problemComponents) {
            result.append(getInstance().getFormattedIdentity(entity)).append("\n");
        }
        return result.toString();
    }

    /**
     * Writes only rows that carry a property or a non-empty delimiter. On an I/O failure the stack
     * trace is printed and a message is shown with no parent component.
     */
    public void save(File file)
    {
        Document doc = new Document();
        Element root = new Element(IDENTITY_TAG);

        for (IdentityRow row : identityRows) {
            PropertyReference ref = row.getPropertyReference();

            Element rowElement = new Element(ROW_TAG);

            boolean addRow = false;

            if (ref != null) {
                PropertyReferenceSerializer propertyReferenceSerializer =
                        new PropertyReferenceSerializer(ref);
                propertyReferenceSerializer.addToXml(rowElement);
                addRow = true;
            }

            String delimiter = row.getDelimiter();

            if (delimiter != null && !delimiter.isEmpty()) {
                Element delimiterElement = new Element(DELIMITER_TAG);
                delimiterElement.addContent(delimiter);
                rowElement.addContent(delimiterElement);
                addRow = true;
            }

            // A row with neither a property nor a delimiter would add nothing when formatting, so
            // it is dropped from the file.
            if (addRow) {
                root.addContent(rowElement);
            }
        }

        doc.setRootElement(root);

        FileOutputStream fileStream = null;
        try {
            fileStream = new FileOutputStream(file);
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            BufferedOutputStream stream = new BufferedOutputStream(fileStream);
            outputter.output(doc, stream);
        } catch (IOException e) {
            e.printStackTrace();
            AbstractReport.showIOExceptionMessage(null, file, e);
        } finally {
            // Closing the file stream in finally releases the handle even when writing failed.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
