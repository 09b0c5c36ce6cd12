/*
 * Names of the PDF property set and its properties. PDF names the set; the metadata keys and DATA
 * are written on the model, while the page keys and translations are written on each page entity.
 * The strings act as lookup keys, so renaming one changes which stored property is read or
 * written.
 */
package com.renlerex.saf.plugins.pdfplugin;

final class PdfPropertySetConstants {
    /**
     * Unlike the other constants, this one is public.
     */
    public static final String VISUALIZATION = "Visualization";

    static final String PDF = "PDF";
    static final String NUMBER_OF_PAGES = "Number of Pages";
    static final String DATA = "Data";
    static final String AUTHOR = "Author";
    static final String TITLE = "Title";
    static final String APPLICATION = "Application";
    static final String CREATION_DATE = "Creation Date";
    static final String MODIFICATION_DATE = "Modification Date";
    static final String SUBJECT = "Subject";
    static final String KEYWORDS = "Keywords";
    static final String PDF_VERSION = "PDF Version";
    static final String PRODUCER = "Producer";

    static final String BACKGROUND = "Background";
    static final String CROP_X = "Crop X";
    static final String CROP_Y = "Crop Y";
    static final String CROP_WIDTH = "Crop Width";
    static final String CROP_HEIGHT = "Crop Height";
    static final String PAGE_WIDTH = "Page Width";
    static final String PAGE_HEIGHT = "Page Height";
    static final String PAGE_ROTATION = "Page Rotation";
    /**
     * Used both for writing page entities and for matching existing pages on re-import.
     */
    static final String PAGE_NUMBER = "Page Number";
    static final String TRANSLATION_X = "Translation X";
    static final String TRANSLATION_Y = "Translation Y";
    static final String TRANSLATION_Z = "Translation Z";

    static final String ROTATION = "Rotation";
    static final String TILT = "Tilt";
    static final String SCALE = "Scale";

    private PdfPropertySetConstants() {
		// Utility class.
	}
}
