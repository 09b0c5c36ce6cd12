package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IFile;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.saf.plugins.checkingplugin.BCFDate;

import java.util.Date;

/**
 * File is IFC source file with additional information.
 */
public class WFile implements IFile
{
    private String fileName;
    private Date date;
    private String reference;
    private String ifcProject;
    private String ifcSpatialStructureElement;
    private boolean external;

    /**
     * Package-private constructor. Other packages obtain instances through createIFile.
     */
    WFile()
    {
    }

    /**
     * A null model yields an empty file. The project GUID is set only when an SProject is found.
     */
    public static IFile createIFile(SModel model)
    {
        IFile file = new WFile();
        if (model != null) {
            SProject project = model.find(SProject.class);
            if (project != null) {
                file.setIfcProject(project.getUniqueId());
            }
            // The extension property must be a PropertySet, otherwise the cast throws
            // ClassCastException. If it is absent, the name and date stay null.
            PropertySet pset = (PropertySet) model.getExtensionProperty("IFC_FILE_NAME");
            if(pset != null) {
                Property<?> nameProperty = pset.getProperty("NAME");
                // NAME and TIME_STAMP are each optional and are applied only when present and
                // holding a value.
                if (nameProperty != null && nameProperty.isValue()) {
                    String name = nameProperty.getValue().toString();
                    file.setFileName(name);
                }
                Property<?> timeStampProperty = pset.getProperty("TIME_STAMP");
                if (timeStampProperty != null && timeStampProperty.isValue()) {
                    String time = timeStampProperty.getValue().toString();
                    // The timestamp is parsed from its string form by BCFDate.parseIfcDate.
                    file.setDate(BCFDate.parseIfcDate(time));
                }
            }
        }
        // reference, ifcSpatialStructureElement and external are never set here, so external is
        // false.
        return file;
    }

    /**
     * Filename
     */
    public String getFileName()
    {
        return fileName;
    }

    @Override
    public void setFileName(String value)
    {
        fileName = value;
    }

    /**
     * Date of file creation (origin: IFC HEADER)
     */
    public Date getDate()
    {
        return date;
    }

    @Override
    public void setDate(Date value)
    {
        date = value;
    }

    public String getReference()
    {
        return reference;
    }

    /**
     * Reference to source file. Can be arbitrary string, or a URI (file path)
     */
    public void setReference(String value)
    {
        reference = value;
    }

    /**
     * Value of IFC GUID attribute of the element to which the file is related. Use in case of references to
     * external shared projects. Shall exist as instance of IfcProject in source file.
     */
    public String getIfcProject()
    {
        return ifcProject;
    }

    @Override
    public void setIfcProject(String value)
    {
        ifcProject = value;
    }

    /**
     * Value of IFC GUID attribute of the element to which the file is related. Use in case of references to
     * external shared spatial structures. Shall exist as instance of IfcSpatialStructureElement in source file.
     */
    public String getIfcSpatialStructureElement()
    {
        return ifcSpatialStructureElement;
    }

    public void setIfcSpatialStructureElement(String value)
    {
        ifcSpatialStructureElement = value;
    }

    /**
     * Whether the file is an external reference
     */
    public boolean isExternal()
    {
        return external;
    }

    public void setExternal(boolean value)
    {
        external = value;
    }

}
