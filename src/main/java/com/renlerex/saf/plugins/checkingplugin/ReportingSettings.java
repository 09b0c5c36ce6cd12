/*
 * Holds the report output settings for the checking plugin and persists them in the per-user
 * java.util.prefs node of this package. The constructor builds every preference key with a
 * "presentation_" or "checking_" prefix and then calls loadSetting, so the two modes keep separate
 * values in the same node. Callers change fields through the setters and write them back with
 * saveSettings. getDocument turns the page size, orientation and margins into an iText Document.
 * The nested enums encode the rule-content filter as a bitmask, the output format as a stored
 * ordinal, and the page size as a stored width and height.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

public final class ReportingSettings
{

    /**
     * Selects which issues a rule report includes; each constant carries either a severity or a
     * decision state, and the other getter returns null.
     */
    public enum RuleReportContentFlags
    {
        CRITICAL(IssueSeverity.MAJOR),
        MODERATE(IssueSeverity.NORMAL),
        LOW(IssueSeverity.MINOR),
        REJECTED(DecisionState.REJECTED),
        ACCEPTED(DecisionState.ACCEPTED);

        private final DecisionState state;
        private final IssueSeverity severity;

        private RuleReportContentFlags(DecisionState state)
        {
            this.state = state;
            this.severity = null;
        }

        private RuleReportContentFlags(IssueSeverity severity)
        {
            this.severity = severity;
            this.state = null;
        }

        public IssueSeverity getSeverity()
        {
            return severity;
        }

        public DecisionState getState()
        {
            return state;
        }

        /**
         * Packs the flags into an int with one bit per ordinal. For example, {CRITICAL, REJECTED}
         * gives 1 | 8 = 9, and a repeated flag sets the same bit again. Stored masks depend on
         * constant order, so reordering the constants changes what saved values mean.
         */
        private static int convert(RuleReportContentFlags[] flags)
        {
            int i = 0;
            for (RuleReportContentFlags flag : flags)
            {
                i = i | (1 << flag.ordinal());
            }
            return i;
        }

        /**
         * Reverses the packing by testing each constant's bit in declaration order. A mask of 9
         * yields [CRITICAL, REJECTED], and 0 yields an empty array. Bits with no matching constant
         * are ignored.
         */
        private static RuleReportContentFlags[] convert(int i)
        {
            ArrayList<RuleReportContentFlags> list = new ArrayList<ReportingSettings.RuleReportContentFlags>();
            for (RuleReportContentFlags flag : RuleReportContentFlags.values())
            {
                if ((i & (1 << flag.ordinal())) != 0)
                {
                    list.add(flag);
                }
            }
            return list.toArray(new RuleReportContentFlags[list.size()]);
        }

    }

    /**
     * Shared by both modes; only the key prefixes keep the checking and presentation values apart.
     */
    private static Preferences userPref = Preferences
            .userNodeForPackage(ReportingSettings.class);

    private static final String DEFAULT_TITLE;

    /**
     * Static initialisers call CheckingPlugin.getInstance(), so the plugin must exist before this
     * class is first used.
     */
    static
    {
        DEFAULT_TITLE = CheckingPlugin.getInstance().getString("Reporting.RENLEREX_MODEL_CHECKER_REPORT");
    }

    private static final String DEFAULT_PATH;

    static
    {
        // The default folder is a plugin-named directory under the application's user data
        // directory.
        File tmpFile = new File(Application.getUserDataDirectory(), CheckingPlugin.getInstance().getString(
                "SAMPLES.REPORT.DIR"));
        DEFAULT_PATH = tmpFile.getAbsolutePath();
    }

    /**
     * Instance-level because it differs per mode: true (portrait) for checking and false
     * (landscape) for presentation.
     */
    private final boolean DEFAULT_PAGE_ORIENTATION;
    private static final PageSizeEnumeration DEFAULT_PAGE_SIZE;

    static
    {
        DEFAULT_PAGE_SIZE = PageSizeEnumeration.A4;
    }

    private static final float DEFAULT_MARGIN;

    static
    {
        // Half an inch converted to the internal length unit; margin fields hold internal units,
        // not points.
        DEFAULT_MARGIN = (float) LengthUnitType.DECIMAL_INCHES.getInternalValue(0.5);
    }

    private static final boolean DEFAULT_BREAK_BETWEEN_SLIDES = true;
    private static final boolean DEFAULT_REPORT_PARAMETERS = false;

    private static final String DEFAULT_XLS_TEMPLATE = "";
    private static final String DEFAULT_XLS_TEMPLATE_RESOURCE = "";

    private final String KEY_PATH;
    private final String KEY_TITLE;
    private final String KEY_REPORT_PDF;
    private final String KEY_REPORT_RTF;
    private final String KEY_REPORT_XML;
    private final String KEY_REPORT_XLS;
    private final String KEY_REPORT_BCF;
    private final String KEY_REPORT_FORMAT;
    private final String KEY_PAGE_ORIENTATION;
    private final String KEY_MARGIN_BOTTOM;
    private final String KEY_MARGIN_LEFT;
    private final String KEY_MARGIN_RIGHT;
    private final String KEY_MARGIN_TOP;
    private final String KEY_PAGE_WIDTH;
    private final String KEY_PAGE_HEIGHT;
    private final String KEY_SLIDE_BREAK;
    private final String KEY_REPORT_PARAMETERS;
    private final String KEY_IMAGE_QUALITY;
    private final String KEY_XLS_TEMPLATE;
    private final String KEY_XLS_TEMPLATE_RESOURCE;
    private final String KEY_RULE_CONTENT_FLAGS;

    private String path;
    private String title;

    private boolean portrait;
    private PageSizeEnumeration pageSize;

    private float marginBottom;
    private float marginLeft;
    private float marginRight;
    private float marginTop;

    private boolean isPageBreakBetweenSlides = DEFAULT_BREAK_BETWEEN_SLIDES;

    private boolean isReportParameters = DEFAULT_REPORT_PARAMETERS;
    
    private AbstractReport.ImageQuality imageQuality = AbstractReport.ImageQuality.HIGH;

    private final boolean isPresentation;

    private String xlsTemplate;

    private Resource xlsTemplateResource;
    
    /**
     * Bit for REJECTED only (1 << 3 = 8); loadSetting uses the same default when no mask is
     * stored.
     */
    private int ruleReportContentFlags = 1 << RuleReportContentFlags.REJECTED.ordinal();

    private ReportFormat[] formats;

    public ReportingSettings(boolean isPresentation)
    {
        // Every key must be assigned before loadSetting runs at the end of the constructor,
        // because it reads through these fields.
        this.DEFAULT_PAGE_ORIENTATION = !isPresentation;
        this.isPresentation = isPresentation;
        String keyPrefix = isPresentation ?
            "presentation_" : "checking_";
        this.KEY_PATH = keyPrefix + "report_path";
        this.KEY_TITLE = keyPrefix + "report_title";
        this.KEY_REPORT_PDF = keyPrefix + "report_pdf";
        this.KEY_REPORT_RTF = keyPrefix + "report_rtf";
        this.KEY_REPORT_XML = keyPrefix + "report_xml";
        this.KEY_REPORT_XLS = keyPrefix + "report_xls";
        this.KEY_REPORT_BCF = keyPrefix + "report_bcf";
        this.KEY_REPORT_FORMAT = keyPrefix + "report_format";
        this.KEY_PAGE_ORIENTATION = keyPrefix + "page_orientation";
        this.KEY_MARGIN_BOTTOM = keyPrefix + "margin_bottom";
        this.KEY_MARGIN_LEFT = keyPrefix + "margin_left";
        this.KEY_MARGIN_RIGHT = keyPrefix + "margin_right";
        this.KEY_MARGIN_TOP = keyPrefix + "margin_top";
        this.KEY_PAGE_WIDTH = keyPrefix + "page_width";
        this.KEY_PAGE_HEIGHT = keyPrefix + "page_height";
        this.KEY_SLIDE_BREAK = keyPrefix + "slide_break";
        this.KEY_REPORT_PARAMETERS = keyPrefix + "report_parameters";
        this.KEY_IMAGE_QUALITY = keyPrefix + "image_quality";
        this.KEY_XLS_TEMPLATE = keyPrefix + "xls_template";
        this.KEY_XLS_TEMPLATE_RESOURCE = keyPrefix + "xls_template_res";
        this.KEY_RULE_CONTENT_FLAGS = keyPrefix + "rule_content";
        loadSetting();
    }

    /**
     * Overwrites every field from preferences and falls back to the mode's defaults when a key is
     * absent.
     */
    public void loadSetting()
    {
        path = userPref.get(KEY_PATH, DEFAULT_PATH);
        title = userPref.get(KEY_TITLE, DEFAULT_TITLE);
        int formatOrdinal = userPref.getInt(KEY_REPORT_FORMAT, -1);
        // A negative value means no format ordinal was ever saved, so the older per-format boolean
        // keys are read instead.
        if (formatOrdinal < 0)
        {
            // old format
            boolean[] formats = new boolean[] {
                    userPref.getBoolean(KEY_REPORT_XML, false),
                    userPref.getBoolean(KEY_REPORT_PDF, !isPresentation),
                    userPref.getBoolean(KEY_REPORT_RTF, false),
                    userPref.getBoolean(KEY_REPORT_XLS, isPresentation),
                    userPref.getBoolean(KEY_REPORT_BCF, false) };
            // The boolean array follows ReportFormat's first five ordinals (XML, PDF, RTF, EXCEL,
            // BCF), and the first true entry wins. For a fresh presentation setup only XLS
            // defaults to true, so index 3 selects EXCEL; a fresh checking setup selects PDF. If
            // every entry is false, formats keeps its previous value.
            for (int i = 0; i < formats.length; i++)
            {
                if (formats[i])
                {
                    this.formats = new ReportFormat[] { ReportFormat.values()[i] };
                    break;
                }
            }
        }
        else
        {
            // The stored number indexes ReportFormat.values() directly, so it only stays
            // meaningful while the enum constants keep their order.
            this.formats = new ReportFormat[] { ReportFormat.values()[formatOrdinal] };
        }
        portrait = userPref.getBoolean(KEY_PAGE_ORIENTATION, DEFAULT_PAGE_ORIENTATION);
        marginBottom = userPref.getFloat(KEY_MARGIN_BOTTOM, DEFAULT_MARGIN);
        marginLeft = userPref.getFloat(KEY_MARGIN_LEFT, DEFAULT_MARGIN);
        marginRight = userPref.getFloat(KEY_MARGIN_RIGHT, DEFAULT_MARGIN);
        marginTop = userPref.getFloat(KEY_MARGIN_TOP, DEFAULT_MARGIN);
        // The page size is stored as a width and height in points rather than a name.
        // PageSizeEnumeration.get maps them back and falls back to A4 when no entry matches
        // exactly.
        float w = userPref.getFloat(KEY_PAGE_WIDTH, DEFAULT_PAGE_SIZE.getWidth());
        float h = userPref.getFloat(KEY_PAGE_HEIGHT, DEFAULT_PAGE_SIZE.getHeight());
        pageSize = PageSizeEnumeration.get(w, h);
        isPageBreakBetweenSlides = userPref.getBoolean(KEY_SLIDE_BREAK, DEFAULT_BREAK_BETWEEN_SLIDES);
        isReportParameters = userPref.getBoolean(KEY_REPORT_PARAMETERS, DEFAULT_REPORT_PARAMETERS);
        String imageQ = userPref.get(KEY_IMAGE_QUALITY, AbstractReport.ImageQuality.HIGH.name());
        imageQuality = AbstractReport.ImageQuality.getQuality(imageQ);
        xlsTemplate = userPref.get(KEY_XLS_TEMPLATE, DEFAULT_XLS_TEMPLATE);
        String resString = userPref.get(KEY_XLS_TEMPLATE_RESOURCE, DEFAULT_XLS_TEMPLATE_RESOURCE);
        xlsTemplateResource = Resource.parse(resString);
        ruleReportContentFlags = userPref.getInt(KEY_RULE_CONTENT_FLAGS, 1 << RuleReportContentFlags.REJECTED.ordinal());
    }

    /**
     * Writes only the first entry of formats, so formats must be non-null and non-empty here. The
     * legacy boolean format keys are not written, so later loads take the ordinal path.
     * Preferences.put throws on a null value, so path, title and xlsTemplate must be non-null.
     */
    public void saveSettings()
    {
        userPref.put(KEY_PATH, path);
        userPref.put(KEY_TITLE, title);
        userPref.putInt(KEY_REPORT_FORMAT, formats[0].ordinal());
        userPref.putBoolean(KEY_PAGE_ORIENTATION, portrait);
        userPref.putFloat(KEY_MARGIN_BOTTOM, marginBottom);
        userPref.putFloat(KEY_MARGIN_LEFT, marginLeft);
        userPref.putFloat(KEY_MARGIN_RIGHT, marginRight);
        userPref.putFloat(KEY_MARGIN_TOP, marginTop);
        userPref.putFloat(KEY_PAGE_WIDTH, pageSize.getWidth());
        userPref.putFloat(KEY_PAGE_HEIGHT, pageSize.getHeight());
        userPref.putBoolean(KEY_REPORT_PARAMETERS, isReportParameters);
        userPref.putBoolean(KEY_SLIDE_BREAK, isPageBreakBetweenSlides);
        userPref.put(KEY_IMAGE_QUALITY, imageQuality.name());
        userPref.put(KEY_XLS_TEMPLATE, xlsTemplate);
        // A null resource is stored as an empty string.
        String resString = xlsTemplateResource != null ? xlsTemplateResource.getString() : "";
        userPref.put(KEY_XLS_TEMPLATE_RESOURCE, resString);
        userPref.putInt(KEY_RULE_CONTENT_FLAGS, ruleReportContentFlags);
    }

    public boolean isPresentation()
    {
        return isPresentation;
    }

    public String getPath()
    {
        return path;
    }

    public String getTitle()
    {
        return title;
    }
    
    /**
     * Replaces the whole mask; flags left out of the array are turned off.
     */
    public void setEnabledRuleReportContentFlags(RuleReportContentFlags[] flags)
    {
        ruleReportContentFlags = RuleReportContentFlags.convert(flags);
    }
    
    public AbstractReport.ImageQuality getImageQuality()
    {
        return imageQuality;
    }
    
    public void setImageQuality(AbstractReport.ImageQuality imageQuality)
    {
        this.imageQuality = imageQuality;
    }

    public boolean isPortrait()
    {
        return portrait;
    }

    public PageSizeEnumeration getPageSize()
    {
        return pageSize;
    }

    public float getMarginBottom()
    {
        return marginBottom;
    }

    public float getMarginLeft()
    {
        return marginLeft;
    }

    public float getMarginRight()
    {
        return marginRight;
    }

    public float getMarginTop()
    {
        return marginTop;
    }

    @Deprecated
    public String getXlsTemplate()
    {
        return xlsTemplate;
    }

    public Resource getXlsTemplateResource()
    {
        return xlsTemplateResource;
    }
    
    public RuleReportContentFlags[] getEnabledRuleReportContentFlags()
    {
        return RuleReportContentFlags.convert(ruleReportContentFlags);
    }

    @Deprecated
    public void setXlsTemplate(String xlsTemplate)
    {
        this.xlsTemplate = xlsTemplate;
    }

    public void setXlsTemplateResource(Resource xlsTemplate)
    {
        this.xlsTemplateResource = xlsTemplate;
    }

    /**
     * Builds an iText Document from the stored page size. Portrait uses the size as stored, and
     * landscape uses the rotated rectangle.
     */
    public Document getDocument()
    {
        Rectangle size = new Rectangle(pageSize);
        // Each margin is converted to points and capped at half of the page's width or height. On
        // A4 (595 x 842 points), a 5-inch left margin of 360 points is cut to 297.5.
        float left = Math.min(getPoints(marginLeft), size.getWidth() * 0.5f);
        float right = Math.min(getPoints(marginRight), size.getWidth() * 0.5f);
        float top = Math.min(getPoints(marginTop), size.getHeight() * 0.5f);
        float bottom = Math.min(getPoints(marginBottom), size.getHeight() * 0.5f);
        return new Document(portrait ? size : size.rotate(), left, right, top, bottom);
    }

    /**
     * Converts an internal length to inches and then to points at 72 per inch, so the 0.5-inch
     * default becomes 36 points.
     */
    private float getPoints(float internal)
    {
        return 72 * (float) LengthUnitType.DECIMAL_INCHES.getExternalValue(internal);
    }

    public boolean isPageBreakBetweenSlides()
    {
        return isPageBreakBetweenSlides;
    }

    /**
     * Only an existing directory is accepted; any other path, including one that does not exist,
     * resets the value to the default report folder.
     */
    public void setPath(String reportPath)
    {
        File newPath = new File(reportPath);
        if (newPath.exists() && newPath.isDirectory())
        {
            this.path = reportPath;
        }
        else
        {
            this.path = DEFAULT_PATH;
        }

    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setPageSize(PageSizeEnumeration pageSizeEnumeration)
    {
        this.pageSize = pageSizeEnumeration;
    }

    /**
     * Values are in internal length units; negative inputs are stored as their absolute value.
     */
    public void setMargins(float left, float right, float top, float bottom)
    {
        marginLeft = Math.abs(left);
        marginRight = Math.abs(right);
        marginTop = Math.abs(top);
        marginBottom = Math.abs(bottom);
    }

    public void setPortrait(boolean portraitOrientation)
    {
        this.portrait = portraitOrientation;
    }

    public void setPageBreakBetweenSlides(boolean breaksBetweenSlides)
    {
        this.isPageBreakBetweenSlides = breaksBetweenSlides;
    }

    public void setReportParameters(boolean isReportParameters)
    {
        this.isReportParameters = isReportParameters;
    }

    public boolean isReportParameters()
    {
        return isReportParameters;
    }

    /**
     * Ordinals of these constants are persisted by saveSettings and matched against the legacy
     * boolean order in loadSetting.
     */
    public enum ReportFormat
    {
        XML(".xml", "XML"),
        PDF(".pdf", "PDF"),
        RTF(".rtf", "RTF"),
        /**
         * The first extension in the array is the default one used when naming files; accept
         * matches any extension in the array.
         */
        EXCEL(new String[] { ".xlsx", ".xls" }, "Excel"),
        /**
         * BCF and BCF2 share ".bcfzip", so accept returns true for both on the same file name.
         */
        BCF(".bcfzip", "v1.0"),
        BCF2(".bcfzip", "v2.0"),
        BCF2_1(".bcf", "v2.1");

        private final String defaultExtension;
        private final String name;
        private final String[] extensions;

        private ReportFormat(String extension, String name)
        {
            this(new String[] { extension }, name);
        }

        private ReportFormat(String[] extensions, String name)
        {
            this.name = name;
            this.extensions = extensions;
            this.defaultExtension = extensions[0];
        }

        /**
         * Case-sensitive, unlike accept. For PDF, "Report.pdf" is returned unchanged, but
         * "Report.PDF" becomes "Report.PDF.pdf".
         */
        public String getFileName(String fileName)
        {
            if (fileName.endsWith(defaultExtension))
                return fileName;
            else
                return fileName + defaultExtension;
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Lower-cases the name before matching, so "Model.XLS" is accepted by EXCEL; a null name
         * returns false.
         */
        public boolean accept(String fileName)
        {
            if (fileName != null)
            {
                fileName = fileName.toLowerCase();
                for (String ext : extensions)
                {
                    if (fileName.endsWith(ext))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Named copies of iText page rectangles; toString gives the plugin's localized label, which
     * lets the values appear directly in a list.
     */
    public static class PageSizeEnumeration extends Rectangle
    {
        private final String name;

        public final static PageSizeEnumeration A5 = new PageSizeEnumeration(
                PageSize.A5, CheckingPlugin.getInstance().getString("PageSize.A5"));

        public final static PageSizeEnumeration A4 = new PageSizeEnumeration(
                PageSize.A4, CheckingPlugin.getInstance().getString("PageSize.A4"));

        public final static PageSizeEnumeration A3 = new PageSizeEnumeration(
                PageSize.A3, CheckingPlugin.getInstance().getString("PageSize.A3"));

        public final static PageSizeEnumeration LETTER = new PageSizeEnumeration(
                PageSize.LETTER, CheckingPlugin.getInstance()
                        .getString("PageSize.LETTER"));

        public final static PageSizeEnumeration LEDGER = new PageSizeEnumeration(
                PageSize.LEDGER, CheckingPlugin.getInstance()
                        .getString("PageSize.LEDGER"));

        public final static PageSizeEnumeration HALFLETTER = new PageSizeEnumeration(
                PageSize.HALFLETTER, CheckingPlugin.getInstance().getString(
                        "PageSize.HALFLETTER"));

        /**
         * Lookup order for get; the first exact match wins.
         */
        public final static PageSizeEnumeration[] ALL = { A5, A4, A3, LETTER, LEDGER, HALFLETTER };

        /**
         * Compares width and height as exact floats. A rotated size, with width and height
         * swapped, matches only if another entry has those dimensions, and otherwise falls back to
         * A4.
         */
        public static PageSizeEnumeration get(float width, float height)
        {
            PageSizeEnumeration result = A4;
            for (int i = 0; i < ALL.length; i++)
            {
                if (ALL[i].getWidth() == width && ALL[i].getHeight() == height)
                {
                    result = ALL[i];
                    break;
                }
            }
            return result;
        }

        private PageSizeEnumeration(Rectangle rec, String name)
        {
            super(rec);
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Stores the given array without copying it; saveSettings later reads only its first element.
     */
    public void setFormats(ReportFormat[] formats)
    {
        this.formats = formats;
    }

    /**
     * Returns the internal array itself, so changing it changes these settings.
     */
    public ReportFormat[] getFormats()
    {
        return formats;
    }

}
