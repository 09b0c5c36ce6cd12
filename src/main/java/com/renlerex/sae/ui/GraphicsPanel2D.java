package com.renlerex.sae.ui;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.util.Utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.vecmath.Color3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

/**
 * The GraphicsPanel2D class is a wrapper around a javax.swing.JPanel that allows easy drawing of
 * Shapes, Areas, single Lines, Lines arrays and Strings.
 */
public class GraphicsPanel2D extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final double ZOOM_FACTOR = 0.9;

	private static final HashMap<Font, FontMetrics> FONT_METRICS_MAP = new HashMap<>();

	private final Vector<StyledShape> shapes = new Vector<>();
	private final Vector<StyledString> strings = new Vector<>();

	private Rectangle boundingRectangle = null;

	private double centerX = 0;
	private double centerY = 0;
	private double scale = 1;
	private boolean resetingNeeded = false;

	/**
	 * Get a test JDialog containing the provided GraphicsPanel2D in its content pane.<br> The
	 * dialog's size is initialized to 250x250, located at (100,100).
	 *
	 * @param dialogName The name of the dialog.
	 * @param modal Should the dialog be modal or modeless?
	 * @param gp The GraphicsPanel2D that should be added to the dialog's content pane.
	 * @return JDialog Returns the constructed dialog.
	 */
	public static JDialog getTestDialog(String dialogName, boolean modal, GraphicsPanel2D gp)
	{
		Frame parent = JOptionPane.getRootFrame();
		// The dialog is owned by the shared option-pane root frame and is returned without being
		// made visible.
		JDialog dialog = new JDialog(parent, dialogName, modal);
		dialog.getContentPane().add(gp);
		dialog.setSize(250, 250);
		dialog.setLocation(100, 100);
		return dialog;
	}

	/**
	 * Construct the GraphicsPanel2D.
	 */
	public GraphicsPanel2D()
	{
		setBackground(Color.WHITE);

		// A single adapter handles clicks, drags and the wheel, so the drag position recorded in
		// mousePressed is the one that mouseDragged reads.
		MyMouseInputAdapter adapter = new MyMouseInputAdapter();
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
		addMouseWheelListener(adapter);
	}

	/**
	 * Construct the GraphicsPanel2D and add it to a test JFrame, initialized to 250x250 and located
	 * at (100,100) relative to screen top-left hand corner.
	 *
	 * @param frameName The name of the frame.
	 */
	public GraphicsPanel2D(String frameName)
	{
		this();
		JFrame frame = new JFrame(frameName);
		frame.getContentPane().add(this);
		frame.setSize(250, 250);
		frame.setLocation(100, 100);
		frame.setVisible(true);
	}

	private static final HashMap<String, GraphicsPanel2D> PANEL_MAP = new HashMap<String, GraphicsPanel2D>();

	public static GraphicsPanel2D getPanel(String frameName)
	{
		// Each frame name gets one panel, built with its own visible frame on first use and kept
		// in this map afterwards.
		GraphicsPanel2D gp = PANEL_MAP.get(frameName);
		if (gp == null) {
			gp = new GraphicsPanel2D(frameName);
			PANEL_MAP.put(frameName, gp);
		}

		return gp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paint(Graphics g)
	{
		// The superclass paints the background first, so the shapes are drawn on top of it.
		super.paint(g);
		drawShapes((Graphics2D) g);
	}

	/**
	 * Clear the shapes of the GraphicsPanel2D and reset the center and zoom state.
	 */
	public void clear()
	{
		clear(true);
	}

	/**
	 * Clear the GraphicsPanel2D, optionally resetting the center and zoom state.
	 *
	 * @param resetZoom If {@code true}, center and zoom state is reset.
	 */
	public void clear(boolean resetZoom)
	{
		if (resetZoom) {
			// With false the old bounds are kept, so shapes added later are fitted together with
			// the old extent.
			boundingRectangle = null;
		}

		shapes.clear();
		strings.clear();
	}

	/**
	 * Draws the currently stored shapes and strings to the provided Graphics2D instance.<br> If a
	 * shape was added since the last drawing, center point and zoom level are recomputed so that
	 * all shapes fit.<br> To remove the shapes, {@link #clear()} should be invoked.
	 *
	 * @param g is the Graphics2D's object to draw on. If null, nothing is drawn.
	 */
	public void drawShapes(Graphics2D g)
	{
		// With no shapes nothing is drawn, strings included.
		if (shapes.isEmpty() || g == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		// This stays true until a reset succeeds, so a reset that fails at zero size is retried on
		// the next paint. Every added shape sets it again, which replaces any manual zoom or pan.
		if (resetingNeeded) {
			resetingNeeded = !resetScaleAndCenter();
		}

		// Create the transform, note that the y-axis is flipped because y-axis increases
		// from top to bottom
		AffineTransform trm1 = new AffineTransform();
		// Maps unit space to pixels with y pointing up: pixel x = scale·(x − centerX) + width/2
		// and pixel y = height/2 − scale·(y − centerY). For example, width 200, scale 2 and
		// centerX 10 put x = 10 at pixel 100, the middle of the panel.
		trm1.scale(scale, -scale);

		double dx = 0.5 * getWidth() / scale - centerX;
		double dy = -0.5 * getHeight() / scale - centerY;
		trm1.translate(dx, dy);
		AffineTransform base = g.getTransform();
		g.transform(trm1);

		// Draw the shapes
		synchronized (shapes) {
			// Vector methods lock the vector itself, so holding that lock during the loop blocks
			// concurrent adds from changing the list while it is iterated.
			for (StyledShape shape : shapes) {
				shape.paint(g, scale);
			}
		}

		AffineTransform trm2 = new AffineTransform();
		trm2.setToScale(scale, scale);
		g.setTransform(base);
		g.transform(trm2);

		// Draw text strings
		Point2D.Double tmp = new Point2D.Double();
		synchronized (strings) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (StyledString string : strings) {
				// Each anchor goes through the shape transform to its pixel position and is then
				// divided by scale. The string transform multiplies by scale again, so the anchor
				// lands on the same pixel as the geometry while the text stays upright and
				// unflipped.
				tmp.setLocation(string.point.x, string.point.y);
				trm1.transform(tmp, tmp);
				tmp.x /= scale;
				tmp.y /= scale;

				string.paint(g, scale, tmp);
			}

			// The metrics cache is emptied after every string pass, so it only lasts for a single
			// paint.
			FONT_METRICS_MAP.clear();
		}
	}

	/**
	 * Add an Area to the current GraphicsPanel2D.<br> Default fill state is set to false
	 *
	 * @param area The Area to be added.
	 * @param color The Color of the area's outline.
	 * @param lineWidth The width of the area's outline.
	 */
	public void addArea(Area area, Color color, double lineWidth)
	{
		addArea(area, color, lineWidth, false);
	}

	/**
	 * Add an Area to the current GraphicsPanel2D.
	 *
	 * @param area The Area to be added.
	 * @param color The Color of the area.
	 * @param lineWidth The width of the area's outline.
	 * @param filled The fill state if the area is closed
	 */
	public void addArea(Area area, Color color, double lineWidth, boolean filled)
	{
		shapes.add(new StyledShape(area, color, lineWidth, filled));
		updateShapeBounds(area);
	}

	/**
	 * Add a Shape to the current GraphicsPanel2D.
	 *
	 * @param shape The Shape to be added.
	 * @param color The Color of the Shape.
	 * @param lineWidth The width of the shape's line.
	 * @param filled The fill state if the shape is closed.
	 */
	public void addShape(Shape shape, Color color, double lineWidth, boolean filled)
	{
		shapes.add(new StyledShape(shape, color, lineWidth, filled));
		updateShapeBounds(shape);
	}

	/**
	 * Add an arrow from the first point to the second one.
	 *
	 * @param point1 The starting point of the arrow.
	 * @param point2 The ending point of the arrow.
	 * @param color The color of the arrow.
	 * @param lineWidth The width of arrow's case and head.
	 */
	public void addArrow(Tuple3d point1, Tuple3d point2, Color color, double lineWidth)
	{

		// dx and dy are one tenth of the arrow vector. Each head
		// stroke is that tenth reversed plus a perpendicular of the same length, so the strokes
		// sit at 45°. For example, an arrow from (0,0) to (10,0) gets head ends at (9,−1) and
		// (9,1).
		double dx = 0.1 * (point2.x - point1.x);
		double dy = 0.1 * (point2.y - point1.y);

		// case
		addShape(new Line2D.Double(point1.x, point1.y, point2.x, point2.y), color, lineWidth, false);

		// head
		addShape(new Line2D.Double(
				point2.x, point2.y,
				point2.x - dy - dx, point2.y + dx - dy),
				color,
				lineWidth,
				false);

		addShape(new Line2D.Double(
				point2.x, point2.y,
				point2.x + dy - dx, point2.y - dx - dy),
				color,
				lineWidth,
				false);
	}

	/**
	 * Add a line from the first point to the second one, for the description of parameters and
	 * exceptions, see addShape().
	 *
	 * @param point1 The starting point of the line.
	 * @param point2 The ending point of the line.
	 * @param color The color of the line.
	 * @param lineWidth The width of the line.
	 */
	public void addLine(Tuple3d point1, Tuple3d point2, Color color, double lineWidth)
	{
		addShape(new Line2D.Double(point1.x, point1.y, point2.x, point2.y), color, lineWidth, false);
	}

	public void addLine(Tuple3f point1, Tuple3f point2, Color color, double lineWidth)
	{
		addShape(new Line2D.Float(point1.x, point1.y, point2.x, point2.y), color, lineWidth, false);
	}

	/**
	 * Add an ellipse centered at the given point to the GraphicsPanel2D instance.
	 *
	 * @param point1 The center point of the ellipse.
	 * @param w Ellipse's width.
	 * @param h Ellipse's height.
	 * @param color Ellipse's color.
	 * @param lineWidth Ellipse's border line width.
	 */
	public void addEllipse(Tuple3d point1, double w, double h, Color color, double lineWidth)
	{
		addShape(new Ellipse2D.Double(point1.x - w / 2, point1.y - h / 2, w, h), color, lineWidth, false);
	}

	/**
	 * Add a set of lines using the provided buffer to specify the points. The buffer's length is
	 * supposed to be an even number and each line segment i comprises of the endpoints buffer[i*2]
	 * and buffer[i*2+1].<br> Adjacent line segments with the same endpoint share the point (no
	 * moveTo is issued), i.e. buffer[i*2+1] == buffer[i*2+2].
	 *
	 * @param lineArray The buffer of the line endpoint coordinates.
	 * @param color The color of the lines.
	 * @param lineWidth The width of the lines.
	 */
	public void addLines(Tuple3d[] lineArray, Color color, double lineWidth)
	{
		GeneralPath path = new GeneralPath();
		// These start at MAX_VALUE so that the first segment always gets a moveTo. After that, a
		// segment whose start equals the previous end continues the same subpath and is joined
		// with a round join instead of two separate caps.
		double x2 = Double.MAX_VALUE;
		double y2 = Double.MAX_VALUE;

		for (int i = 0; i < lineArray.length - 1; i++) {
			double x1 = lineArray[i].x;
			double y1 = lineArray[i].y;

			if (x1 != x2 || y1 != y2) {
				path.moveTo(x1, y1);
			}

			// The second increment makes i advance two points per pass, so buffer[i] and
			// buffer[i+1] form one segment. With an odd length the last point is never read.
			i++;
			x2 = lineArray[i].x;
			y2 = lineArray[i].y;
			path.lineTo(x2, y2);
		}

		addShape(path, color, lineWidth, false);
	}

	/**
	 * Add a set of lines using the provided buffer to specify the points. Each line segment i
	 * comprises of the endpoints buffer[i][0] to buffer[i][1].<br> Adjacent line segments with the
	 * same endpoint share the point (no moveTo is issued), i.e. buffer[i][1] == buffer[i+1][0].
	 *
	 * @param lineArray The buffer of the line endpoint coordinates.
	 * @param color The color of the lines.
	 * @param lineWidth The width of the line.
	 */
	public void addLines(Tuple3d[][] lineArray, Color color, double lineWidth)
	{
		GeneralPath path = new GeneralPath();
		double x2 = Double.MAX_VALUE;
		double y2 = Double.MAX_VALUE;

		for (int i = 0; i < lineArray.length; i++) {
			double x1 = lineArray[i][0].x;
			double y1 = lineArray[i][0].y;

			if (x1 != x2 || y1 != y2) {
				path.moveTo(x1, y1);
			}

			x2 = lineArray[i][1].x;
			y2 = lineArray[i][1].y;
			path.lineTo(x2, y2);
		}

		addShape(path, color, lineWidth, false);
	}

	/**
	 * Add a set of lines using the provided buffer to specify the points. Each line segment i
	 * comprises of the endpoints buffer[i][0] to buffer[i][1].<br> Adjacent line segments with the
	 * same endpoint share the point (no moveTo is issued), i.e. buffer[i][1] == buffer[i+1][0].
	 *
	 * @param lineArray The buffer of the line endpoint coordinates.
	 * @param color The color of the lines.
	 * @param lineWidth The width of the line.
	 */
	public void addLines(Tuple3f[][] lineArray, Color color, double lineWidth)
	{
		GeneralPath path = new GeneralPath();
		float x2 = Float.MAX_VALUE;
		float y2 = Float.MAX_VALUE;

		for (int i = 0; i < lineArray.length; i++) {
			float x1 = lineArray[i][0].x;
			float y1 = lineArray[i][0].y;

			if (x1 != x2 || y1 != y2) {
				path.moveTo(x1, y1);
			}

			x2 = lineArray[i][1].x;
			y2 = lineArray[i][1].y;
			path.lineTo(x2, y2);
		}

		addShape(path, color, lineWidth, false);
	}

	public void addPolyLine(Tuple3d[] points, Color color, double lineWidth)
	{
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < points.length; i++) {
			if (i == 0) {
				path.moveTo(points[i].x, points[i].y);
			} else {
				path.lineTo(points[i].x, points[i].y);
			}
		}

		addShape(path, color, lineWidth, false);
	}

	/**
	 * Add a polygon.<br> The first and last points of the polygon must be the same in order for the
	 * polygon to be closed. Otherwise a final point will be added connecting to the starting point.
	 * The polygon will be colored with the given color.<br> Polygons with fewer than two points are
	 * ignored.<br> The polygon is drawn as an outline.<br> If a polygon should be filled instead,
	 * use {@link GraphicsPanel2D#addPolygon(Tuple3d[], Color, double, boolean)}
	 *
	 * @param points An array of points describing the polygon points, or the line segment/point of
	 * a degenerate polygon..
	 * @param color The color of the polygon.
	 * @param lineWidth The width of the line.
	 */
	public void addPolygon(Tuple3d[] points, Color color, double lineWidth)
	{
		addPolygon(points, color, lineWidth, false);
	}

	/**
	 * Add a polygon.<br> The first and last points of the polygon must be the same in order for the
	 * polygon to be closed. Otherwise a final point will be added connecting to the starting point.
	 * The polygon will be colored with the given color.<br> Polygons with fewer than two points are
	 * ignored.<br> By default, the polygon is drawn as an outline, however if the 'filled' argument
	 * is toggled on, the polygon will be filled (i.e. filled polygon)
	 *
	 * @param points An array of points describing the polygon points, or the line segment/point of
	 * a degenerate polygon..
	 * @param color The color of the polygon.
	 * @param lineWidth The width of the line.
	 * @param filled If true, the polygon will be 'filled' (but only if its closed). To make a
	 * polygon unfilled, invoke addPolygon(points, color, lineWidth)
	 */
	public void addPolygon(Tuple3d[] points, Color color, double lineWidth, boolean filled)
	{

		if (points.length >= 2) {
			boolean closed = points[0].equals(points[points.length - 1]);
			int nPoints = closed ? points.length : points.length + 1;
			int[] x = new int[nPoints];
			int[] y = new int[nPoints];

			for (int i = 0; i < points.length; i++) {
				// Polygon stores ints, so every vertex is rounded to whole units and smaller
				// detail is lost. For example, 2.5 becomes 3 and −0.4 becomes 0.
				x[i] = (int) Math.round(points[i].x);
				y[i] = (int) Math.round(points[i].y);
			}

			if (!closed) {
				x[nPoints - 1] = (int) Math.round(points[0].x);
				y[nPoints - 1] = (int) Math.round(points[0].y);
			}

			addShape(new Polygon(x, y, nPoints), color, lineWidth, filled);
		}
	}

	/**
	 * Add a polygon.<br> The first and last points of the polygon must be the same in order for the
	 * polygon to be closed. Otherwise a final point will be added connecting to the starting point.
	 * The polygon will be colored with the given color.<br> Polygons with fewer than two points are
	 * ignored.<br> The polygon is drawn as an outline.
	 *
	 * @param points An array of points describing the polygon points, or the line segment/point of
	 * a degenerate polygon..
	 * @param color The color of the polygon.
	 * @param lineWidth The width of the line.
	 */
	public void addPolygon(Tuple3f[] points, Color color, double lineWidth)
	{
		if (points.length >= 2) {
			boolean closed = points[0].equals(points[points.length - 1]);
			int nPoints = closed ? points.length : points.length + 1;
			int[] x = new int[nPoints];
			int[] y = new int[nPoints];

			for (int i = 0; i < points.length; i++) {
				x[i] = Math.round(points[i].x);
				y[i] = Math.round(points[i].y);
			}

			if (!closed) {
				x[nPoints - 1] = Math.round(points[0].x);
				y[nPoints - 1] = Math.round(points[0].y);
			}

			addShape(new Polygon(x, y, nPoints), color, lineWidth, false);
		}
	}

	/**
	 * Add a polyline. The points are connected sequentially using lines with a color gradient from
	 * the first point towards the last point.
	 *
	 * @param points Polyline exterior points
	 * @param startColor Color of the first point, also the starting color for the gradient.
	 * @param endColor The ending color for the gradient.
	 * @param lineWidth Line width
	 */
	public void addPolyline(Tuple3d[] points, Color startColor, Color endColor, double lineWidth)
	{
		if (points.length >= 2) {
			Color3f sColor = new Color3f(startColor);
			Color3f eColor = new Color3f(endColor);
			Color3f color = new Color3f();
			int nPoints = points.length;

			for (int i = 0; i < nPoints - 1; i++) {
				// The gradient parameter runs from 0 to 1, so the last segment gets endColor. For
				// example, 5 points give t = 0, 1/3, 2/3 and 1.
				color.interpolate(sColor, eColor, (float) i / (float) Math.max(1, nPoints - 2));
				addLine(points[i], points[i + 1], color.get(), lineWidth);
			}
		}
	}

	/**
	 * Add a polygon. The first and last points of the polygon must be the same in order for the
	 * polygon to be closed. Otherwise a final edge will be added connecting to the starting point.
	 * The polygon edges are connected sequentially using lines with a color gradient from the
	 * first point towards the last point, but the interior remains empty.<br> Polygons with fewer
	 * than two points are ignored.
	 *
	 * @param points An array of points describing the polygon points, or the line segment/point of
	 * a degenerate polygon..
	 * @param startColor Color of the first point, also the starting color for the gradient.
	 * @param endColor The ending color for the gradient.
	 * @param lineWidth The width of the line.
	 */
	public void addPolygon(Point[] points, Color startColor, Color endColor, int lineWidth)
	{
		if (points.length >= 2) {
			Color3f sColor = new Color3f(startColor);
			Color3f eColor = new Color3f(endColor);
			Color3f color = new Color3f();
			boolean closed = points[0].equals(points[points.length - 1]);
			int nPoints = closed ? points.length : points.length + 1;

			// nPoints - 1 edges, the last one wraps around to the first point
			for (int i = 0; i < nPoints - 1; i++) {
				color.interpolate(sColor, eColor, (float) i / (float) Math.max(1, nPoints - 2));
				// The modulo only matters when the polygon is open. There, the extra edge runs
				// from the last point back to index 0; a closed polygon ends on its repeated first
				// point instead.
				int j = i % points.length;
				int k = (i + 1) % points.length;
				addLine(points[j], points[k], color.get(), lineWidth);
			}
		}
	}

	/**
	 * Add a polygon. The first and last points of the polygon must be the same in order for the
	 * polygon to be closed. Otherwise a final edge will be added connecting to the starting point.
	 * The polygon edges are connected sequentially using lines with a color gradient from the
	 * first point towards the last point, but the interior remains empty.<br> Polygons with fewer
	 * than two points are ignored.
	 *
	 * @param points An array of points describing the polygon points, or the line segment/point of
	 * a degenerate polygon..
	 * @param startColor Color of the first point, also the starting color for the gradient.
	 * @param endColor The ending color for the gradient.
	 * @param lineWidth The width of the line.
	 */
	public void addPolygon(Tuple3f[] points, Color startColor, Color endColor, double lineWidth)
	{
		if (points.length >= 2) {
			Color3f sColor = new Color3f(startColor);
			Color3f eColor = new Color3f(endColor);
			Color3f color = new Color3f();
			boolean closed = points[0].equals(points[points.length - 1]);
			int nPoints = closed ? points.length : points.length + 1;

			// nPoints - 1 edges, the last one wraps around to the first point
			for (int i = 0; i < nPoints - 1; i++) {
				color.interpolate(sColor, eColor, (float) i / (float) Math.max(1, nPoints - 2));
				int j = i % points.length;
				int k = (i + 1) % points.length;
				addLine(points[j], points[k], color.get(), lineWidth);
			}
		}
	}

	/**
	 * Adds a String.<br> It starts at the given position, in Unit space, vertically centered on it.
	 *
	 * @param point The point, in Unit space, where the text should begin.
	 * @param string The String to be added.
	 * @param color The color of the String.
	 * @param font The Font of the String.
	 * @param size The size of the String.
	 */
	public void addString(Tuple3d point, String string, Color color, Font font, double size)
	{
		addString(point, string, color, font, size, false);
	}

	/**
	 * Adds a String.<br> Its start or center position will be at the given position, in Unit
	 * space.
	 *
	 * @param point The point, in Unit space, where the text should begin or be centered.
	 * @param string The String to be added.
	 * @param color The color of the String.
	 * @param font The Font of the String.
	 * @param size The size of the String.
	 * @param centered The centered property of the string. If {@code true}, string will be centered
	 * at point, otherwise it starts at point.
	 */
	public void addString(Tuple3d point, String string, Color color, Font font, double size, boolean centered)
	{
		strings.add(new StyledString(point, string, color, font, size, centered));
	}

	/**
	 * Reset position and zoom state in such a way that every shape fits in the graphics panel.
	 * Takes into account size changes in the JPanel attached to the GraphicsPanel2D.
	 */
	public void reset()
	{
		if (resetScaleAndCenter()) {
			repaint();
		}
	}

	/**
	 * Reset scale and center so that all added shapes fit into the current window size. Take into
	 * account any size changes in the JPanel attached to the current instance of GraphicsPanel2D.
	 *
	 * @return boolean {@code true} if the scale and center could be reset. Otherwise scale and
	 * center remain to their previous state and the call should be repeated later.
	 */
	private boolean resetScaleAndCenter()
	{
		if (boundingRectangle != null) {
			if (getWidth() == 0 || getHeight() == 0) {
				return false;
			}

			// A null rectangle leaves scale and center unchanged and still counts as success.
			Rectangle br = boundingRectangle;
			if (br != null) {
				synchronized (br) {
					centerX = br.getCenterX();
					centerY = br.getCenterY();
					double boundX = br.getWidth();
					double boundY = br.getHeight();

					// Width and height below one are raised to one, so a single point or an
					// axis-aligned line does not make the scale infinite.
					if (boundX < 1.0) {
						boundX = 1.0;
					}

					if (boundY < 1.0) {
						boundY = 1.0;
					}

					double scaleX = getWidth() / boundX;
					double scaleY = getHeight() / boundY;
					// The 0.95 factor leaves a 5% margin around the fitted bounds. For example, a
					// 400×200 panel and 100×100 bounds give min(4, 2)·0.95 = 1.9.
					scale = Math.min(scaleX, scaleY) * 0.95;
				}
			}
		}
		return true;
	}

	/**
	 * Update the bounding box of a new Shape and perform reset at the next occasion
	 *
	 * @param newShape The new Shape to use.
	 */
	private void updateShapeBounds(Shape newShape)
	{
		if (boundingRectangle == null) {
			// The bounds are copied because add() mutates this rectangle in place. getBounds()
			// gives an integer rectangle that encloses the shape.
			boundingRectangle = new Rectangle(newShape.getBounds());
		} else {
			boundingRectangle.add(newShape.getBounds());
		}

		// Refitting is deferred to the next paint, where the panel size is known.
		resetingNeeded = true;
	}

	/**
	 * Change the scale according to mouse drag on the vertical axis during a multi-select drag
	 *
	 * @param currentY The vertical coordinate of the current point to which the mouse is dragging
	 * @param lastY The vertical coordinate of the previous mouse position.
	 */
	private void zoom(int currentY, int lastY)
	{
		// The drag distance is measured as a fraction of the panel height. Dragging down by the
		// full height gives 0.9^10 ≈ 0.35, which zooms out, and dragging up zooms in by the
		// reciprocal.
		double ratio = (double) (currentY - lastY) / (double) getHeight();
		double factor = Math.pow(ZOOM_FACTOR, 10 * ratio);
		zoom(factor);
	}

	/**
	 * Zoom the scale with the given factor.
	 *
	 * @param scaleFactor The scale factor of the screen.
	 */
	private void zoom(double scaleFactor)
	{
		scale = scale * scaleFactor;

		// The scale stays positive because every unit conversion divides by it.
		if (scale < 1e-9) {
			scale = 1e-9;
		}

		repaint();
	}

	/**
	 * Move the viewport according to mouse drag on the horizontal and vertical axes.
	 *
	 * @param currentX The horizontal coordinate of the current point to which the mouse is dragging.
	 * @param currentY The vertical coordinate of the current point to which the mouse is dragging.
	 * @param lastX The horizontal coordinate of the previous mouse position.
	 * @param lastY The vertical coordinate of the previous mouse position.
	 */
	private void pan(int currentX, int currentY, int lastX, int lastY)
	{
		// Dividing the pixel delta by scale converts it to units. y has the opposite sign because
		// unit y points up, so the content follows the cursor; for example, a 10-pixel drag to the
		// right at scale 2 lowers centerX by 5.
		centerX += (lastX - currentX) / scale;
		centerY -= (lastY - currentY) / scale;
		repaint();
	}

	/**
	 * StyledString is a private immutable inner class, containing a point, a String, and an AWT
	 * Font, as well as the size and color of the string.<br> It is aware of how to draw itself
	 * using the provided Graphics2D object, zoom level, and location to draw the text string.
	 */
	private static final class StyledString
	{
		// Cache the last used font to avoid extra heap allocations
		private static Font lastFont = new Font(null, Font.PLAIN, 12);

		private final Tuple3d point;
		private final String string;
		private final Font font;
		private final Color color;
		private final double size;
		private final boolean centered;

		// StyledString should not instantiated from outside GraphicsPanel2D
		private StyledString(Tuple3d point, String string, Color color, Font font, double size, boolean centered)
		{
			this.color = color;
			this.point = point;
			this.string = string;
			this.font = font;
			this.size = size;
			this.centered = centered;
		}

		private void paint(Graphics2D g, double scale, Point2D.Double location)
		{
			g.setColor(color);

			// A null font takes the name and style of the most recently built font, so the result
			// depends on the strings painted before this one.
			Font f = font == null ? lastFont : font;
			Font scaledFont = getScaledFont(f, size);
			g.setFont(scaledFont);

			if (centered) {
				FontMetrics metrics = FONT_METRICS_MAP.get(scaledFont);
				if (metrics == null) {
					metrics = Toolkit.getDefaultToolkit().getFontMetrics(scaledFont);
					FONT_METRICS_MAP.put(scaledFont, metrics);
				}

				int width = metrics.stringWidth(string);
				// Under the string transform one unit covers scale pixels, so a font of the given
				// size is drawn size·scale pixels tall. Dropping the baseline by half the size
				// centers the text vertically on the anchor; the metrics width is in the same
				// units, so subtracting half of it centers the text horizontally.
				g.drawString(string, (float) (location.x - 0.5 * width), (float) (location.y + 0.5 * size));
			} else {
				g.drawString(string, (float) location.x, (float) (location.y + size * 0.5));
			}
		}

		/**
		 * Constructs a scaled font when provided with a font and a size
		 *
		 * @param fontToScale The font to be scaled
		 * @param scale The scale factor, used to convert desired font size to actual font size
		 * @return Font The scaled font
		 */
		private static Font getScaledFont(Font fontToScale, double scale)
		{
			// The size is truncated, not rounded, so 11.7 becomes 11. The font is kept in a static
			// field shared by every string and is rebuilt only when size, style or name differ
			// from the previous call.
			int scaledFontSize = (int) scale;

			if ((lastFont.getSize() != scaledFontSize)
					|| (lastFont.getStyle() != fontToScale.getStyle())
					|| !lastFont.getName().equals(fontToScale.getName())) {
				lastFont = new Font(fontToScale.getName(), fontToScale.getStyle(), scaledFontSize);
			}

			return lastFont;
		}
	}

	/**
	 * Styled shape is a private immutable inner class, containing an shape and its color.
	 */
	private static final class StyledShape
	{
		private static BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
		private static AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		private final Color color;
		private final double lineWidth;
		private final Shape shape;
		private final boolean filled;

		// StyledShape should not be instantiated outside GraphicsPanel2D
		private StyledShape(Shape shape, Color color, double lineWidth, boolean filled)
		{
			this.color = color;
			this.shape = shape;
			this.lineWidth = lineWidth;
			this.filled = filled;
		}

		private void paint(Graphics2D g, double scale)
		{
			g.setStroke(getScaleStroke(lineWidth, scale));
			g.setColor(color);

			if (color.getAlpha() < 255) {

				// The previous composite is restored afterwards so that the shapes and strings
				// painted later are not affected by this alpha.
				Composite old = g.getComposite();

				float alpha = color.getAlpha() / 255.0f;

				// Update alphacomposite if necessary
				if (alphaComposite.getAlpha() != alpha) {
					alphaComposite = (AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				}

				g.setComposite(alphaComposite);

				if (filled) {
					g.fill(shape);
				} else {
					g.draw(shape);
				}

				g.setComposite(old);

			} else {
				// Plain color

				if (filled) {
					g.fill(shape);
				} else {
					g.draw(shape);
				}
			}
		}

		/**
		 * Updates the BasicStroke object with the given line width if necessary
		 *
		 * @param lineWidth Current line width
		 * @param scale Current scale of the panel
		 */
		private static BasicStroke getScaleStroke(double lineWidth, double scale)
		{
			// The stroke width is divided by scale so that outlines keep the same pixel width at
			// any zoom. For example, width 2 at scale 4 gives a 0.5-unit stroke, which is 2
			// pixels.
			float scaledLineWidth = (float) (lineWidth / scale);

			if (stroke.getLineWidth() != scaledLineWidth) {
				stroke = new BasicStroke(scaledLineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
			}

			return stroke;
		}
	}

	/**
	 * Handles mouse interaction
	 */
	private final class MyMouseInputAdapter extends MouseInputAdapter implements MouseWheelListener
	{
		// Last mouse position x coordinate
		private int lastMouseX = 0;
		// Last mouse position y coordinate
		private int lastMouseY = 0;

		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (SwingUtilities.isRightMouseButton(e)) {
				reset();
			}
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			lastMouseX = e.getX();
			lastMouseY = e.getY();
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			if (SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isMiddleMouseButton(e)) {
				// Depending on Utils.isMultiSelectEvent, a vertical drag zooms; otherwise the drag
				// pans.
				if (Utils.isMultiSelectEvent(e)) {
					zoom(e.getY(), lastMouseY);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				} else {
					setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					pan(e.getX(), e.getY(), lastMouseX, lastMouseY);
				}
				// The position is stored after every step so that each drag event applies only its
				// own small delta.
				lastMouseX = e.getX();
				lastMouseY = e.getY();
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e)
		{
			int notches = e.getWheelRotation();
			// Each notch multiplies the scale by 0.9. A positive rotation zooms out and a negative
			// one zooms in.
			zoom(Math.pow(ZOOM_FACTOR, notches));
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		@Override
		public void mouseMoved(MouseEvent e)
		{
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
