/*
 * Imports a PDF file into an SModel. The constructor prepares the model and drops the plugin's
 * cached document and page images for it. It then loads the file with PDFBox and writes document
 * metadata and the raw file bytes into a PDF property set on the model. It also builds one SEntity
 * per page, carrying the page's size, rotation, number and placement. Page entities are matched to
 * existing ones by their stored page number, so a re-import reuses their unique ids. Entities of
 * the model that this import does not produce are deleted afterwards.
 */
package com.renlerex.saf.plugins.pdfplugin;

import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.APPLICATION;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.AUTHOR;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.CREATION_DATE;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.DATA;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.KEYWORDS;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.MODIFICATION_DATE;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.NUMBER_OF_PAGES;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PAGE_HEIGHT;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PAGE_NUMBER;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PAGE_ROTATION;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PAGE_WIDTH;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PDF;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PDF_VERSION;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.PRODUCER;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.SUBJECT;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.TITLE;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.TRANSLATION_X;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.TRANSLATION_Y;
import static com.renlerex.saf.plugins.pdfplugin.PdfPropertySetConstants.TRANSLATION_Z;

import com.renlerex.sae.cad.ImportInterface;
import com.renlerex.sae.redox.DateProperty;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.vecmath.Point3d;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PdfImportInterface extends ImportInterface {
	private static final Logger LOG =
			LoggerFactory.getLogger(PdfImportInterface.class);

	/**
	 * Order matters: the model is prepared before getModel() is used, and cached documents and
	 * page images are released before the pages are re-read. If loading fails, the error is logged
	 * and the existing SEntities of the model are kept.
	 */
	public PdfImportInterface(final SModel model, final File pdf) {
		// The role must be set before prepareModelForImport runs, since the model is prepared in
		// the same object.
		setRole(PdfPlugin.EXTERNAL_FILE_ROLE_PDF);

		prepareModelForImport(pdf, model);
		// The released cache is keyed on the model and its current entities, so it has to happen
		// before any page entity is replaced or deleted.
		PdfPlugin.getInstance().releaseCachedPdf(getModel());

		// Collect SEntities which belong to model in order to delete entities not in model
		final Set<SEntity> modelEntities = new HashSet<>();
		// Try-with-resources closes the document when the import ends, so this class never hands
		// it to the plugin's document cache.
		try (final PDDocument document = PDDocument.load(pdf)) {
			importPDFData(document, pdf);

			final int numberOfPages = document.getNumberOfPages();
			for (int i = 0; i < numberOfPages; ++i) {
				// Page indices are zero-based; each returned entity is recorded so that
				// deleteEntitiesNotInModel keeps it.
				modelEntities.add(importPageEntity(document, pdf, i));
			}
		} catch (final IOException e) {
			LOG.error("Error in reading PDF: " + pdf.getAbsolutePath(), e);
			return;
		}
		// This is reached only when metadata and all pages were read without an IOException, so an
		// empty set is possible only for a document with zero pages, which deletes every SEntity.
		deleteEntitiesNotInModel(modelEntities);
	}

	/**
	 * Gathers the entities to remove into a list first and deletes them afterwards, so the model's
	 * enumeration is not walked while entities are being removed.
	 */
	private void deleteEntitiesNotInModel(final Set<SEntity> modelEntities) {
		final ArrayList<SEntity> toDelete = new ArrayList<>();
		final Enumeration<SEntity> enu = getModel().getEntities(SEntity.class);
		while (enu.hasMoreElements()) {
			final SEntity entity = enu.nextElement();
			if (!modelEntities.contains(entity)) {
				toDelete.add(entity);
			}
		}
		for (final SEntity entity : toDelete) {
			getModel().deleteImportedEntity(entity, false);
		}
	}

	/**
	 * A fresh random UUID is created up front and replaced by the unique id of the first entity
	 * whose PDF page number equals pageNumber. Entities with no page number, or a non-Integer one,
	 * are skipped. For example, a third page that already exists keeps its id, while a newly added
	 * page gets a new UUID.
	 */
	private String getUniqueIdForPage(final int pageNumber) {
		String uniqueId = UUID.randomUUID().toString();
		// Reuse existing SEntity if it has already the page number
		final Enumeration<SEntity> enu = getModel().getEntities(SEntity.class);
		while (enu.hasMoreElements()) {
			final SEntity entity = enu.nextElement();
			final Object value = entity.getPropertyValue(PDF, PAGE_NUMBER);
			if (value instanceof Integer && pageNumber == (int) value) {
				uniqueId = entity.getUniqueId();
				break;
			}
		}
		return uniqueId;
	}

	private SEntity importPageEntity(final PDDocument document, final File pdf, final int pageIndex) {
		// Create SEntity
		final int pageNumber = pageIndex + 1;
		// Reusing the id lets getComponentInstance map a re-imported page onto its earlier entity.
		final String uniqueId = getUniqueIdForPage(pageNumber);
		final SEntity entity = getComponentInstance(SEntity.class, uniqueId);
		// Every page entity is labelled with the model name, so pages are told apart only by their
		// page number.
		entity.label.setValue(getModel().getName());
		// Set general property set values
		final PDPage page = document.getPage(pageIndex);
		double width = page.getMediaBox().getWidth();
		double height = page.getMediaBox().getHeight();

		final int rotationAngle = page.getRotation();

		// A quarter-turn swaps the displayed width and height. A 595 x 842 media box with rotation
		// 90 gives width 842 and height 595; rotations 0 and 180 keep the box as is.
		if (rotationAngle == 90 || rotationAngle == 270) {
			height = page.getMediaBox().getWidth();
			width = page.getMediaBox().getHeight();
		}
		final PropertySet pdfPset = PdfUtils.createPDFPropertySet(entity);
		pdfPset.setValue(PAGE_ROTATION, IntegerProperty.class, rotationAngle, true);
		pdfPset.setValue(PAGE_NUMBER, IntegerProperty.class, pageNumber, true);
		setLength(pdfPset, PAGE_WIDTH, convertToMM(width));
		setLength(pdfPset, PAGE_HEIGHT, convertToMM(height));

		// Set translation properties if they do not exist yet
		if (pdfPset.getProperty(TRANSLATION_X) == null || pdfPset.getProperty(TRANSLATION_Y) == null
				|| pdfPset.getProperty(TRANSLATION_Z) == null) {

			// Compute a placement based on an existing model, if available, so that the PDF will be
			// visible in a sensible location.

			final ModelLocation[] modelLocations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
			// Translation is written only when at least one of the three values is missing, so
			// values already present are left untouched.
			if (modelLocations.length > 0) {
				final Point3d min = new Point3d();
				final Point3d max = new Point3d();
				// Only min.z from the first model's box is used; x and y come from that model's
				// center.
				modelLocations[0].getBox().get(min, max);

				// Placed to the center of the first model; z at the bottom of its bounding box.
				final Point3d center = modelLocations[0].getCenter();
				setLength(pdfPset, TRANSLATION_X, center.x);
				setLength(pdfPset, TRANSLATION_Y, center.y);
				setLength(pdfPset, TRANSLATION_Z, min.z);
			} else {
				// With no model in the scene, the page is placed at the origin.
				setLength(pdfPset, TRANSLATION_X, 0);
				setLength(pdfPset, TRANSLATION_Y, 0);
				setLength(pdfPset, TRANSLATION_Z, 0);
			}
		}

		entity.addExtensionProperty(PdfPropertySetConstants.PDF, pdfPset);
		return entity;
	}

	private static void setLength(final PropertySet pset, final String propertyName,
			final double value) {
		// setValue returns the property it wrote, which is cast here so its quantity type can be
		// set. Page sizes and translations all go through this helper.
		final DoubleProperty property = (DoubleProperty) pset.setValue(propertyName, DoubleProperty.class, value, true);
		// Length quantity
		property.setQuantityType(1);
	}

	/**
	 * Reads the metadata through PDFBox but the raw bytes straight from disk, so the whole file is
	 * held in memory and stored in the DATA property. A read failure propagates to the
	 * constructor's catch block.
	 */
	private void importPDFData(final PDDocument document, final File pdf) throws IOException {
		final PDDocumentInformation info = document.getDocumentInformation();

		final int numberOfPages = document.getNumberOfPages();

		final float pdfVersion = document.getVersion();
		final String producer = info.getProducer();
		final String keywords = info.getKeywords();
		final String author = info.getAuthor();
		final Calendar createdOn = info.getCreationDate();
		final Calendar modifiedOn = info.getModificationDate();
		final String creator = info.getCreator();
		final String title = info.getTitle();
		final String subject = info.getSubject();
		final Path path = Paths.get(pdf.toURI());

		final byte[] bytes = Files.readAllBytes(path);

		// Set property set values
		final PropertySet pdfPset = PdfUtils.createPDFPropertySet(getModel());
		pdfPset.setValue(NUMBER_OF_PAGES, IntegerProperty.class, numberOfPages, true);
		pdfPset.setValue(AUTHOR, StringProperty.class, author, true);
		pdfPset.setValue(TITLE, StringProperty.class, title, true);
		pdfPset.setValue(APPLICATION, StringProperty.class, creator, true);
		pdfPset.setValue(CREATION_DATE, DateProperty.class, convertToDate(createdOn), true);
		pdfPset.setValue(MODIFICATION_DATE, DateProperty.class, convertToDate(modifiedOn), true);
		pdfPset.setValue(SUBJECT, StringProperty.class, subject, true);
		pdfPset.setValue(KEYWORDS, StringProperty.class, keywords, true);
		// The float version becomes text, so a version of 1.4 is stored as "1.4".
		pdfPset.setValue(PDF_VERSION, StringProperty.class, Float.toString(pdfVersion), true);
		pdfPset.setValue(PRODUCER, StringProperty.class, producer, true);
		pdfPset.setValue(DATA, ObjectProperty.class, bytes, true);

		// Set application name in the model
		getModel().setApplicationName(creator);
	}

	private static Date convertToDate(final Calendar calendar) {
		// A missing date in the document information stays null rather than becoming a Date.
		return calendar != null ? new Date(calendar.getTimeInMillis()) : null;
	}

	/**
	 * Converts points to 1/1000 m units (millimeters).
	 */
	private static double convertToMM(final double point) {
		// One point is 1/72 inch and one inch is 25.4 mm. For example, 72 points gives 25.4 mm and
		// 595 points gives about 209.9 mm.
		return point * 25.4 / 72.0;
	}

}
