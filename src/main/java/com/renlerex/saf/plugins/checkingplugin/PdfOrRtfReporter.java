/*
 * Turns a checking-result XML file into a PDF or RTF report using the iText (com.lowagie) document
 * API. reportPDF or reportRTF takes the Document from ReportingSettings and attaches a writer. It
 * parses the XML with JDOM, with external entities disabled, and writes a header page followed by
 * the body: report dispatches ConstraintSet, Constraint and Category elements, which in turn emit
 * issues, viewpoints, tables and images. The report methods set the instance fields target,
 * documentType, reportingSettings and the two presentation flags before any rendering, and later
 * steps read them. The static fonts come from the constructor. PDF output goes to a temporary file
 * first; removeBlankPdfPages then copies only the non-blank pages into the target.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Header;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.rtf.RtfWriter2;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.reportsettingplugin.ReportSettingPlugin;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * PdfOrRtfReporter generates the report into a PDF or an RTF file depending on the given parameter.
 */
public class PdfOrRtfReporter extends AbstractReporter
{
	/**
	 * Output format of the current report; ParagraphWithSpace and the user-comment paragraphs
	 * branch on it, using paragraph spacing for PDF and literal newlines otherwise.
	 */
	private enum DocumentType
	{
		PDF,
		RTF
	}

	private static final Logger LOG = LoggerFactory.getLogger(PdfOrRtfReporter.class);

	/**
	 * Used to check if page is not blank, this number will be used to compare genereted page length.
	 */
	private static final int BLANK_PDF_PAGE_SIZE = 38;

	/**
	 * The iText document being filled, taken from the settings at the start of reportPDF or
	 * reportRTF; reportImage reads its page size and margins, so images can only be reported after
	 * one of those calls has set it.
	 */
	private Document target = null;

	/**
	 * Incremented each time a top-level Chapter is created for a constraint set, constraint or
	 * category; it is never reset, so a second report on the same instance continues the
	 * numbering.
	 */
	int chapterNumber = 1;

	/**
	 * Stays null until a report method runs; ParagraphWithSpace treats any value other than PDF,
	 * null included, like RTF.
	 */
	private DocumentType documentType = null;
	/**
	 * Supplies the title, image quality, presentation flag and whether parameters are reported; it
	 * must be assigned before createHeaderPage, which reads the title.
	 */
	private ReportingSettings reportingSettings;
	/**
	 * True when the root has no ConstraintSet and exactly one Category; recomputed from the parsed
	 * root on every report call.
	 */
	private boolean isOnePresentation;
	/**
	 * True when the root has no ConstraintSet children; when set, the table of contents is not
	 * written.
	 */
	private boolean isPresentation;
	/**
	 * When false, sections get setNumberDepth(0), so their titles carry no chapter numbers.
	 */
	private boolean useNumbersInConstraints;

	/**
	 * These fonts are static and shared by every instance; each construction reassigns them from
	 * the current settings, so building a new reporter also changes the fonts of existing ones.
	 */
	private static Font HEADING1_FONT;
	private static Font HEADING2_FONT;
	private static Font HEADING3_FONT;
	private static Font HEADING4_FONT;
	private static Font HEADING5_FONT;
	private static Font HEADING6_FONT;
	private static Font BODY_FONT;
	private static Font USER_COMMENT_FONT;

	/**
	 * Resolves the configured font name and character set into one base font. Every report font
	 * derives from it and differs only in size and style: headings 16, 14 and 12 point bold,
	 * levels 4 to 6 at 11 point bold, body 11 point normal and user comments 11 point italic.
	 * Throws RuntimeException when the name is not registered with FontFactory.
	 */
	private static void initSettings()
	{
		Font baseFont = null;
		ReportSettingPlugin reportSettingPlugin = ReportSettingPlugin.getInstance();

		// Load aggregated list of font names.
		reportSettingPlugin.getRegisteredFontNames();

		String fontName = reportSettingPlugin.getFontName();
		// The registration check comes after the call above, which loads the font names; an
		// unregistered name leaves baseFont null and ends in the exception below.
		if (FontFactory.isRegistered(fontName))
		{
			String charset = reportSettingPlugin.getCharacterSet();
			baseFont = FontFactory.getFont(fontName, charset);
			LOG.info("Font for reporting : " + fontName);
		}

		if (baseFont == null)
		{
			throw new RuntimeException("Setting for Report Font not found.");
		}

		// Reusing getBaseFont keeps the configured glyph set and encoding while setting the size
		// and style per role.
		PdfOrRtfReporter.HEADING1_FONT = new Font(baseFont.getBaseFont(), 16, Font.BOLD);
		PdfOrRtfReporter.HEADING2_FONT = new Font(baseFont.getBaseFont(), 14, Font.BOLD);
		PdfOrRtfReporter.HEADING3_FONT = new Font(baseFont.getBaseFont(), 12, Font.BOLD);
		PdfOrRtfReporter.HEADING4_FONT = new Font(baseFont.getBaseFont(), 11, Font.BOLD);
		PdfOrRtfReporter.HEADING5_FONT = new Font(baseFont.getBaseFont(), 11, Font.BOLD);
		PdfOrRtfReporter.HEADING6_FONT = new Font(baseFont.getBaseFont(), 11, Font.BOLD);
		PdfOrRtfReporter.BODY_FONT = new Font(baseFont.getBaseFont(), 11, Font.NORMAL);
		PdfOrRtfReporter.USER_COMMENT_FONT = new Font(baseFont.getBaseFont(), 11, Font.ITALIC);
	}

	/**
	 * Creates a new PDF or RTF reporter.
	 * 
	 * @param xmlFile the checking XML file
	 * @param useNumbersInConstraints if <code>true</code>, numbering is included in the constraint results
	 */
	PdfOrRtfReporter(File xmlFile, boolean useNumbersInConstraints)
	{
		super(xmlFile);
		this.useNumbersInConstraints = useNumbersInConstraints;
		// Fonts are initialised eagerly, so construction fails with a RuntimeException when the
		// font is missing, before any output file is created.
		initSettings();
	}

	/**
	 * A root with zero ConstraintSet children, including an empty root, counts as a presentation.
	 */
	private boolean isPresentation(Element root)
	{
		List<Element> csets = (List<Element>) root.getChildren("ConstraintSet");
		return (csets.size() == 0);
	}

	/**
	 * Example: no ConstraintSet and one Category gives true; no ConstraintSet and two Categories
	 * gives false, and so does any ConstraintSet.
	 */
	private boolean isOnePresentation(Element root)
	{
		List<Element> csets = (List<Element>) root.getChildren("Category");

		return (isPresentation(root) && (csets.size() == 1));
	}

	/**
	 * Does nothing when targetFile is null. The order matters: the Header is added, the writer is
	 * attached, the document is opened, and only then is the XML parsed and rendered. Closing the
	 * document finishes the temp file, and blank-page removal then produces the target.
	 */
	protected void reportPDF(File targetFile, ReportingSettings reportingSettings)
		throws JDOMException, IOException, DocumentException
	{
		if (targetFile != null)
		{
			// The page size and margins of this settings-owned Document later decide how images
			// are scaled.
			target = reportingSettings.getDocument();
			this.reportingSettings = reportingSettings;
			this.documentType = DocumentType.PDF;

			// Header is document metadata and has to be added before open() to be written.
			target.add(new Header(res.getString("PdfOrRtfReporter.HeaderName"), ""));

			// createTempFile creates the file on disk; if the exists check failed, nothing would
			// be written and targetFile would stay untouched.
			File tempFile = File.createTempFile("pdfReport", ".pdf");
			if (tempFile != null && tempFile.exists())
			{
				FileOutputStream tempOut = new FileOutputStream(tempFile);
				// If anything throws before written is set, the finally block deletes the partial
				// temp file and the exception propagates, so removeBlankPdfPages is never reached.
				boolean written = false;
				try
				{
					PdfWriter writer = PdfWriter.getInstance(target, tempOut);

					// Makes the viewer open with the outline panel shown; chapters and sections
					// become outline entries.
					writer.setViewerPreferences(PdfWriter.PageModeUseOutlines | PdfWriter.NonFullScreenPageModeUseThumbs);

					// Keeps images in the order they were added relative to the text, instead of
					// letting iText move text ahead of an image that does not fit on the current
					// page.
					writer.setStrictImageSequence(true);
					target.open();

					/* Create a DOM document */
					SAXBuilder builder = new SAXBuilder();
					// Do not resolve external entities.
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					org.jdom.Document src = builder.build(xmlFile);
					Element root = src.getRootElement();
					// Both flags must be computed before createHeaderPage, which reads them.
					isOnePresentation = isOnePresentation(root);
					isPresentation = isPresentation(root);

					createHeaderPage(root, target);

					reportCheckingResults(target, src);

					// Closing the document flushes the PDF into tempOut, so it must happen before
					// the stream is closed in the finally block.
					target.close();
					written = true;
				}
				finally
				{
					tempOut.close();
					if (!written)
					{
						tempFile.delete();
					}
				}

				// Runs only after the temp PDF was written completely; the temp file is renamed or
				// deleted inside.
				removeBlankPdfPages(tempFile, targetFile);
			}
		}
	}

	/**
	 * Reads the temporary file and finds pages with blank content, i.e. pages whose content is not
	 * longer than BLANK_PDF_PAGE_SIZE.
	 * 
	 * Final write is done page by page from temp file to target file, skipping the blank pages.
	 */
	public void removeBlankPdfPages(File tempFile, File targetFile)
	{

		// Copies the temp PDF into targetFile page by page through PdfCopy, skipping blank pages.
		// Every exception is caught and logged, not thrown. If the copy did not finish, the temp
		// file is renamed onto the target as a fallback, so the blank pages stay in.
		PdfReader r = null;
		RandomAccessFileOrArray raf = null;
		FileOutputStream out = null;
		boolean copied = false;
		try
		{
			r = new PdfReader(tempFile.getAbsolutePath());
			// getPageContent needs a RandomAccessFileOrArray over the same file as the reader.
			raf = new RandomAccessFileOrArray(tempFile.getAbsolutePath());
			// The output document starts with the rotated size of page 1; the imported pages keep
			// their own sizes.
			Document document = new Document(r.getPageSizeWithRotation(1));
			out = new FileOutputStream(targetFile);
			PdfCopy writer = new PdfCopy(document, out);
			document.open();
			PdfImportedPage page = null;
			// PdfReader page numbers are 1-based and run up to getNumberOfPages inclusive.
			for (int i = 1; i <= r.getNumberOfPages(); i++)
			{

				// Only the length of the page's content stream is measured. Example: 30 bytes is
				// at most 38, so the page is dropped; 39 bytes keeps it.
				byte[] bContent = r.getPageContent(i, raf);
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				bs.write(bContent);

				// Page is not blank if it has more characters than BLANK_PDF_PAGE_SIZE
				if (bContent.length > BLANK_PDF_PAGE_SIZE)
				{
					page = writer.getImportedPage(r, i);
					writer.addPage(page);
				}
				bs.close();
			}
			// The document is closed before the copy writer, and copied is set only after both
			// closes succeed.
			document.close();
			writer.close();
			copied = true;
		}
		catch (Exception e)
		{
			LOG.error("Error in creating pdf file: " + (tempFile != null ? tempFile.getAbsolutePath()
				: ""), e);
		}
		finally
		{
			// Reader, random-access file and output stream are closed independently, so one
			// failing close does not skip the others.
			if (r != null)
			{
				r.close();
			}
			try
			{
				if (raf != null)
				{
					raf.close();
				}
			}
			catch (IOException ioe)
			{
				LOG.error("Error in closing pdf file", ioe);
			}
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ioe)
			{
				LOG.error("Error in closing pdf file", ioe);
			}
			// After a failed copy the temp file is renamed onto the target; deleteOnExit then
			// schedules another removal attempt at JVM exit in case the immediate delete left the
			// temp file behind.
			if (tempFile != null)
			{
				if (!copied)
				{
					tempFile.renameTo(targetFile);
				}
				tempFile.delete();
				tempFile.deleteOnExit();
			}
		}
	}

	/**
	 * Same steps as reportPDF, but the writer writes straight to targetFile, with no temp file and
	 * no blank-page pass. The document is closed only if it was opened, and the stream is always
	 * closed afterwards, so a failure can leave a partial target file.
	 */
	protected void reportRTF(File targetFile, ReportingSettings reportingSettings)
		throws JDOMException, IOException, DocumentException
	{
		if (targetFile != null)
		{
			target = reportingSettings.getDocument();
			this.reportingSettings = reportingSettings;
			this.documentType = DocumentType.RTF;

			target.add(new Header(res.getString("PdfOrRtfReporter.HeaderName"), ""));

			FileOutputStream out = new FileOutputStream(targetFile);
			try
			{
				RtfWriter2 writer = RtfWriter2.getInstance(target, out);
				// TOC entries are generated from chapter and section titles.
				writer.setAutogenerateTOCEntries(true);
				target.open();

				/* Create a DOM document */
				SAXBuilder builder = new SAXBuilder();
				// Do not resolve external entities.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				org.jdom.Document src = builder.build(xmlFile);
				Element root = src.getRootElement();
				isOnePresentation = isOnePresentation(root);
				isPresentation = isPresentation(root);

				createHeaderPage(root, target);

				reportCheckingResults(target, src);
			}
			finally
			{
				try
				{
					// An exception before target.open() leaves the document unopened, so close is
					// attempted only on an open document.
					if (target.isOpen())
					{
						target.close();
					}
				}
				finally
				{
					out.close();
				}
			}
		}
	}

	/**
	 * Levels 1 to 5 map to the matching heading font; any other value, including 0, negatives and
	 * 6 or more, uses HEADING6_FONT. Example: a child of a depth-2 section is requested at level
	 * 3, giving a 12 point bold title.
	 */
	protected Paragraph createTitle(String title, int numberLevel)
	{
		Font font = HEADING6_FONT;
		switch (numberLevel)
		{
			case 1:
				font = HEADING1_FONT;
				break;
			case 2:
				font = HEADING2_FONT;
				break;
			case 3:
				font = HEADING3_FONT;
				break;
			case 4:
				font = HEADING4_FONT;
				break;
			case 5:
				font = HEADING5_FONT;
				break;
			default:
				break;
		}
		return new Paragraph(title, font);
	}

	/**
	 * Renders the body with a null parent section, so top-level elements become Chapters added
	 * directly to target.
	 */
	protected void reportCheckingResults(Document target, org.jdom.Document src) throws IOException,
		DocumentException
	{
		Element root = src.getRootElement();
		report(root, null, target);
	}

	/**
	 * Create header above page.
	 */
	private void createHeaderPage(Element rootNode, Document section) throws DocumentException
	{
		// An explicit Header element replaces the generated header table: each Line becomes a
		// paragraph, style "bold" selects HEADING1_FONT, and an empty line becomes a newline so
		// its vertical space is kept.
		Element headerElement = rootNode.getChild("Header");
		if (headerElement != null)
		{
			List lines = headerElement.getChildren("Line");
			int n = lines.size();
			for (int i = 0; i < n; i++)
			{
				Element line = (Element) lines.get(i);
				String style = line.getAttributeValue("style");
				Font font = (style != null && style.equals("bold")) ? HEADING1_FONT : BODY_FONT;
				String text = (!line.getText().equals("")) ? line.getText() : "\n";
				Paragraph paragraph = new Paragraph(text, font);
				section.add(paragraph);
			}
		}
		else
		{
			// Without a Header element, the header is a two-column table of ProductModelInfo under
			// the title from the settings.
			Element infoNode = rootNode.getChild("ProductModelInfo");

			String title = reportingSettings.getTitle();
			headerTable(infoNode, title, section);
			// For a single presentation, the one category's name is shown centred 30 points below
			// the table; it requires Category/CategoryInfo/CategoryName to be present.
			if (isOnePresentation)
			{
				Element category = rootNode.getChild("Category");
				String presentationTitle = category.getChild("CategoryInfo")
					.getChild("CategoryName").getValue();
				Paragraph paragraph = new Paragraph(presentationTitle, HEADING1_FONT);
				paragraph.setAlignment(Paragraph.ALIGN_CENTER);
				paragraph.setSpacingBefore(30);
				section.add(paragraph);
			}
		}

		// The table of contents is written only for constraint-based reports and requires a TOC
		// child; each DisplayTable in it becomes one table.
		if (!isPresentation)
		{
			Paragraph tocParagraph = new Paragraph();
			section.add(tocParagraph);

			// Create TOCs from TOC-file
			Element toc = rootNode.getChild("TOC");
			List tables = toc.getChildren("DisplayTable");
			if (tables != null)
			{
				Iterator iter = tables.iterator();
				while (iter.hasNext())
				{
					Element table = (Element) iter.next();
					reportTableOfContents(table, section);
				}

			}
		}
	}

	/**
	 * Returns the display name of an element.
	 */
	protected String getDisplayName(Element element)
	{
		// Requires a DisplayInfo child with a DisplayName; used for constraint sets, constraints
		// and parameters.
		Element info = element.getChild("DisplayInfo");
		return info.getChild("DisplayName").getValue();
	}

	/**
	 * Returns the display comment of an element.
	 */
	protected String getDisplayComment(Element element)
	{
		Element info = element.getChild("DisplayInfo");
		return info.getChild("DisplayComment").getValue();
	}

	/**
	 * Report elements recursively.
	 */
	protected void report(Element root, Section parentSection, Document target)
		throws BadElementException, MalformedURLException, DocumentException, IOException
	{
		// Visits all children in document order; only ConstraintSet, Constraint and Category are
		// rendered and other names are skipped. target is non-null only on the top-level call,
		// while nested calls pass null because their sections are already attached to the parent
		// through addSection.
		List children = root.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			Element element = (Element) iter.next();
			String name = element.getName();
			Section section = null;

			if (name.equals("ConstraintSet"))
			{
				section = reportConstraintSet(element, parentSection);
				// Each constraint set ends with a page break.
				section.newPage();
			}
			else if (name.equals("Constraint"))
			{
				section = reportConstraint(element, parentSection);
			}
			else if (name.equals("Category"))
			{
				section = reportCategory(element, parentSection);
			}

			if (!useNumbersInConstraints && section != null)
			{
				section.setNumberDepth(0);
			}

			// Only Chapters are added to the document; a nested result is already part of its
			// parent.
			if (target != null && section != null && section instanceof Chapter)
			{
				target.add(section);
			}
		}
	}

	/**
	 * Report a ConstraintSet.
	 */
	protected Section reportConstraintSet(Element cset, Section parentSection)
		throws BadElementException, MalformedURLException, DocumentException, IOException
	{
		// At top level a new numbered Chapter is created; otherwise a subsection one level deeper.
		// Example: under a parent of number depth 1, the subsection gets depth 2 and a 14 point
		// title. The set's children are then rendered recursively into this section.
		String displayName = getDisplayName(cset);
		if (parentSection == null)
		{
			parentSection = new Chapter(createTitle(displayName, 1), chapterNumber++);
			if (!useNumbersInConstraints)
			{
				parentSection.setNumberDepth(0);
			}
		}
		else
		{
			parentSection = parentSection.addSection(
				createTitle(displayName, parentSection.getNumberDepth() + 1),
				parentSection.getNumberDepth() + 1);
		}

		report(cset, parentSection, null);
		return parentSection;
	}

	/**
	 * Report Constraint.
	 */
	protected Section reportConstraint(Element constraint, Section parentSection)
		throws BadElementException, MalformedURLException, DocumentException, IOException
	{
		// The title gets the localised result suffix when ResultType is PASSED or IRRELEVANT, for
		// example "Name (" + the passed text + ")".
		String displayName = getDisplayName(constraint);
		String resultType = reportResultType(constraint, parentSection);
		if (resultType != null)
		{
			displayName = displayName + " (" + resultType + ")";
		}

		if (parentSection == null)
		{
			parentSection = new Chapter(createTitle(displayName, 1), chapterNumber++);
			if (!useNumbersInConstraints)
			{
				parentSection.setNumberDepth(0);
			}
		}
		else
		{
			// With numbering off, no subsection is created: the title paragraph goes straight into
			// the parent and the parent's depth is set to 0. Later titles under the same parent
			// are therefore requested at level 1, which uses the 16 point font.
			if (!useNumbersInConstraints)
			{
				parentSection.add(createTitle(displayName, parentSection.getNumberDepth() + 1));
				parentSection.setNumberDepth(0);
			}
			else
			{
				parentSection = parentSection.addSection(
					createTitle(displayName, parentSection.getNumberDepth() + 1),
					parentSection.getNumberDepth() + 1);
			}
		}

		// Parameter tables are written before the results.
		if (reportingSettings.isReportParameters())
		{
			reportReportParameters(constraint, parentSection);
		}

		Element categories = constraint.getChild("Categories");
		// The localised Results heading appears only when at least one Category is present under
		// Categories.
		if (categories != null && !categories.getChildren("Category").isEmpty())
		{
			parentSection.add(new Paragraph(res.getString("PdfOrRtfReporter.Results"), HEADING4_FONT));
			reportCategories(categories, parentSection);
		}

		return parentSection;
	}

	/**
	 * Returns null for any ResultType other than PASSED or IRRELEVANT, missing included, so no
	 * suffix is added.
	 */
	private String reportResultType(Element constraint, Section section)
	{
		String storedResult = constraint.getChildText("ResultType");
		String resultName = null;
		if ("PASSED".equals(storedResult))
		{
			resultName = res.getString("PdfOrRtfReporter.PASSED");
		}
		else if ("IRRELEVANT".equals(storedResult))
		{
			resultName = res.getString("PdfOrRtfReporter.IRRELEVANT");
		}
		return resultName;
	}

	/**
	 * Report ReportParameters.
	 */
	protected void reportReportParameters(Element constraint, Section section)
		throws BadElementException
	{
		// A constraint without ReportParameters adds nothing.
		Element parametersElement = constraint.getChild("ReportParameters");
		if (parametersElement != null)
		{
			List parameters = parametersElement.getChildren("Parameter");

			Iterator iter = parameters.iterator();
			while (iter.hasNext())
			{
				Element parameter = (Element) iter.next();
				reportParameter(parameter, section, true);
			}
		}
	}

	/**
	 * Report a Parameter. Only parameters of parametertype TABLE are reported.
	 * 
	 * @param parameter
	 * @param section
	 * @param isReport
	 * @throws BadElementException
	 */
	protected void reportParameter(Element parameter, Section section, boolean isReport)
		throws BadElementException
	{
		// Requires a parametertype attribute; only the value TABLE produces output, and every
		// other type is ignored.
		if (parameter.getAttribute("parametertype").getValue().equals("TABLE"))
		{
			reportTableParameter(parameter, section, isReport);
		}
	}

	/**
	 * Grey header cells, then data rows alternating light blue and white; headerTable reuses the
	 * header colour.
	 */
	private final Color TABLE_HEADER_COLOR = new Color(220, 220, 220);
	private final Color ODD_ROW_COLOR = Color.WHITE;
	private final Color EVEN_ROW_COLOR = new Color(230, 240, 255);

	/**
	 * Report a ReportParameter of parametertype TABLE.
	 * 
	 * @param parameter
	 * @param section
	 * @param isReport
	 * @throws BadElementException
	 */
	protected void reportTableParameter(Element parameter, Section section, boolean isReport)
		throws BadElementException
	{
		// Writes a heading from the localised pattern with the display name as argument {0}, then
		// the display comment, then a table at 90% width. The column count is taken from the
		// number of children of the first TableRow, so at least one row is required. The first row
		// is rendered as header cells.
		String displayName = getDisplayName(parameter);
		String displayComment = getDisplayComment(parameter);
		MessageFormat tableParameterHeaderFormat = new MessageFormat(
			res.getString("PdfOrRtfReporter.ReportParameterHeader"));
		section.add(new Paragraph(tableParameterHeaderFormat.format(new Object[] { displayName }),
			HEADING4_FONT));
		section.add(new Paragraph(displayComment, BODY_FONT));

		Element tableElement = parameter.getChild("DisplayTable");
		int nrColumns = tableElement.getChild("TableRow").getChildren().size();
		Table table = new Table(nrColumns);
		table.setPadding(1);
		table.setWidth(90f);

		List rows = tableElement.getChildren("TableRow");
		int rowIndex = 0;
		Iterator rowIter = rows.iterator();
		while (rowIter.hasNext())
		{
			Element rowElement = (Element) rowIter.next();
			// rowIndex counts the header row too, so the first data row (index 1) is white and the
			// second (index 2) light blue.
			Color rowColor = (rowIndex % 2 == 0) ? EVEN_ROW_COLOR : ODD_ROW_COLOR;

			List cellElements = rowElement.getChildren("TableCell");
			Iterator colIter = cellElements.iterator();
			while (colIter.hasNext())
			{
				Element cellElement = (Element) colIter.next();

				if (rowIndex == 0)
				{
					// Header row.
					Cell cell = new Cell(new Paragraph(cellElement.getValue(), HEADING4_FONT));
					cell.setBackgroundColor(TABLE_HEADER_COLOR);
					cell.setHeader(true);
					table.addCell(cell);
				}
				else
				{
					// Not header row.
					Cell cell = new Cell(new Paragraph(cellElement.getValue(), BODY_FONT));
					cell.setBackgroundColor(rowColor);
					table.addCell(cell);
				}
			}
			rowIndex++;
		}
		section.add(table);
	}

	/**
	 * @param productModelInfo
	 * @param title
	 * @param section
	 * @throws DocumentException
	 */
	private void headerTable(Element productModelInfo, String title, Document section)
		throws DocumentException
	{
		// Builds a two-column table at full width with a 30:70 width ratio. The title cell spans
		// both columns, and each value from getHeaderTableData fills the next cell in order; null
		// values are written as empty text.
		String[][] data = getHeaderTableData(productModelInfo);
		Table table = new Table(2);
		table.setPadding(1);
		table.setWidths(new int[] { 30, 70 });
		table.setWidth(100f);

		// title
		Cell titleCell = new Cell(new Paragraph(title, HEADING1_FONT));
		titleCell.setBackgroundColor(TABLE_HEADER_COLOR);
		titleCell.setHeader(true);
		titleCell.setColspan(2);
		titleCell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
		table.addCell(titleCell);

		// rest rows
		for (int i = 0; i < data.length; i++)
		{
			String[] values = data[i];
			for (int j = 0; j < values.length; j++)
			{
				String value = values[j] != null ? values[j] : "";
				Cell cell = new Cell(new Paragraph(value, BODY_FONT));
				table.addCell(cell);
			}
		}
		section.add(table);
	}

	/**
	 * Report TableOfContents as table.
	 * 
	 * @param tableElement
	 * @param section
	 * @throws DocumentException
	 */
	protected void reportTableOfContents(Element tableElement, Document section)
		throws DocumentException
	{
		// The column count is the child count of the first TableRow. Exactly 7 columns get fixed
		// relative widths that leave half the width for the name column.
		Element oneRow = tableElement.getChild("TableRow");
		int nrColumns = oneRow.getChildren().size();
		Table table = new Table(nrColumns);
		table.setPadding(1);
		// If there are 7 columns, use special widths.
		if (nrColumns == 7)
		{
			table.setWidths(new int[] { 50, 5, 5, 5, 5, 5, 25 });
		}

		table.setWidth(100f);

		List rows = tableElement.getChildren("TableRow");
		int rowIndex = 0;
		Iterator rowIter = rows.iterator();
		while (rowIter.hasNext())
		{
			Element rowElement = (Element) rowIter.next();

			Attribute levelAtt = rowElement.getAttribute("level");
			// A missing level means 0; the value is capped at the last INDENTATIONS index, and a
			// non-numeric value makes parseInt throw.
			int level = (levelAtt != null ? Integer.parseInt(levelAtt.getValue()) : 0);
			level = Math.min(level, INDENTATIONS.length - 1);

			Attribute rowType = rowElement.getAttribute("rowtype");
			boolean header = (rowType != null && rowType.getValue().equals("HEADER"));

			List cellElements = rowElement.getChildren("TableCell");
			int colIndex = 0;
			Iterator colIter = cellElements.iterator();
			while (colIter.hasNext())
			{
				Element cellElement = (Element) colIter.next();
				String text = cellElement.getValue();

				// Add indentation in first column
				if (colIndex == 0)
				{
					// The indentation prefix is added to the first column of every row, header row
					// included.
					text = INDENTATIONS[level] + text;
				}

				if (rowIndex == 0)
				{
					// Header row.
					// Try to replace header names in columns 1-5 by prefixes only, to be able to
					// use
					// smaller column widths and be able to produce more space to the first column
					// with constraint names.

					if (colIndex > 0 && colIndex < 6)
					{
						// 3 letters only should be enough to understand the meaning.
						text = text.substring(0, (text.length() > 3 ? 3 : text.length()));
					}
					// Example of the shortening above: a column header "Passed" in columns 1 to 5
					// becomes "Pas", while column 0 and column 6 keep their full text.
					Cell cell = new Cell(new Paragraph(text, HEADING4_FONT));
					cell.setBackgroundColor(TABLE_HEADER_COLOR);
					cell.setHeader(true);
					cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
					table.addCell(cell);
				}
				else
				{
					// Rows marked rowtype HEADER get a bold first column; all columns after the
					// first are centred.
					Cell cell = new Cell(new Paragraph(text, (colIndex == 0 && header) ? HEADING4_FONT
						: BODY_FONT));
					table.addCell(cell);
					if (colIndex > 0)
					{
						cell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_CENTER);
					}
				}
				colIndex++;
			}
			rowIndex++;
		}
		section.add(table);
	}

	/**
	 * Report a Categories tag.
	 */
	protected Section reportCategories(Element parent, Section parentSection)
		throws DocumentException, BadElementException, MalformedURLException, IOException
	{
		// All Category children are written into the same section, which is returned unchanged.
		List children = parent.getChildren("Category");
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			Element category = (Element) iter.next();
			reportCategory(category, parentSection);
		}
		return parentSection;
	}

	protected Section reportCategory(Element category, Section parentSection)
		throws DocumentException, BadElementException, MalformedURLException, IOException
	{
		// Get the category name and add a title for the chapter (chapterSection)
		String name = category.getChild("CategoryInfo").getChild("CategoryName").getValue();
		if (name == null)
		{
			name = "";
		}

		// Nested categories reuse the parent section instead of opening a subsection, so their
		// content flows into it. With a single presentation each top-level category gets an untitled,
		// unnumbered chapter, because its name is already shown on the header page.
		if (!isOnePresentation)
		{
			if (parentSection == null)
			{
				parentSection = new Chapter(createTitle(name, 1), chapterNumber++);
			}
		}
		else if (parentSection == null)
		{
			// The untitled chapter gets depth 0, so neither a number nor a heading appears.
			parentSection = new Chapter("", chapterNumber++);
			((Chapter) parentSection).setNumberDepth(0);
		}

		// Category content is indented 10 points beyond the section's left indentation; issues use
		// 15.
		float indent = parentSection.getIndentationLeft() + 10;

		// The category name is the default title, and a Title child replaces it only as
		// reportTitleAndDescription allows.
		reportTitleAndDescription(category, parentSection, indent, name, "");
		Element viewPoints = category.getChild("ViewPoints");
		if (viewPoints != null)
		{
			List viewpointElements = viewPoints.getChildren("ViewPoint");
			if (viewpointElements != null && !viewpointElements.isEmpty())
			{
				reportCategoryViewpoints(viewpointElements, parentSection);
			}
		}

		// Nested categories are rendered before this category's issues; an Issues child is
		// required because reportIssues reads it directly.
		reportCategories(category, parentSection);
		reportIssues(category, parentSection);

		return parentSection;
	}

	/**
	 * Reports title and description of an element.
	 */
	private void reportTitleAndDescription(Element element, Section section, float indent,
		String defaultTitle, String defaultDescription)
	{
		// Replaces null defaults with empty strings before comparing.
		if (defaultTitle == null)
		{
			defaultTitle = "";
		}
		if (defaultDescription == null)
		{
			defaultDescription = "";
		}

		// Report the title.
		String title = defaultTitle;
		Element titleElement = element.getChild("Title");
		if (titleElement != null)
		{
			String value = titleElement.getValue();
			// A Title replaces the default only when it is non-empty and not already contained in
			// it. Example: default "Gap (Accepted)" and Title "Gap" keeps the default, so the
			// decision suffix survives.
			if (!value.isEmpty() && !title.contains(value))
			{
				title = value;
			}
		}
		if (!title.isEmpty())
		{
			ParagraphWithSpace para = new ParagraphWithSpace(title, HEADING4_FONT, true, false);
			section.add(para);
			// The indentation is set after add, which still applies because the same paragraph
			// object is inside the section.
			para.setIndentationLeft(indent);
		}

		// Report the description.
		String description = "";
		Element descriptionElement = element.getChild("Description");
		if (descriptionElement != null)
		{
			String value = descriptionElement.getValue();
			if (!value.isEmpty())
			{
				description = value;
			}
		}
		// The element's Description wins; the default is appended on a new line only when the
		// description does not already contain it. Example: "A" with default "B" gives "A\nB".
		if (description.isEmpty())
		{
			description = defaultDescription;
		}
		else if (!defaultDescription.isEmpty() && !description.contains(defaultDescription))
		{
			description += "\n" + defaultDescription;
		}
		if (!description.isEmpty())
		{
			ParagraphWithSpace para = new ParagraphWithSpace(description, BODY_FONT, true, false);
			section.add(para);
			para.setIndentationLeft(indent);
		}
	}

	/**
	 * Report viewpoints of a category.
	 */
	private void reportCategoryViewpoints(List<Element> viewpoints, Section parentSection)
		throws BadElementException, MalformedURLException, IOException
	{
		if (viewpoints == null || viewpoints.size() < 1)
		{
			return;
		}

		for (Element vp : viewpoints)
		{
			boolean imageAdded = reportImage(vp, parentSection);

			/* Add possible user comment. */
			String userComment = vp.getChildText("UserComment");
			if (userComment != null && userComment.length() > 0)
			{
				// In RTF, when an image was just added, ParagraphWithSpace puts a newline on both
				// sides of the comment to separate it from the image; in PDF, or without an image,
				// a plain paragraph is used.
				Paragraph userCommentParagraph = imageAdded && documentType == DocumentType.RTF
					? new ParagraphWithSpace(userComment, USER_COMMENT_FONT) : new Paragraph(
					userComment, USER_COMMENT_FONT);
				userCommentParagraph.setIndentationLeft(parentSection.getIndentation());
				userCommentParagraph.setSpacingBefore(0);
				userCommentParagraph.setSpacingAfter(0);
				parentSection.add(userCommentParagraph);
			}
		}
	}

	/**
	 * A non-static inner class because it reads the enclosing reporter's documentType when
	 * constructed. In PDF the requested space becomes 12 points of spacing; otherwise newlines are
	 * added to the text. Example: RTF with both flags and "abc" produces "\nabc\n".
	 */
	protected class ParagraphWithSpace extends Paragraph
	{
		private static final long serialVersionUID = 1L;

		ParagraphWithSpace(String content, Font font)
		{
			this(content, font, true, true);
		}

		ParagraphWithSpace(String content, Font font, boolean topSpace, boolean bottomSpace)
		{
			if (documentType == DocumentType.PDF)
			{
				if (topSpace)
				{
					this.setSpacingBefore(12f);
				}
				if (bottomSpace)
				{
					this.setSpacingAfter(12f);
				}
			}
			else
			{
				if (topSpace)
				{
					content = "\n" + content;
				}
				if (bottomSpace)
				{
					content += "\n";
				}
			}
			this.add(new Chunk(content, font));
		}
	}

	/**
	 * Report Issues of a category.
	 */
	protected void reportIssues(Element category, Section categorySection)
		throws MalformedURLException, IOException, DocumentException
	{
		// Treats every child of Issues as an issue, whatever its name, and requires IssueName and
		// IssueDescription. Each issue contributes a title with its decision, a description, its
		// viewpoints and its component images.
		Element issuesElement = category.getChild("Issues");
		List issues = issuesElement.getChildren();

		for (int i = 0; i < issues.size(); i++)
		{
			Element issue = (Element) issues.get(i);
			String name = issue.getChild("IssueName").getValue();
			// Create decision string by decision code and add to title
			String decision = getDecisionString(issue.getChildText("UserDecision"));
			float indent = categorySection.getIndentationLeft() + 15;

			// An empty name gets no decision suffix; otherwise an ACCEPT decision gives "Name (" +
			// the accepted text + ")".
			if (name == null || name.length() <= 0)
			{
				name = "";
			}
			else if (decision != null && decision.length() > 0)
			{
				name = name + " (" + decision + ")";
			}

			String description = issue.getChild("IssueDescription").getValue();
			if (description != null && description.length() > 0)
			{
				// Only one trailing newline is removed from the description.
				if (description.endsWith("\n"))
				{
					description = description.substring(0, description.length() - 1);
				}
			}
			else
			{
				description = "";
			}

			reportTitleAndDescription(issue, categorySection, indent, name, description);
			reportViewPoints(issue, categorySection, indent);
			reportComponentImagesAndComments(issue, categorySection, indent);
		}
	}

	/**
	 * Report ViewPoints of an issue.
	 * 
	 * @param issue Issue element.
	 * @param categorySection
	 * @param indent
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws DocumentException
	 */
	private void reportViewPoints(Element issue, Section categorySection, float indent)
		throws MalformedURLException, IOException, DocumentException
	{
		Element viewpointsElement = issue.getChild("ViewPoints");
		if (viewpointsElement != null)
		{
			// Each viewpoint carries its own IssueUserComment, while Location and SlideId come
			// from the issue and so repeat for every viewpoint.
			List<Element> viewpoints = (List<Element>) viewpointsElement
				.getChildren("ViewPoint");
			if (viewpoints != null && !viewpoints.isEmpty())
			{
				for (Element viewpoint : viewpoints)
				{
					reportUserImageAndComment(viewpoint, categorySection, indent, viewpoint
						.getChildText("IssueUserComment"), issue
						.getChildText("Location"), issue
						.getChildText("SlideId"));
				}
			}
		}
	}

	private void reportComponentImagesAndComments(Element issue, Section categorySection,
		float indent) throws BadElementException, MalformedURLException, IOException
	{
		// Only component references with at least one ViewPoint produce output: first the
		// reference's title and description, then one image per viewpoint with its comment.
		List children = issue.getChildren("ComponentReference");
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			Element reference = (Element) iter.next();
			Element viewpointsElement = reference.getChild("ViewPoints");
			if (viewpointsElement != null)
			{
				List<Element> viewPointsElements = (List<Element>) viewpointsElement
					.getChildren("ViewPoint");
				if (viewPointsElements != null && viewPointsElements.size() > 0)
				{
					reportTitleAndDescription(reference, categorySection, indent, "", "");

					for (Element viewpoint : viewPointsElements)
					{
						// Get user comment and component comment.
						String realComment = viewpoint.getChildText("Comment");
						// The comment combines the reference's DisplayName with the viewpoint's
						// Comment.
						String userComment = reference
							.getChildText("DisplayName");

						if (realComment != null && realComment.length() > 0)
						{
							userComment += "\n" + realComment;
							// Removes blank or whitespace-only lines, then trims. Example: "Pump"
							// plus "\nLeak" gives "Pump\n\nLeak", which becomes "Pump\nLeak".
							userComment = userComment.replaceAll("(?m)^[ \t]*\r?\n", "").trim();
						}
						reportUserImageAndComment(viewpoint, categorySection, indent, userComment,
							null, null);
					}
				}
			}
		}
	}

	/**
	 * Check the decision value and replace with particular international string
	 * 
	 * @param storedDecision
	 * @return decision
	 */
	protected String getDecisionString(String storedDecision)
	{
		// Maps ACCEPT and REJECT to localised text; any other value, null included, gives an empty
		// string.
		String decision = "";
		if ("ACCEPT".equals(storedDecision))
		{
			decision = res.getString("PdfOrRtfReporter.ACCEPTED");
		}
		else if ("REJECT".equals(storedDecision))
		{
			decision = res.getString("PdfOrRtfReporter.REJECTED");
		}
		return decision;
	}

	/**
	 * Report image and user comment.
	 */
	protected void reportUserImageAndComment(Element categoryElement, Section section, float indent,
		String userComment, String location, String slideId) throws BadElementException,
		MalformedURLException, IOException
	{
		// Add the slide id to the top right corner of the page.
		// This is something special needed by Presentation.
		if (slideId != null && slideId.length() > 0)
		{
			// The slide id is formatted through a PresentationPlugin resource pattern and
			// right-aligned above the image.
			String string = PresentationPlugin.getInstance().getString(
				"PresentationStatusBar.TrackingID.Format", slideId);
			Paragraph slideIdParagraph = new Paragraph(string, USER_COMMENT_FONT);
			slideIdParagraph.setAlignment("Right");
			slideIdParagraph.setSpacingBefore(0);
			slideIdParagraph.setSpacingAfter(0);
			section.add(slideIdParagraph);
		}

		// Order on the page: slide id, image, location, comment, then a page break.
		boolean imageAdded = reportImage(categoryElement, section);

		// Report the location
		if (location != null && location.length() > 0)
		{
			// The pattern \n matches newline characters, so a multi-line location prints as one
			// line.
			location = location.replaceAll("\\n", " ");
			Paragraph locationParagraph = new Paragraph(location, USER_COMMENT_FONT);
			locationParagraph.setSpacingBefore(12f);
			locationParagraph.setSpacingAfter(0);
			locationParagraph.setIndentationLeft(indent);
			section.add(locationParagraph);
		}

		/* Add possible user comment. */
		if (userComment != null && userComment.length() > 0)
		{
			Paragraph userCommentParagraph = imageAdded && documentType == DocumentType.RTF
				? new ParagraphWithSpace(userComment, USER_COMMENT_FONT) : new Paragraph(
				userComment, USER_COMMENT_FONT);
			userCommentParagraph.setIndentationLeft(indent);
			userCommentParagraph.setSpacingBefore(0);
			userCommentParagraph.setSpacingAfter(0);
			section.add(userCommentParagraph);
		}

		// Always move to the next page
		section.newPage();
	}

	/**
	 * Decodes the MIME Base64 Image child of element, tolerating line breaks, and optionally
	 * shrinks it. MEDIUM quality re-encodes as JPEG at 2/3 scale, LOW at 1/3, and any other
	 * quality leaves the bytes unchanged. The image is then scaled to fit the usable page area of
	 * target and added centred. Returns true only when an image was added.
	 */
	private boolean reportImage(Element element, Section section) throws IOException,
		BadElementException, MalformedURLException
	{
		boolean imageAdded = false;
		Element imageFileElement = element.getChild("Image");
		if (imageFileElement != null)
		{
			String encodedImage = imageFileElement.getValue();

			if (encodedImage != null)
			{
				Base64.Decoder decoder = Base64.getMimeDecoder();
				byte imageBytes[] = decoder.decode(encodedImage);

				if (AbstractReport.ImageQuality.MEDIUM.equals(reportingSettings.getImageQuality()))
				{
					double scale = 2.0 / 3.0;
					imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
				}
				else if (AbstractReport.ImageQuality.LOW.equals(reportingSettings.getImageQuality()))
				{
					double scale = 1.0 / 3.0;
					imageBytes = Snapshot.convertBytes(imageBytes, scale, scale, "jpg");
				}

				Image image = Image.getInstance(imageBytes);

				float pageWidth = target.getPageSize().getWidth() - target.leftMargin()
					- target.rightMargin();
				float pageHeight = target.getPageSize().getHeight() - target.topMargin()
					- target.bottomMargin();

				float factor = 0.90f;
				// Scale is a percentage of 90% of the usable size. Example: 500 points usable
				// width and an image 1000 wide give 0.9 * 100 * 500 / 1000 = 45.
				float scaleWidth = factor * 100f * pageWidth / image.getWidth();
				float scaleHeight = factor * 100f * pageHeight / image.getHeight();

				// In presentations, the height scale is reduced by a further 20% and neither scale
				// is capped at 100, so small images can be enlarged.
				if (reportingSettings.isPresentation())
				{
					// The image needs to have some vertical free space on the page.
					scaleHeight *= 0.8f;
				}
				else
				{
					// Do not scale images larger.
					scaleWidth = Math.min(100f, scaleWidth);
					scaleHeight = Math.min(100f, scaleHeight);
				}

				// The smaller of the two percentages is applied to both axes, so the image keeps
				// its aspect ratio and fits both ways.
				float scale = Math.min(scaleWidth, scaleHeight);

				image.scalePercent(scale);
				image.setAlignment(Image.MIDDLE);
				section.add(image);

				imageAdded = true;
			}
		}
		return imageAdded;
	}
}
