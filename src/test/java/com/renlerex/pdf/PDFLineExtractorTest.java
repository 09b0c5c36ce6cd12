/*
 * Writes a one-page A4 PDF with PDFBox, saves it to bytes and loads it back. PDFLineExtractor then
 * reads the reloaded page at a given flatness. Segments come back as a flat list of points, where
 * each pair is the start and end of one segment.
 */
package com.renlerex.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;
import org.junit.Test;

/**
 * The picking lines of an imported PDF drawing are the segments its pages draw.
 */
public class PDFLineExtractorTest
{
	/**
	 * Lets each test pass its drawing as a lambda that writes to the page content stream.
	 */
	private interface Drawing
	{
		void draw(PDPageContentStream content) throws Exception;
	}

	private static List<Point2D.Float> lines(float flatness, Drawing drawing) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			document.addPage(page);
			// The content stream is closed before document.save, so the drawing is written into
			// the page. The extractor reads the parsed copy, not the objects built here.
			try (PDPageContentStream content = new PDPageContentStream(document, page)) {
				drawing.draw(content);
			}
			document.save(bytes);
		}
		try (PDDocument document = PDDocument.load(bytes.toByteArray())) {
			PDFLineExtractor extractor = new PDFLineExtractor(document.getPage(0));
			extractor.setFlatness(flatness);
			return extractor.extractLines();
		}
	}

	private static Point2D.Float p(float x, float y)
	{
		return new Point2D.Float(x, y);
	}

	/** Stroked and filled paths give their edges in page space; a clipping path gives none. */
	@Test
	public void strokedAndFilledPathsGiveTheirSegments() throws Exception
	{
		List<Point2D.Float> lines = lines(1f, content -> {
			// The clip rectangle contributes no segments. The stroked line gives one segment. The
			// filled 50 by 40 rectangle gives its four edges in drawing order.
			content.addRect(0, 0, 500, 500);
			content.clip();
			content.moveTo(10, 20);
			content.lineTo(110, 20);
			content.stroke();
			content.addRect(200, 300, 50, 40);
			content.fill();
			// The translation by 100 in y applies only between save and restore, so the path below
			// appears at y = 100 in page space.
			content.saveGraphicsState();
			content.transform(Matrix.getTranslateInstance(0, 100));
			content.moveTo(0, 0);
			content.lineTo(10, 0);
			content.lineTo(0, 0);
			// The path already ends at its start, so the closing segment has zero length. It does
			// not appear in the expected list.
			content.closeAndStroke();
			content.restoreGraphicsState();
		});
		assertEquals(Arrays.asList(p(10, 20), p(110, 20),
				p(200, 300), p(250, 300), p(250, 300), p(250, 340),
				p(250, 340), p(200, 340), p(200, 340), p(200, 300),
				p(0, 100), p(10, 100), p(10, 100), p(0, 100)), lines);
	}

	/** A curve becomes a chain of segments from its start to its end, finer for a smaller flatness. */
	@Test
	public void curvesAreFlattenedToTheFlatness() throws Exception
	{
		// A cubic curve from (0, 0) to (100, 100).
		Drawing curve = content -> {
			content.moveTo(0, 0);
			content.curveTo(0, 55, 45, 100, 100, 100);
			content.stroke();
		};
		List<Point2D.Float> fine = lines(0.1f, curve);
		List<Point2D.Float> coarse = lines(10f, curve);
		assertEquals(p(0, 0), fine.get(0));
		assertEquals(p(100, 100), fine.get(fine.size() - 1));
		// The points come in pairs, so each segment's start (even index) must equal the previous
		// segment's end. This makes the flattened curve one connected chain.
		for (int i = 2; i < fine.size(); i += 2) {
			assertEquals(fine.get(i - 1), fine.get(i));
		}
		// A flatness of 10 must still give at least one segment, but fewer points than a flatness
		// of 0.1.
		assertTrue(coarse.size() >= 2 && coarse.size() < fine.size());
	}
}
