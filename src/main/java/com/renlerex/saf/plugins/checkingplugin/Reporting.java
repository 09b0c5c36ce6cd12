/*
 * Writes one report in each output format chosen in the settings. The BCF formats are written
 * directly from the filter's content. An Excel presentation report with a template goes through
 * the template reporter. Every other format is produced from a single XML document: it is built on
 * first need, written to the target for XML or to a temporary file, and then converted to PDF, RTF
 * or Excel. While createReport runs, the filter is held in a static field that
 * hasMatchingChildren, matchesFilters and getContentFilter read; the method is synchronized so
 * that only one call at a time sets that field.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.lowagie.text.DocumentException;
import com.renlerex.bcf.BCFAgent;
import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultInterface;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationContentFilter;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;
import com.renlerex.saf.plugins.presentationplugin.wrappers.BCFObjectFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes the checking and presentation reports: the report filler puts the results into an XML
 * document, which the reporters turn into the formats of the reporting settings. While a report is
 * filled, its content filter decides which issues, categories, rules and rule sets are reported.
 */
public final class Reporting
{
    /**
     * Holds the filter only while createReport runs and is reset to null in its finally block.
     * Every thread reads the same field, and null lets everything pass.
     */
    private static ItemFilter contentFilter = null;

    /**
     * Sorts entities by the integer value of their index in ascending order, so indexes 3 and 1
     * come out as 1, 3.
     */
    private static final Comparator<Entity> INDEX_ORDER = new Comparator<Entity>()
    {
        @Override
        public int compare(Entity e1, Entity e2)
        {
            return e1.getIndex().getIntValue() - e2.getIndex().getIntValue();
        }
    };

    private Reporting()
    {
    }

    /**
     * Writes the report in each format of the settings, to the given file or, when its extension
     * is not one of the format's, to the file with the format's extension.
     *
     * @param filter the content filter of the report, null for all content
     * @param launch whether the written report is opened afterwards
     * @param headers the lines above the report, or null for the model information
     */
    public static synchronized void createReport(ReportingSettings settings, ItemFilter filter, File file,
        ReportFiller filler, boolean launch, HeaderElement[] headers)
        throws JDOMException, IOException, DocumentException
    {
        // Set before any reporter or filler runs so that the static filter lookups made while the
        // report is filled see this filter. The finally block restores null even when a reporter
        // throws.
        contentFilter = filter;
        try {
            // Built by the first format that needs XML and reused by the later ones, so the filler
            // runs at most once per call even when PDF, RTF and XML are all chosen.
            Document document = null;
            for (ReportingSettings.ReportFormat format : settings.getFormats()) {
                // If the given name does not carry this format's extension, the format derives its
                // own file name from the path. Several formats therefore write separate files
                // instead of overwriting one.
                File target = format.accept(file.getName()) ? file : new File(format.getFileName(file.getPath()));
                switch (format) {
                    case BCF:
                        new BCFReporter(target, settings).report(filter);
                        break;
                    case BCF2:
                        // A false result means this reporter wrote nothing. The continue applies
                        // to the for loop, so only the launch for this format is skipped and the
                        // next format is still written.
                        if (!new BCFv2Reporter(target, settings).report(filter)) {
                            continue; // nothing written, nothing to open
                        }
                        break;
                    case BCF2_1:
                        writeBcf21(target, filter);
                        break;
                    case EXCEL:
                        // Only a presentation report with a template resource uses the template
                        // reporter. Any other Excel report falls through to the XML route below.
                        if (settings.isPresentation() && settings.getXlsTemplateResource() != null) {
                            new XlsTemplateReporter().report(target, settings, filter);
                            break;
                        }
                        // fall through: written from the XML document
                    default:
                        if (document == null) {
                            document = createDocument(settings, filler, headers);
                        }
                        // Only the XML format writes the document straight to the target. PDF, RTF
                        // and plain Excel read from a temporary XML file, which the finally block
                        // deletes even when the conversion fails.
                        File xmlFile = format == ReportingSettings.ReportFormat.XML ? target
                            : File.createTempFile("report", ".xml");
                        try {
                            write(document, xmlFile);
                            if (format == ReportingSettings.ReportFormat.PDF) {
                                new PdfOrRtfReporter(xmlFile, isOutlined(settings)).reportPDF(target, settings);
                            } else if (format == ReportingSettings.ReportFormat.RTF) {
                                new PdfOrRtfReporter(xmlFile, isOutlined(settings)).reportRTF(target, settings);
                            } else if (format == ReportingSettings.ReportFormat.EXCEL) {
                                new XlsReporter(xmlFile).reportXls(target, settings);
                            }
                        } finally {
                            // A reference comparison is enough here, because xmlFile is the same
                            // object as target only for the XML format.
                            if (xmlFile != target) {
                                xmlFile.delete();
                            }
                        }
                        break;
                }
                // Each written format is opened on its own, so choosing two formats with launch
                // set opens two files.
                if (launch) {
                    AbstractReport.launchReportInBrowser(Application.getApplication().getFrame(), target);
                }
            }
        } finally {
            contentFilter = null;
        }
    }

    /**
     * Whether a rule set, rule or category holds content that passes the report's filter: an issue,
     * a rule accepted by the filter, or a rule set with such a rule.
     */
    public static boolean hasMatchingChildren(ConstraintResultInterface result)
    {
        // A category matches when one of its own issues passes matchesFilters or, recursively,
        // when any subcategory matches. Issues that are not Problems are skipped, and a category
        // with neither issues nor subcategories gives false.
        if (result instanceof ProblemCategory) {
            ProblemCategory category = (ProblemCategory) result;
            for (Object issue : category.getIssues(false)) {
                if (issue instanceof Problem && matchesFilters((Problem) issue)) {
                    return true;
                }
            }
            for (Object subCategory : category.getSubCategories()) {
                if (hasMatchingChildren((ProblemCategory) subCategory)) {
                    return true;
                }
            }
            return false;
        } else if (result instanceof ConstraintModel) {
            // A rule set matches only through its direct rules and rule sets, taken in index
            // order. A rule set with no children gives false whatever the filter is.
            for (Entity child : getChildren((ConstraintModel) result)) {
                if (hasMatchingChildren((ConstraintResultInterface) child)) {
                    return true;
                }
            }
            return false;
        }
        // Any other result, such as a single rule, is tested against the filter itself; with no
        // filter set, every such result matches.
        return contentFilter == null || contentFilter.accept(result);
    }

    public static boolean matchesFilters(Problem problem)
    {
        // Gives true for every problem when no report is being written or when the report's filter
        // is null.
        return contentFilter == null || contentFilter.accept(problem);
    }

    /** The content filter of the report being written: null for all content, and outside createReport. */
    public static ItemFilter getContentFilter()
    {
        return contentFilter;
    }


    /** BCF 2.1 goes through BCFAgent, as the presentation panel's own export does. */
    private static void writeBcf21(File target, ItemFilter filter) throws IOException
    {
        // Any other filter, null included, is replaced by a new PresentationContentFilter, and the
        // slides are taken from that filter's presentations. With a null filter every one of those
        // slides is kept.
        PresentationContentFilter presentations = filter instanceof PresentationContentFilter
            ? (PresentationContentFilter) filter : new PresentationContentFilter();
        List<Slide> slides = new ArrayList<Slide>();
        for (Presentation presentation : presentations.getPresentations()) {
            for (Slide slide : presentation.getSlides()) {
                if (filter == null || filter.accept(slide)) {
                    slides.add(slide);
                }
            }
        }
        // Slides are passed in presentation order and then in slide order within each
        // presentation, which is the order the loops collected them in.
        new BCFAgent().exportBCF(BCFVersion.v2_1, target, PresentationPluginPanel.getProject(),
            PresentationPluginPanel.getObjects2Export(slides.toArray(new Slide[0]), new BCFObjectFactory()));
    }
    private static Document createDocument(ReportingSettings settings, ReportFiller filler, HeaderElement[] headers)
        throws IOException
    {
        // The root receives either one styled Line for each header entry or the product model
        // info, then the filler's content. The summary is added last.
        Element root = new SafElement("Report");
        if (headers != null) {
            Element header = new SafElement("Header");
            for (HeaderElement line : headers) {
                header.addContent(new SafElement("Line").setAttribute("style", line.getStyle())
                    .addContent(line.getData()));
            }
            root.addContent(header);
        } else {
            root.addContent(createProductModelInfo());
        }
        filler.fill(root);
        // The summary is built only at this point because it reads the ConstraintSet or Category
        // elements the filler has just added. Index 1 places it right after the Header or
        // ProductModelInfo element that was added first.
        root.addContent(1, createTableOfContents(root, settings.isPresentation()));
        return new Document(root);
    }

    private static Element createProductModelInfo()
    {
        // Describes the current model by its display name and version number, the session's user
        // and organization, and the current time. It then adds one Model entry for each SModel
        // that findAll returns.
        SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Element info = new SafElement("ProductModelInfo");
        info.addContent(new SafElement("ModelName").setAttribute("Version",
            Integer.toString(model.getVersion().getVersionNumber())).addContent(model.getDisplayName()));
        info.addContent(new SafElement("AuthorName").addContent(Session.getUserName()));
        info.addContent(new SafElement("OrganizationName").addContent(Session.getOrganizationName()));
        // The creation date is formatted with the default locale and time zone of the JVM.
        info.addContent(new SafElement("CreationDate").addContent(
            DateFormat.getDateTimeInstance().format(new Date())));
        Element models = new SafElement("Models");
        for (SModel subModel : model.findAll(SModel.class)) {
            // The time stamp and the schema name are read from the IFC_FILE_NAME and
            // IFC_FILE_SCHEMA property groups of each model.
            models.addContent(new SafElement("Model").setAttribute("Name", subModel.getName())
                .setAttribute("ShortName", subModel.getShortName())
                .setAttribute("TimeStamp", (String) subModel.getPropertyValue("IFC_FILE_NAME", "TIME_STAMP"))
                .setAttribute("Application", subModel.getApplicationName())
                .setAttribute("IfcSchemaName", (String) subModel.getPropertyValue("IFC_FILE_SCHEMA", "SCHEMA_NAME")));
        }
        info.addContent(models);
        return info;
    }

    /**
     * The summary of the filled report: for a checking report one row for each reported rule set
     * and rule, with its numbers of undecided major, normal and minor issues, of rejected and of
     * accepted issues, and its result; for a presentation report one table for each presentation
     * with a row for each slide.
     */
    private static Element createTableOfContents(Element root, boolean presentation)
    {
        ResourceBundle res = CheckingPlugin.getInstance().getResources();
        Element toc = new SafElement("TOC");
        if (presentation) {
            for (Object category : root.getChildren("Category")) {
                toc.addContent(createSlideTable((Element) category, res));
            }
        } else {
            Element table = new SafElement("DisplayTable");
            // The seven header cells line up with the rows built by createRow with counts: the
            // name, the five counts in countIssues order, then the result.
            table.addContent(createRow(0, true, res.getString("Reporting.RULE"),
                res.getString("ResultFilteringButtons.MAJOR.NAME"), res.getString("ResultFilteringButtons.NORMAL.NAME"),
                res.getString("ResultFilteringButtons.MINOR.NAME"), res.getString("ResultFilteringButtons.REJECTED.NAME"),
                res.getString("ResultFilteringButtons.ACCEPTED.NAME"), res.getString("Reporting.RESULT")));
            // Each top-level ConstraintSet starts at level 0. Nested sets and rules get deeper
            // levels inside addRows.
            for (Object cset : root.getChildren("ConstraintSet")) {
                addRows(table, (Element) cset, 0);
            }
            toc.addContent(table);
        }
        return toc;
    }

    /**
     * Works depth first. Rows of rules and nested sets are appended in document order, and the
     * set's own row is then inserted at the position recorded before its children, so it sits
     * above them. The summed counts are returned so that the parent set adds them to its own
     * totals; for example, rules with {1,0,2,0,0} and {0,1,0,1,0} give the set row {1,1,2,1,0}.
     * Children that are neither sets nor rules, such as DisplayInfo, add nothing.
     */
    private static int[] addRows(Element table, Element cset, int level)
    {
        int index = table.getContentSize();
        int[] counts = new int[5];
        for (Object child : cset.getChildren()) {
            Element element = (Element) child;
            int[] childCounts = null;
            if (element.getName().equals("ConstraintSet")) {
                childCounts = addRows(table, element, level + 1);
            } else if (element.getName().equals("Constraint")) {
                childCounts = countIssues(element);
                table.addContent(createRow(level + 1, false, getDisplayName(element), childCounts,
                    element.getChildText("DisplayResult")));
            }
            for (int i = 0; childCounts != null && i < counts.length; i++) {
                counts[i] += childCounts[i];
            }
        }
        // The set row carries no result text. A top-level set sits at level 0 and its rules at
        // level 1, while a nested set is at level 1 with its rules at level 2.
        table.addContent(index, createRow(level, true, getDisplayName(cset), counts, ""));
        return counts;
    }

    /**
     * Undecided major, normal and minor issues, rejected and accepted issues of the rule.
     */
    private static int[] countIssues(Element rule)
    {
        // Slots 0 to 4 hold major, normal, minor, rejected and accepted, the column order of the
        // summary header.
        int[] counts = new int[5];
        // Issue elements at any depth below the rule are counted. A rejected or accepted decision
        // takes precedence over severity, and an undecided issue whose severity is none of the
        // three is not counted.
        for (Iterator<?> issues = rule.getDescendants(new ElementFilter("Issue")); issues.hasNext();) {
            Element issue = (Element) issues.next();
            String decision = issue.getChildText("UserDecision");
            String severity = issue.getChildText("Severity");
            if (DecisionState.REJECTED.getDecisionName().equals(decision)) {
                counts[3]++;
            } else if (DecisionState.ACCEPTED.getDecisionName().equals(decision)) {
                counts[4]++;
            } else if (IssueSeverity.MAJOR.getName().equals(severity)) {
                counts[0]++;
            } else if (IssueSeverity.NORMAL.getName().equals(severity)) {
                counts[1]++;
            } else if (IssueSeverity.MINOR.getName().equals(severity)) {
                counts[2]++;
            }
        }
        return counts;
    }

    /**
     * A table named after the presentation with the number, picture, text and comment of each
     * slide.
     */
    private static Element createSlideTable(Element presentation, ResourceBundle res)
    {
        // The table takes its name from CategoryInfo/CategoryName of the presentation element.
        Element table = new SafElement("DisplayTable").setAttribute("name",
            presentation.getChild("CategoryInfo").getChildText("CategoryName"));
        table.addContent(createRow(0, true, res.getString("Reporting.NUMBER"), res.getString("Reporting.PICTURE"),
            res.getString("Reporting.ISSUE"), res.getString("Reporting.COMMENT")));
        // Numbering starts at 1 and runs across every issue of the presentation, not per slide
        // group.
        int number = 0;
        for (Iterator<?> issues = presentation.getDescendants(new ElementFilter("Issue")); issues.hasNext();) {
            Element issue = (Element) issues.next();
            // Only the first ViewPoint of an issue supplies the picture and the comment; with no
            // viewpoint both cells are empty.
            Element viewpoint = issue.getChild("ViewPoints").getChild("ViewPoint");
            String image = viewpoint != null ? viewpoint.getChildText("Image") : null;
            // The issue cell joins the name and the description with a line break.
            Element row = createRow(0, false, Integer.toString(++number), image != null ? image : "",
                issue.getChildText("IssueName") + "\n" + issue.getChildText("IssueDescription"),
                viewpoint != null ? viewpoint.getChildText("IssueUserComment") : "");
            ((Element) row.getChildren().get(0)).setAttribute("celltype", "NUMBER");
            // A row without a picture keeps a plain empty cell in column 1; only the number cell
            // is always marked.
            if (image != null) {
                ((Element) row.getChildren().get(1)).setAttribute("celltype", "IMAGE");
            }
            table.addContent(row);
        }
        return table;
    }

    private static String getDisplayName(Element element)
    {
        return element.getChild("DisplayInfo").getChildText("DisplayName");
    }

    /**
     * Builds the cells as the name, then each count as text, then the result, so five counts give
     * seven cells.
     */
    private static Element createRow(int level, boolean header, String name, int[] counts, String result)
    {
        String[] cells = new String[counts.length + 2];
        cells[0] = name;
        for (int i = 0; i < counts.length; i++) {
            cells[i + 1] = Integer.toString(counts[i]);
        }
        cells[cells.length - 1] = result;
        return createRow(level, header, cells);
    }

    private static Element createRow(int level, boolean header, String... cells)
    {
        // Each row records its nesting level and whether it is a header or a data row. Each cell
        // is a TableCell holding its text.
        Element row = new SafElement("TableRow").setAttribute("level", Integer.toString(level))
            .setAttribute("rowtype", header ? "HEADER" : "DATA");
        for (String cell : cells) {
            row.addContent(new SafElement("TableCell").addContent(cell));
        }
        return row;
    }

    /**
     * The rules and rule sets directly in the rule set, in their index order.
     */
    private static List<Entity> getChildren(ConstraintModel cset)
    {
        List<Entity> children = new ArrayList<Entity>();
        // Rules and rule sets are collected separately and then sorted together, so they
        // interleave by index instead of listing all rules first.
        children.addAll(Arrays.asList(cset.findAll(Constraint.class, Utils.ACCEPT_ALL_FILTER, false)));
        children.addAll(Arrays.asList(cset.findAll(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false)));
        children.sort(INDEX_ORDER);
        return children;
    }

    /**
     * Rule sets are reported with numbered headings unless one of them asks for no outline.
     */
    private static boolean isOutlined(ReportingSettings settings)
    {
        // Presentation reports are never outlined. For checking reports, one open rule set with
        // the no-outline template turns outlining off for the whole report.
        if (settings.isPresentation()) {
            return false;
        }
        for (ConstraintModel cset : CheckingPlugin.getInstance().getModels()) {
            if (ConstraintModel.REPORT_TEMPLATE_NO_OUTLINE.equals(cset.getReportTemplate())) {
                return false;
            }
        }
        return true;
    }

    private static void write(Document document, File xmlFile) throws IOException
    {
        // The stream is closed even when output fails. The document is written pretty-printed as
        // UTF-8, and the converters read it back from this file.
        try (OutputStream out = new FileOutputStream(xmlFile)) {
            new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(document, out);
        }
    }
}
