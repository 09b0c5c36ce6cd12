/*
 * Base for reporters that keeps the saved XML report file, the CheckingPlugin resource bundle and
 * a shared table of indentation strings. getHeaderTableData turns a product-model-info JDOM
 * element into label/value rows for a report header. It builds four fixed rows and then one row
 * for each child of its Models element.
 */
package com.renlerex.saf.plugins.checkingplugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;

/**
 * Abstract base class for all reporters
 * 
 */
abstract class AbstractReporter {

    /**
     * INDENTATIONS[i] holds i groups of three spaces for i from 0 to 29, so INDENTATIONS[2] is six
     * spaces; an index of 30 or more throws.
     */
    protected static String[] INDENTATIONS = new String[30];

    static {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < INDENTATIONS.length; i++) {
            // Stored before appending, so index 0 is the empty string.
            INDENTATIONS[i] = buffer.toString();
            buffer.append("   ");
        }
    }

    /**
     * Read as each reporter is constructed.
     */
    protected final ResourceBundle res = CheckingPlugin.getInstance().getResources();
    /**
     * Saved XML report file
     */
    protected final File xmlFile;

    protected AbstractReporter(File xmlFile) {
        this.xmlFile = xmlFile;
    }

    /**
     * Each row has two entries. A missing child or attribute makes getChild or getAttribute return
     * null, and the next call then throws NullPointerException.
     */
    protected String[][] getHeaderTableData(Element productModelInfo) {
        
        String modelNameString = res.getString("Reporting.MODEL_NAME");
        String checkerString = res.getString("Reporting.CHECKER");
        String organizationString = res.getString("Reporting.ORGANIZATION");
        String dateString = res.getString("Reporting.DATE");
        String applicationString = res.getString("Reporting.APPLICATION");
        String versionString = res.getString("Reporting.VERSION");

        ArrayList<String[]> data = new ArrayList<String[]>();

        Element SMCModel = productModelInfo.getChild("ModelName");
        String modelName = SMCModel.getValue();
        // With a model name of Ref, a Version attribute of 2 and a bundle label of Version, this
        // gives "Ref Version: 2".
        modelName = modelName + " " + versionString + ": "
                + SMCModel.getAttribute("Version").getValue();
        data.add(new String[] { modelNameString, modelName });

        data.add(new String[] { checkerString,
                productModelInfo.getChild("AuthorName").getValue() });
        data.add(new String[] { organizationString,
                productModelInfo.getChild("OrganizationName").getValue() });
        data.add(new String[] { dateString,
                productModelInfo.getChild("CreationDate").getValue() });
        // Need to create array for the model information
        List<Element> models = productModelInfo.getChild("Models").getChildren();
        Iterator<Element> iter = models.iterator();
        while (iter.hasNext()) {
            Element model = iter.next();

            String name = model.getAttribute("Name").getValue();
            String shortName = model.getAttribute("ShortName").getValue();
            // A name of Wall with short name W becomes "Wall (W)"; an empty short name leaves the
            // name as is.
            if (shortName != null && shortName.length() > 0)
                name = name + " (" + shortName + ")";

            // Collects each non-empty attribute as "label: value " and keeps the trailing space.
            // With a TimeStamp of t, an empty Application and an IfcSchemaName of IFC2X3, this
            // gives "Date: t IFC: IFC2X3 " when the date label is Date.
            String modelInfo = "";

            String timeStamp = model.getAttribute("TimeStamp").getValue();
            if (timeStamp != null && timeStamp.length() > 0)
                modelInfo += dateString + ": " + timeStamp + " ";
            String application = model.getAttribute("Application").getValue();
            if (application != null && application.length() > 0)
                modelInfo += applicationString + ": " + application + " ";
            String ifcSchemaName = model.getAttribute("IfcSchemaName").getValue();
            if (ifcSchemaName != null && ifcSchemaName.length() > 0)
                modelInfo += "IFC: " + ifcSchemaName + " ";

            data.add(new String[] { name, modelInfo });
        }

        return data.toArray(new String[data.size()][]);
    }
}
