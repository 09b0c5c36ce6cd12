package com.renlerex.saf.plugins.pdfplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.DrawingDialog;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PdfPlugin deals with PDF import.
 */
public final class PdfPlugin extends CadPlugin {
	private static final Logger LOG = LoggerFactory.getLogger(PdfPlugin.class);

	/**
	 * Created lazily by getInstance(). exit() resets it, so the next getInstance() builds a new
	 * plugin and registers the icon again.
	 */
	private static PdfPlugin INSTANCE = null;

	/**
	 * The PdfImportAction.
	 */
	private final PdfImportAction importAction;

	/**
	 * Role of the imported PDF files.
	 */
	public static final String EXTERNAL_FILE_ROLE_PDF = "PDF";

	/**
	 * Public accessor.
	 */
	public static PdfPlugin getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PdfPlugin();
		}
		return INSTANCE;
	}

	/**
	 * This is a cache for the images imported from the PDFs. Entries are removed when models are
	 * closed or their entities are deleted.
	 */
	private final Map<SEntity, BufferedImage> pdfImageMap =
			new ConcurrentHashMap<SEntity, BufferedImage>();

	/**
	 * This is a cache for the imported pdf documents. Key is the loaded model. On close, cache is
	 * cleared for model.
	 */
	private final Map<SModel, PDDocument> documentMap = new ConcurrentHashMap<SModel, PDDocument>();

	/**
	 * Construct the plugin.
	 */
	private PdfPlugin() {
		importAction = new PdfImportAction(this);
		SafOpenDialog.registerIcon(ResourceType.Model.name(), ".pdf",
				Icons.getIcon("/icons/file/pdf_16x16.png"));
	}

	/**
	 * Caches the image imported from the PDF with the given SEntity key.
	 *
	 * @param pageEntity
	 *            the entity to cache image for
	 * @param image
	 *            the image imported from PDF
	 */
	public void cachePdfImage(final SEntity pageEntity, final BufferedImage image) {
		pdfImageMap.put(pageEntity, image);
	}

	/**
	 * Retrieves the cached PDF image for the given page entity.
	 *
	 * @param pageEntity
	 *            the entity to retrieve image for
	 * @return cached PDF image for the entity
	 */
	public BufferedImage getCachedPdfImage(final SEntity pageEntity) {
		// Gets the image from Map
		return pdfImageMap.get(pageEntity);
	}

	/**
	 * Retrieves a copy of the cached PDF image for the given page entity.
	 *
	 * @param pageEntity
	 *            the entity to retrieve image for
	 * @return copy of the cached PDF image for the entity
	 */
	public BufferedImage getCachedPdfImageCopy(final SEntity pageEntity) {
		// Gets the image from Map
		final BufferedImage image = getCachedPdfImage(pageEntity);
		// Copies the pixel data of the cached image to a new image with the same color model.
		final ColorModel cm = image.getColorModel();
		final boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		// copyData(null) allocates a new raster, so the copy shares no pixels with the cached
		// image. An image must already be cached for this entity.
		final WritableRaster raster = image.copyData(null);
		final BufferedImage copiedImage = new BufferedImage(cm, raster, isAlphaPremultiplied, null);
		return copiedImage;
	}

	/**
	 * Caches the document imported from the PDF with the given SModel key.
	 * 
	 * @param model
	 *            the model to cache document for
	 * @param document
	 *            the document to put to cache
	 */
	public void cacheDocument(final SModel model, final PDDocument document) {
		// Null keys and values are skipped, since ConcurrentHashMap rejects both.
		if (model != null && document != null) {
			documentMap.put(model, document);
		}
	}

	/**
	 * Retrieves the cached PDF document for the given model entity.
	 * 
	 * @param model
	 *            to retrieve document for
	 * @return cached <code>PDDocument</code> for the model
	 */
	public PDDocument getCachedDocument(final SModel model) {
		return model != null ? documentMap.get(model) : null;
	}

	/**
	 * Removes cached PDF data for the model.
	 *
	 * @param model
	 *            to remove document for
	 */
	public void releaseCachedPdf(final SModel model) {
		// A null model does nothing. Otherwise the model's document is closed and dropped, and the
		// images of all its SEntities are removed. Import calls this before re-reading the file.
		if (model != null) {
			final PDDocument document = documentMap.remove(model);
			closeDocument(document);

			final Enumeration<SEntity> enu = model.getEntities(SEntity.class);
			while (enu.hasMoreElements()) {
				pdfImageMap.remove(enu.nextElement());
			}
		}
	}

	private void closeDocument(final PDDocument document) {
		if (document != null) {
			try {
				document.close();
			} catch (final IOException e) {
				LOG.warn("Failed to close PDF Document", e);
			}
		}
	}

	/**
	 * Clean cached data.
	 */
	public void releaseCache() {
		pdfImageMap.clear();
		// Documents are closed before the map is cleared, because clearing alone would leave them
		// open.
		for (final PDDocument document : documentMap.values()) {
			closeDocument(document);
		}
		documentMap.clear();
	}

	/**
	 * @return the importPDF action.
	 */
	public PdfImportAction getImportPdfAction() {
		return importAction;
	}

	/**
	 * Import is not offered in viewer sessions.
	 */
	public boolean isAvailable() {
		return !Session.isViewer();
	}

	@Override
	public ResourceBundle initResources(final Locale currentLocale) {
		return ResourceBundle.getBundle("com.renlerex.saf.plugins.pdfplugin.res.PdfPlugin",
				currentLocale);
	}

	@Override
	public void exit() throws PlugInExitException {
		releaseCache();
		INSTANCE = null;
	}

	@Override
	public void update(final PluginStateChangedEvent event) {
		getImportPdfAction().reactToPluginEvent(event);
		DrawingDialog.reactToPluginEvent(event);

		// Only model-handling events from ProductModelHandlingPlugin are handled here. A closed
		// model clears the caches for all models, not just that one.
		if (event instanceof ModelHandlingPluginStateChangedEvent
				&& event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
			final ModelHandlingPluginStateChangedEvent<?> mhpsce =
					(ModelHandlingPluginStateChangedEvent<?>) event;
			final ModelHandlingPluginStateEventTypes type = mhpsce.getType();
			if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
				releaseCache();
			} else if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
				// ConcurrentHashMap key-set iterators support remove, so entries of deleted
				// entities are dropped during the walk.
				final Iterator<SEntity> iter = pdfImageMap.keySet().iterator();
				while (iter.hasNext()) {
					final Entity entity = iter.next();
					if (entity.isDeleted()) {
						iter.remove();
					}
				}

				final Iterator<SModel> documentIter = documentMap.keySet().iterator();
				while (documentIter.hasNext()) {
					final Entity entity = documentIter.next();
					if (entity.isDeleted()) {
						// Documents of deleted models are closed before removal. A failed close is
						// logged, and the entry is still removed.
						try {
							final PDDocument document = documentMap.get(entity);
							if (document != null) {
								document.close();
							}
						} catch (final Exception e) {
							LOG.warn("Failed to close PDF document");
						}
						documentIter.remove();
					}
				}
			}
		}
	}

	@Override
	public Icon getIcon() {
		return Icons.getIcon("/icons/file/pdf_16x16.png");
	}
}
