/*
 * Describes one row of the info popup: a property reference, an optional display name and an
 * optional filter read from a file. readFromXml builds a list of these from XML "row" elements,
 * turning each "filter" attribute into a file and loading the filter from it. accept lets an
 * entity through when no filter could be loaded, and otherwise defers to that filter.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class contains property reference and corresponding filter. Based on this information a value for info pop-up
 * can be determined.
 * 
 */
public final class InfoPopupData implements EntityFilterInterface 
{

    private static final long serialVersionUID = 1L;

    private File filterFile = null;

    private TotalFilter totalFilter = null;

    private PropertyReference propertyReference = null;

    private String displayName = null;

    /**
     * Builds a row whose property is the given identification type, with no filter and no display
     * name.
     */
    public InfoPopupData(IdentificationType type) 
    {
        propertyReference = new IdentificationPropertyReference(type);
    }

    /**
     * Leaves every field null; readFromXml fills them in through the private setters.
     */
    public InfoPopupData() 
    {        
    }

    public File getFilterFile() 
    {
        return filterFile;
    }

    /**
     * Returns the raw attribute value, which is null when the XML row had no "displayname".
     */
    public Object getDisplayName() 
    {
        return displayName;
    }

    private void setDisplayName(String name) 
    {
        displayName = name;
    }

    /**
     * The file is stored even if loading fails, but the filter is set only when the file holds one
     * serialized List; any read or class error is swallowed and leaves the previous filter in
     * place.
     */
    private void setFilterFile(File filterFile) 
    {
        this.filterFile = filterFile;
        try 
        {
            if (filterFile != null && filterFile.exists()) 
            {
                try (FileInputStream fis = new FileInputStream(filterFile);
                    ObjectInputStream ois = new ObjectInputStream(fis))
                {
                    Object object = ois.readObject();

                    if (object instanceof List<?>) 
                    {
                        totalFilter = new TotalFilter((List) object);
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            // Ignore all exceptions
        }
    }

    public PropertyReference getPropertyReference() 
    {
        return propertyReference;
    }

    private void setPropertyReference(PropertyReference propertyReference) 
    {
        this.propertyReference = propertyReference;
    }

    @Override
    public boolean accept(Entity entity) 
    {
        // With no filter loaded, every entity is accepted.
        return totalFilter == null || totalFilter.accept(entity);
    }

    public static ArrayList<InfoPopupData> readFromXml(String xml) 
    {
        final ArrayList<InfoPopupData> result = new ArrayList<InfoPopupData>();
        // Null or empty input yields an empty list without parsing.
        if (xml != null && !xml.isEmpty()) 
        {
            try 
            {
                SAXBuilder builder = new SAXBuilder();
                // Do not resolve external entities or DTDs
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                StringReader sr = new StringReader(xml);
                Document doc = builder.build(sr);

                Element root = doc.getRootElement();

                final List<Element> rows = root.getChildren("row");
                for (Element row : rows) 
                {
                    Element property = row.getChild("property");
                    // The "property" child element decides which property the row shows.
                    PropertyReference ref = PropertyReferenceSerializer.getPropertyReference(property);
                    String filterPath = row.getAttributeValue("filter");
                    File file = filterPath != null ? new File(filterPath) : null;
                    // Resolve relative paths
                    if (file != null && !file.isAbsolute()) 
                    {
                        File parentFile = FilteringPlugin.getInstance().getFilterFolder().getParentFile();
                        if (parentFile != null) 
                        {
                            // Make filter file path relative to the parent of the filter folder
                            file = new File(parentFile, file.getPath());
                        }
                    }

                    InfoPopupData fr = new InfoPopupData();
                    // A missing or unreadable file is passed as null, so that row gets no filter
                    // and accepts all entities.
                    fr.setFilterFile((file != null && file.exists() && file.canRead()) ? file : null);
                    fr.setPropertyReference(ref);
                    fr.setDisplayName(row.getAttributeValue("displayname")); 

                    result.add(fr);
                }
            }
            catch (Exception e) 
            {
                // A parse failure returns an empty list; a failure partway through the rows keeps
                // the rows already added.
                e.printStackTrace();
            }
        }
        return result;
    }
}
