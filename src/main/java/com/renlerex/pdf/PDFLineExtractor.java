package com.renlerex.pdf;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;

/**
 * Extracts the line segments that a PDF page draws: the edges of every stroked or filled path,
 * curves flattened to straight pieces. Paths that only clip are left out, and so are text, images
 * and shadings. The points are in the page's user space (PDF points, origin at the lower left
 * corner of the media box, page rotation not applied).
 */
public class PDFLineExtractor extends PDFGraphicsStreamEngine {

	private List<Point2D.Float> lines;
	private final GeneralPath path = new GeneralPath();
	/** Largest distance, in points, between a curve and the segments that replace it. */
	private float flatness = 1f;

	public PDFLineExtractor(PDPage page) {
		super(page);
	}

	public void setFlatness(float flatness) {
		this.flatness = flatness;
	}

	/**
	 * @return the end points of the segments, two consecutive points per segment
	 */
	public List<Point2D.Float> extractLines() throws IOException {
		lines = new ArrayList<>();
		path.reset();
		processPage(getPage());
		return lines;
	}

	private void addPathLines() {
		float[] c = new float[6];
		float x = 0, y = 0, startX = 0, startY = 0;
		for (PathIterator i = path.getPathIterator(null, flatness); !i.isDone(); i.next()) {
			int type = i.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				startX = c[0];
				startY = c[1];
			} else {
				if (type == PathIterator.SEG_CLOSE) {
					c[0] = startX;
					c[1] = startY;
				}
				// A segment of no length (e.g. closing a path that already ends at its start) is
				// no line.
				if (x != c[0] || y != c[1]) {
					lines.add(new Point2D.Float(x, y));
					lines.add(new Point2D.Float(c[0], c[1]));
				}
			}
			x = c[0];
			y = c[1];
		}
		path.reset();
	}

	@Override
	public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
		path.moveTo(p0.getX(), p0.getY());
		path.lineTo(p1.getX(), p1.getY());
		path.lineTo(p2.getX(), p2.getY());
		path.lineTo(p3.getX(), p3.getY());
		path.closePath();
	}

	@Override
	public void moveTo(float x, float y) {
		path.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		path.lineTo(x, y);
	}

	@Override
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		path.curveTo(x1, y1, x2, y2, x3, y3);
	}

	@Override
	public Point2D getCurrentPoint() {
		return path.getCurrentPoint();
	}

	@Override
	public void closePath() {
		path.closePath();
	}

	@Override
	public void endPath() {
		path.reset();
	}

	@Override
	public void strokePath() {
		addPathLines();
	}

	@Override
	public void fillPath(int windingRule) {
		addPathLines();
	}

	@Override
	public void fillAndStrokePath(int windingRule) {
		addPathLines();
	}

	@Override
	public void clip(int windingRule) {
		// The path stays until it is painted or ended.
	}

	@Override
	public void drawImage(PDImage pdImage) {
	}

	@Override
	public void shadingFill(COSName shadingName) {
	}
}
