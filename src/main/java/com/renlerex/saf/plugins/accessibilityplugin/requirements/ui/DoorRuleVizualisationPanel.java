/*
 * Draws a fixed 300 by 490 pixel plan of a door: the wall strips, the swing arcs and eight regions
 * for the opposing door, the door row, the areas in front of and behind the door, and the
 * handle-side and hinge-side areas on each side. Each region has a private checkbox that the
 * constructor passes to the matching checkbox of the parent dialog through setLinkedCheckBox. A
 * mouse release over a region toggles the dialog's checkbox and copies the result into the local
 * one, and any local checkbox change repaints. When a region is selected, paintComponent fills it
 * and writes dimensions read from the dialog's requirement panels, formatted with the unit
 * plugin's length format. Before the side areas are drawn, each paint resizes them so their
 * heights show how their depths compare with the depth of the central area.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.BehindDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDistanceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The checkboxes are never added as children, so they receive no mouse events; clicks reach
 * mouseReleased through the transparent layer, and the boxes appear only because paintCheckBox
 * paints them.
 */
@SuppressWarnings("CloneableClassInSecureContext")
public class DoorRuleVizualisationPanel
    extends JPanel
    implements MouseListener, ItemListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Dialog that owns the real checkboxes and the requirement panels; every dimension label and
     * every toggle goes through it.
     */
    private DoorRuleRequirementCellEditor.RequirementDialog parent;

    /**
     * Index of the region painted yellow instead of its normal selected colour: 0 door row and
     * swing, 1 opposing door, 2 front of door, 3 back of door, 4 hinge side front, 5 handle side
     * back, 6 hinge side back, 7 handle side front; -1 matches no branch, so nothing is
     * highlighted.
     */
    private int highlightedCheckBox = -1;

    /**
     * Transparent panel spanning the whole drawing; it is the only component this panel listens to
     * for mouse events.
     */
    private final JPanel clickListenerLayer;
    private final JCheckBox doorOpensCheckBox;
    private final JCheckBox opposingDoorCheckBox;
    private final JCheckBox frontOfDoorCheckBox;
    private final JCheckBox backOfDoorCheckBox;
    private final JCheckBox handleSideFrontCheckBox;
    private final JCheckBox hingeSideFrontCheckBox;
    private final JCheckBox handleSideBackCheckBox;
    private final JCheckBox hingeSideBackCheckBox;

    /**
     * Pixel regions in the fixed 300 by 490 layout, used both for painting and for hit testing in
     * mouseReleased; the four side regions are changed on each paint by the resize methods, so hit
     * testing follows what was last drawn.
     */
    Rectangle doorOpens;
    Rectangle opposingDoor;
    Rectangle backOfDoor;
    Rectangle frontOfDoor;
    Rectangle hingeSideFront;
    Rectangle handleSideFront;
    Rectangle hingeSideBack;
    Rectangle handleSideBack;

    /**
     * Fill colours: lightGrey for unselected regions, lightBlue for the selected door swing and
     * row, backgroundGrey for the inset in the top wall, darkGrey for the wall strips.
     */
    final Color lightBlue = new Color(201, 255, 255);
    final Color backgroundGrey = new Color(203, 203, 203);
    final Color lightGrey = new Color(223, 223, 223);
    final Color darkGrey = new Color(115, 115, 115);
    
    /**
     * Read once at construction and used to format every length label.
     */
    LengthFormat lengthFormat;
    
    public DoorRuleVizualisationPanel(DoorRuleRequirementCellEditor.RequirementDialog parent) {
        this.parent = parent;
        this.lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

        clickListenerLayer = new JPanel();
        // getSize is overridden to return 300 by 490, so the layer covers the whole drawing at the
        // origin; the null layout set at the end of the constructor keeps these bounds.
        clickListenerLayer.setSize(this.getSize());
        clickListenerLayer.setLocation(0, 0);
        clickListenerLayer.setOpaque(false);
        clickListenerLayer.addMouseListener(this);

        // The central column is x 101 to 201: opposing door at y 133 to 183, front area 183 to
        // 306, door row 306 to 337 and back area 337 to 460. The side columns at x 21 to 101 and
        // 201 to 281 sit beside the front and back areas.
        this.opposingDoor = new Rectangle();
        this.opposingDoor.setBounds(101, 133, 100, 50);

        this.doorOpens = new Rectangle();
        this.doorOpens.setBounds(101, 306, 100, 31);

        this.frontOfDoor = new Rectangle();
        this.frontOfDoor.setBounds(101, 183, 100, 123);

        this.handleSideFront = new Rectangle();
        this.handleSideFront.setBounds(21, 183, 80, 123);

        this.hingeSideFront = new Rectangle();
        this.hingeSideFront.setBounds(201, 183, 80, 123);

        this.backOfDoor = new Rectangle();
        this.backOfDoor.setBounds(101, 337, 100, 123);

        this.handleSideBack = new Rectangle();
        this.handleSideBack.setBounds(21, 337, 80, 123);

        this.hingeSideBack = new Rectangle();
        this.hingeSideBack.setBounds(201, 337, 80, 123);

        this.add(clickListenerLayer);

        this.doorOpensCheckBox = new JCheckBox();
        this.doorOpensCheckBox.setOpaque(false);
        this.doorOpensCheckBox.addItemListener(this);
        // Each local checkbox is handed to the dialog's checkbox of the same role; the local one
        // only drives painting, while mouseReleased toggles the dialog's one.
        parent.getDoorOpensCheckBox().setLinkedCheckBox(this.doorOpensCheckBox);

        this.opposingDoorCheckBox = new JCheckBox();
        this.opposingDoorCheckBox.setOpaque(false);
        this.opposingDoorCheckBox.addItemListener(this);
        parent.getOpposingDoorCheckBox().setLinkedCheckBox(this.opposingDoorCheckBox);

        this.frontOfDoorCheckBox = new JCheckBox();
        this.frontOfDoorCheckBox.setOpaque(false);
        this.frontOfDoorCheckBox.addItemListener(this);
        parent.getFrontOfDoorCheckBox().setLinkedCheckBox(this.frontOfDoorCheckBox);

        this.backOfDoorCheckBox = new JCheckBox();
        this.backOfDoorCheckBox.setOpaque(false);
        this.backOfDoorCheckBox.addItemListener(this);
        parent.getBackOfDoorCheckBox().setLinkedCheckBox(this.backOfDoorCheckBox);

        this.handleSideFrontCheckBox = new JCheckBox();
        this.handleSideFrontCheckBox.setOpaque(false);
        this.handleSideFrontCheckBox.addItemListener(this);
        parent.getHandleSideFrontCheckBox().setLinkedCheckBox(this.handleSideFrontCheckBox);

        this.hingeSideFrontCheckBox = new JCheckBox();
        this.hingeSideFrontCheckBox.setOpaque(false);
        this.hingeSideFrontCheckBox.addItemListener(this);
        parent.getHingeSideFrontCheckBox().setLinkedCheckBox(this.hingeSideFrontCheckBox);

        this.handleSideBackCheckBox = new JCheckBox();
        this.handleSideBackCheckBox.setOpaque(false);
        this.handleSideBackCheckBox.addItemListener(this);
        parent.getHandleSideBackCheckBox().setLinkedCheckBox(this.handleSideBackCheckBox);

        this.hingeSideBackCheckBox = new JCheckBox();
        this.hingeSideBackCheckBox.setOpaque(false);
        this.hingeSideBackCheckBox.addItemListener(this);
        parent.getHingeSideBackCheckBox().setLinkedCheckBox(this.hingeSideBackCheckBox);

        this.setBorder(BorderFactory.createLineBorder(Color.black));
        this.setBackground(Color.LIGHT_GRAY);
        // Without a layout manager, the click layer keeps the bounds set above instead of being
        // resized to its preferred size.
        this.setLayout(null);
    }

    /**
     * Overrides Component.getSize with a constant size, so it ignores the bounds the panel is
     * actually given; the constructor relies on it to size the click layer.
     */
    public Dimension getSize() {
        return new Dimension(300, 490);
    }

    @Override
    public Dimension getPreferredSize() {
        // Matches getSize, so a parent layout asks for exactly the area the hard-coded rectangles
        // need.
        return new Dimension(300, 490);
    }

    /**
     * Paints in layers, so later fills cover earlier ones: walls and arcs first, then the central
     * regions, then labels, then the side regions, then the opposing door arrow again, and the
     * checkboxes last so they stay visible on top.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float thickness = 1.5f;
        g2.setStroke(new BasicStroke(thickness));

        g2.setColor(darkGrey);

        // For the preferred 300 by 490 size, y is 32 and w is 100, so the wall inset runs from x
        // 100 to 200, which is the central column.
        int y = this.getHeight() / 15;
        int w = this.getWidth() / 3;

        g2.fillRect(0, 0, this.getWidth(), y); // top of door opening
        g2.setColor(backgroundGrey);
        g2.fillRect(w, 0, w, y); // top long thin rectangle

        g2.setColor(Color.GRAY);
        g2.drawRect(w, 0, w, y - 1);

        g2.setColor(Color.GRAY);
        // Centre (200, 32) and radius 100, from 180 to 270 degrees: a quarter circle from (100,
        // 32) down to (200, 132), with the line below drawing the radius back up to the wall.
        g2.drawArc(w, y - w, 2 * w, 2 * w, 180, 90);

        g2.drawLine(2 * w, y, 2 * w, y + w);
        // The offset is 32 + 100 + 32 + 2 + 140 = 306 at the preferred size, which is the top of
        // the door row, so this strip lines up with doorOpens.
        g2.fillRect(w, y + w + y + 2 + (int)(w * 1.4), w, y); // bottom long thin rectangle
        g2.setColor(darkGrey);

        g2.fillRect(0, y + w + y + 2 + (int)(w * 1.4), w * 3, y); // bottom of door opening

        // opposingDoor
        if (this.opposingDoorCheckBox.isSelected()) {
            // Index 1 marks the opposing door as highlighted.
            if (this.highlightedCheckBox == 1) {
                g.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.opposingDoor);
            // The copy is 20 pixels taller so the arrow reaches past the opposing door into the
            // front area; the front area fill drawn next covers that extension, so the arrow is
            // drawn again near the end of this method.
            Rectangle op2 = new Rectangle(this.opposingDoor);
            op2.height += 20;
            drawArrow(g2, op2);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.opposingDoor);
        }
        g2.setColor(Color.GRAY);
        g2.draw(this.opposingDoor);

        // frontOfDoor
        if (this.frontOfDoorCheckBox.isSelected()) {
            // Index 2 marks the front area as highlighted.
            if (this.highlightedCheckBox == 2) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.frontOfDoor);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.frontOfDoor);
        }
        g2.setColor(Color.GRAY);
        g2.draw(this.frontOfDoor);

        // door
        if (this.doorOpensCheckBox.isSelected()) {
            // Index 0 is shared by the swing arc and the door row, so both are highlighted
            // together.
            if (this.highlightedCheckBox == 0) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(this.lightBlue);
            }
            // Centre (201, 306) and radius 100, from 90 to 180 degrees: the quarter disc of the
            // door leaf swinging from the hinge edge over the front area, filled only when the
            // door row is selected.
            g2.fillArc(101, 206, 200, 200, 90, 90);
        }
        g2.setColor(Color.GRAY);
        // The swing outline is drawn whether or not the door row is selected.
        g2.drawArc(101, 205, 200, 200, 90, 90);

        // doorOpens
        g2.setColor(Color.GRAY);
        if (this.doorOpensCheckBox.isSelected()) {
            if (this.highlightedCheckBox == 0) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(this.lightBlue);
            }
            g2.fill(this.doorOpens);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.doorOpens);
        }
        g2.setColor(Color.GRAY);
        g2.draw(this.doorOpens);

        if (frontOfDoorCheckBox.isSelected()) {
            drawArrows(g2, this.frontOfDoor);
            // frontDepth, frontWidth, frontSum
            g2.drawString(lengthFormat.format(this.getFrontSideDepth()), frontOfDoor.x + 28,
                frontOfDoor.y + 50);
            g2.drawString(lengthFormat.format(this.getFrontSideWidth()), frontOfDoor.x + 38,
                frontOfDoor.y + frontOfDoor.height - 33);
            g2.drawString("\u03A3=" + lengthFormat.format(this.getFrontSideSum()),
                frontOfDoor.x + 30, frontOfDoor.y + 110);
        }

        if (backOfDoorCheckBox.isSelected()) {
            // Index 3 marks the back area as highlighted; its sum label is placed near the top
            // edge, unlike the front one.
            if (this.highlightedCheckBox == 3) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.backOfDoor);
            g2.setColor(Color.GRAY);
            g2.draw(this.backOfDoor);

            drawArrows(g2, this.backOfDoor);
            // backDepth, backWidth, backSum
            g2.drawString(lengthFormat.format(this.getBackSideDepth()), backOfDoor.x + 28,
                backOfDoor.y + 50);
            g2.drawString(lengthFormat.format(this.getBackSideWidth()), backOfDoor.x + 38,
                backOfDoor.y + backOfDoor.height - 33);
            g2.drawString("\u03A3=" + lengthFormat.format(this.getBackSideSum()), backOfDoor.x + 30,
                backOfDoor.y + 22);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.backOfDoor);
            g2.setColor(Color.GRAY);
            g2.draw(this.backOfDoor);
        }

        // Must run before the side regions are filled, because it sets their height and position
        // from the current depths; the front sides grow or shrink above the door row and the back
        // sides below it.
        resizeUpperRectangles();
        resizeLowerRectangles();

        if (handleSideFrontCheckBox.isSelected()) {
            // Index 7 marks the handle side of the front as highlighted.
            if (this.highlightedCheckBox == 7) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.handleSideFront);
            g2.setColor(Color.GRAY);
            g2.draw(this.handleSideFront);

            drawArrows(g2, this.handleSideFront);
            g2.drawString(lengthFormat.format(this.getFrontHandleSideDepth()),
                handleSideFront.x + 24, handleSideFront.y + 30);
            g2.drawString(lengthFormat.format(this.getFrontHandleSideWidth()),
                handleSideFront.x + 24, handleSideFront.y + handleSideFront.height - 33);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.handleSideFront);
            g2.setColor(Color.GRAY);
            g2.draw(this.handleSideFront);
        }

        if (hingeSideFrontCheckBox.isSelected()) {
            // Index 4 marks the hinge side of the front as highlighted.
            if (this.highlightedCheckBox == 4) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.hingeSideFront);
            g2.setColor(Color.GRAY);
            g2.draw(this.hingeSideFront);
            drawArrows(g2, this.hingeSideFront);
            g2.drawString(lengthFormat.format(this.getFrontHingeSideDepth()),
                hingeSideFront.x + 24, hingeSideFront.y + 30);
            g2.drawString(lengthFormat.format(this.getFrontHingeSideWidth()),
                hingeSideFront.x + 24, hingeSideFront.y + hingeSideFront.height - 33);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.hingeSideFront);
            g2.setColor(Color.GRAY);
            g2.draw(this.hingeSideFront);
        }

        if (handleSideBackCheckBox.isSelected()) {
            // Index 5 marks the handle side of the back as highlighted.
            if (this.highlightedCheckBox == 5) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.handleSideBack);
            g2.setColor(Color.GRAY);
            g2.draw(this.handleSideBack);
            drawArrows(g2, this.handleSideBack);
            g2.drawString(lengthFormat.format(this.getBackHandleSideDepth()), handleSideBack.x + 24,
                handleSideBack.y + 30);
            g2.drawString(lengthFormat.format(this.getBackHandleSideWidth()), handleSideBack.x + 24,
                handleSideBack.y + handleSideBack.height - 33);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.handleSideBack);
            g2.setColor(Color.GRAY);
            g2.draw(this.handleSideBack);
        }

        if (hingeSideBackCheckBox.isSelected()) {
            // Index 6 marks the hinge side of the back as highlighted.
            if (this.highlightedCheckBox == 6) {
                g2.setColor(Color.YELLOW);
            } else {
                g2.setColor(Color.WHITE);
            }
            g2.fill(this.hingeSideBack);
            g2.setColor(Color.GRAY);
            g2.draw(this.hingeSideBack);

            drawArrows(g2, this.hingeSideBack);
            g2.drawString(lengthFormat.format(this.getBackHingeSideDepth()), hingeSideBack.x + 24,
                hingeSideBack.y + 30);
            g2.drawString(lengthFormat.format(this.getBackHingeSideWidth()), hingeSideBack.x + 24,
                hingeSideBack.y + hingeSideBack.height - 33);
        } else {
            g2.setColor(lightGrey);
            g2.fill(this.hingeSideBack);
            g2.setColor(Color.GRAY);
            g2.draw(this.hingeSideBack);
        }


        if (opposingDoorCheckBox.isSelected()) {
            // opposing door
            Rectangle op2 = new Rectangle(this.opposingDoor);
            // Redrawn on top of the front area, 22 pixels taller, restoring the arrow part that
            // the front area fill covered.
            op2.height += 22;
            drawArrow(g2, op2);
            // The label is right-aligned to end 15 pixels before the right edge of the opposing
            // door: 101 + 100 - 15 = 186, just left of the arrow at x 188 drawn by drawArrow at
            // seven eighths of the width.
            String s = this.lengthFormat.format(getOpposingDoorDistance());
            g.drawString(s,
                opposingDoor.x + opposingDoor.width - 15 - g2.getFontMetrics().stringWidth(s),
                opposingDoor.y + 47);
        }

        // Painted last so each box is drawn above the fills and labels of its region.
        paintCheckBox(g2, this.opposingDoorCheckBox, this.opposingDoor);
        paintCheckBox(g2, this.frontOfDoorCheckBox, this.frontOfDoor);
        paintCheckBox(g2, this.doorOpensCheckBox, this.doorOpens);
        paintCheckBox(g2, this.backOfDoorCheckBox, this.backOfDoor);
        paintCheckBox(g2, this.hingeSideFrontCheckBox, this.hingeSideFront);
        paintCheckBox(g2, this.handleSideFrontCheckBox, this.handleSideFront);
        paintCheckBox(g2, this.hingeSideBackCheckBox, this.hingeSideBack);
        paintCheckBox(g2, this.handleSideBackCheckBox, this.handleSideBack);
    }

    /**
     * Paints a checkbox that is not part of the component tree as a 20 by 20 box centred in the
     * area, for example at (141, 234) for the front area. setSize is needed because no layout ever
     * sizes these boxes, and the reverse translate restores the origin for the next call.
     */
    private void paintCheckBox(Graphics2D g2, JCheckBox cb, Rectangle area) {
        g2.translate(
            area.x + area.width / 2 - 10, 
            area.y + area.height / 2 - 10);
        cb.setSize(20, 20);
        cb.paint(g2);
        g2.translate(
            -(area.x + area.width / 2 - 10), 
            -(area.y + area.height / 2 - 10));
    }
    
    /**
     * Returns the highlight index as described on highlightedCheckBox.
     */
    public int getHighlightedPanel() {
        return this.highlightedCheckBox;
    }

    public void setHighlightedPanel(int highlightedPanel) {
        // Repaints at once so the new highlight shows without waiting for another change.
        this.highlightedCheckBox = highlightedPanel;
        this.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only one region is handled per release, tested in this order; the dialog's checkbox is
        // toggled first and the local one then copies its state, so both end up equal even if they
        // differed before. Focus moves to the dialog's checkbox.
        if (this.opposingDoor.contains(e.getX(), e.getY())) {
            parent.getOpposingDoorCheckBox()
                .setSelected(!parent.getOpposingDoorCheckBox().isSelected());
            this.opposingDoorCheckBox.setSelected(parent.getOpposingDoorCheckBox().isSelected());
            parent.getOpposingDoorCheckBox().requestFocusInWindow();
        } else if (this.doorOpens.contains(e.getX(), e.getY())) {
            parent.getDoorOpensCheckBox().setSelected(!parent.getDoorOpensCheckBox().isSelected());
            this.doorOpensCheckBox.setSelected(parent.getDoorOpensCheckBox().isSelected());
            parent.getDoorOpensCheckBox().requestFocusInWindow();
        } else if (this.frontOfDoor.contains(e.getX(), e.getY())) {
            parent.getFrontOfDoorCheckBox()
                .setSelected(!parent.getFrontOfDoorCheckBox().isSelected());
            this.frontOfDoorCheckBox.setSelected(parent.getFrontOfDoorCheckBox().isSelected());
            parent.getFrontOfDoorCheckBox().requestFocusInWindow();
        } else if (this.backOfDoor.contains(e.getX(), e.getY())) {
            parent.getBackOfDoorCheckBox()
                .setSelected(!parent.getBackOfDoorCheckBox().isSelected());
            this.backOfDoorCheckBox.setSelected(parent.getBackOfDoorCheckBox().isSelected());
            parent.getBackOfDoorCheckBox().requestFocusInWindow();
        } else if (this.handleSideFront.contains(e.getX(), e.getY())) {
            parent.getHandleSideFrontCheckBox()
                .setSelected(!parent.getHandleSideFrontCheckBox().isSelected());
            this.handleSideFrontCheckBox
                .setSelected(parent.getHandleSideFrontCheckBox().isSelected());
            parent.getHandleSideFrontCheckBox().requestFocusInWindow();
        } else if (this.hingeSideFront.contains(e.getX(), e.getY())) {
            parent.getHingeSideFrontCheckBox()
                .setSelected(!parent.getHingeSideFrontCheckBox().isSelected());
            this.hingeSideFrontCheckBox
                .setSelected(parent.getHingeSideFrontCheckBox().isSelected());
            parent.getHingeSideFrontCheckBox().requestFocusInWindow();
        } else if (this.handleSideBack.contains(e.getX(), e.getY())) {
            parent.getHandleSideBackCheckBox()
                .setSelected(!parent.getHandleSideBackCheckBox().isSelected());
            this.handleSideBackCheckBox
                .setSelected(parent.getHandleSideBackCheckBox().isSelected());
            parent.getHandleSideBackCheckBox().requestFocusInWindow();
        } else if (this.hingeSideBack.contains(e.getX(), e.getY())) {
            parent.getHingeSideBackCheckBox()
                .setSelected(!parent.getHingeSideBackCheckBox().isSelected());
            this.hingeSideBackCheckBox
                .setSelected(parent.getHingeSideBackCheckBox().isSelected());
            parent.getHingeSideBackCheckBox().requestFocusInWindow();
        }

        // Repaints even when the release was outside every region.
        this.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    public JCheckBox getDoorOpensCheckBox() {
        return this.doorOpensCheckBox;
    }

    public JCheckBox getOpposingDoorCheckBox() {
        return this.opposingDoorCheckBox;
    }

    public JCheckBox getFrontOfDoorCheckBox() {
        return this.frontOfDoorCheckBox;
    }

    public JCheckBox getBackOfDoorCheckBox() {
        return this.backOfDoorCheckBox;
    }

    public JCheckBox getHandleSideFrontCheckBox() {
        return this.handleSideFrontCheckBox;
    }

    public JCheckBox getHingeSideFrontCheckBox() {
        return this.hingeSideFrontCheckBox;
    }

    public JCheckBox getHandleSideBackCheckBox() {
        return this.handleSideBackCheckBox;
    }

    public JCheckBox getHingeSideBackCheckBox() {
        return this.hingeSideBackCheckBox;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Every local checkbox registers this listener, so any change to their state redraws the
        // plan.
        this.repaint();
    }

    /**
     * Encodes depth comparisons as heights, keeping the bottom edge of each front side region at y
     * 306, the door row. A side deeper than the front area is 10 pixels taller (height 133, y
     * 173), a shallower one 10 pixels shorter (113, y 193), and an equal one matches (123, y 183).
     * Depths are doubles compared exactly.
     */
    public void resizeUpperRectangles() {
        if (this.getFrontHandleSideDepth() != this.getFrontSideDepth()) {
            int delta = 10;
            if (this.getFrontHandleSideDepth() < this.getFrontSideDepth()) {
                delta *= -1;
            }
            // Height and y are rebuilt from frontOfDoor on each call, so repeated paints never
            // accumulate the 10-pixel steps.
            handleSideFront.height = frontOfDoor.height + delta;
            handleSideFront.y = frontOfDoor.y - delta;
        } else {
            handleSideFront.height = frontOfDoor.height;
            handleSideFront.y = frontOfDoor.y;
        }

        if (this.getFrontHingeSideDepth() != this.getFrontSideDepth()) {
            int delta = 10;
            if (this.getFrontHingeSideDepth() < this.getFrontSideDepth()) {
                delta *= -1;
            }
            hingeSideFront.height = frontOfDoor.height + delta;
            hingeSideFront.y = frontOfDoor.y - delta;
        } else {
            hingeSideFront.height = frontOfDoor.height;
            hingeSideFront.y = frontOfDoor.y;
        }

        // When both sides lie on the same side of the front depth but differ, the one further from
        // it gets a second 10-pixel step. If they lie on opposite sides, the first two blocks
        // already tell them apart and nothing changes here.
        if (this.getFrontHingeSideDepth() != this.getFrontHandleSideDepth()) {
            int delta = 10;
            if (this.getFrontHingeSideDepth() < this.getFrontSideDepth()
                && this.getFrontHandleSideDepth() < this.getFrontSideDepth()) {
                delta *= -1;
                if (this.getFrontHingeSideDepth() < this.getFrontHandleSideDepth()) {
                    // Both shallower and hinge the shallowest: hinge goes from 113 to 103 pixels
                    // high and its top moves from 193 to 203.
                    hingeSideFront.height = hingeSideFront.height + delta;
                    hingeSideFront.y = hingeSideFront.y - delta;
                } else {
                    handleSideFront.height = handleSideFront.height + delta;
                    handleSideFront.y = handleSideFront.y - delta;
                }
            }
            if (this.getFrontHingeSideDepth() > this.getFrontSideDepth()
                && this.getFrontHandleSideDepth() > this.getFrontSideDepth()) {
                if (this.getFrontHingeSideDepth() > this.getFrontHandleSideDepth()) {
                    // Both deeper and hinge the deepest: hinge goes from 133 to 143 pixels high
                    // and its top moves from 173 to 163.
                    hingeSideFront.height = hingeSideFront.height + delta;
                    hingeSideFront.y = hingeSideFront.y - delta;
                } else {
                    handleSideFront.height = handleSideFront.height + delta;
                    handleSideFront.y = handleSideFront.y - delta;
                }
            }
        }
    }

    /**
     * Same comparison as for the front, but only heights change, so the top edge stays at y 337
     * below the door row and the regions grow or shrink downward: 133 or 113 after one step, 143
     * or 103 after the second.
     */
    public void resizeLowerRectangles() {
        if (this.getBackHandleSideDepth() != this.getBackSideDepth()) {
            int delta = 10;
            if (this.getBackHandleSideDepth() < this.getBackSideDepth()) {
                delta *= -1;
            }
            handleSideBack.height = backOfDoor.height + delta;
        } else {
            // Heights are rebuilt from backOfDoor on each call, so paints do not accumulate steps.
            handleSideBack.height = backOfDoor.height;
        }

        if (this.getBackHingeSideDepth() != this.getBackSideDepth()) {
            int delta = 10;
            if (this.getBackHingeSideDepth() < this.getBackSideDepth()) {
                delta *= -1;
            }
            hingeSideBack.height = backOfDoor.height + delta;
        } else {
            hingeSideBack.height = backOfDoor.height;
        }

        // A second step is applied only when both back sides lie on the same side of the back
        // depth and differ from each other.
        if (this.getBackHingeSideDepth() != this.getBackHandleSideDepth()) {
            int delta = 10;
            if (this.getBackHingeSideDepth() < this.getBackSideDepth()
                && this.getBackHandleSideDepth() < this.getBackSideDepth()) {
                delta *= -1;
                if (this.getBackHingeSideDepth() < this.getBackHandleSideDepth()) {
                    hingeSideBack.height = hingeSideBack.height + delta;
                } else {
                    handleSideBack.height = handleSideBack.height + delta;
                }
            }
            if (this.getBackHingeSideDepth() > this.getBackSideDepth()
                && this.getBackHandleSideDepth() > this.getBackSideDepth()) {
                if (this.getBackHingeSideDepth() > this.getBackHandleSideDepth()) {
                    hingeSideBack.height = hingeSideBack.height + delta;
                } else {
                    handleSideBack.height = handleSideBack.height + delta;
                }
            }
        }
    }

    /**
     * Draws two dimension lines with short cross bars and arrowheads at both ends: a vertical one
     * at a quarter of the width spanning the full height, and a horizontal one spanning the full
     * width 30 pixels above the bottom.
     */
    private void drawArrows(Graphics g, Rectangle r) {
        g.setColor(Color.BLACK);
        // Declare our arrow characteristics
        int arrowWidth = 10;
        int arrowHeight = 10;
        // Draw our lines
        g.drawLine(r.x + r.width / 4, r.y, r.x + r.width / 4, r.y + r.height);
        // This 30-pixel offset matches the width labels, which are drawn 33 pixels above the
        // bottom so they sit just over this line.
        g.drawLine(r.x, r.y + r.height - 30, r.x + r.width, r.y + r.height - 30);

        // Draw our tips
        g.drawLine(r.x + r.width / 4 - 10, r.y, r.x + r.width / 4 + 10, r.y);
        // The two arrowhead strokes open 5 pixels to each side over 10 pixels toward the inside of
        // the line.
        g.drawLine(r.x + r.width / 4, r.y, r.x + r.width / 4 + 5, r.y + 10);
        g.drawLine(r.x + r.width / 4, r.y, r.x + r.width / 4 - 5, r.y + 10);
        g.drawLine(r.x + r.width / 4 - 10, r.y + r.height, r.x + r.width / 4 + 10, r.y
            + r.height);
        g.drawLine(r.x + r.width / 4, r.y + r.height, r.x + r.width / 4 + 5, r.y + r.height
            - 10);
        g.drawLine(r.x + r.width / 4, r.y + r.height, r.x + r.width / 4 - 5, r.y + r.height
            - 10);

        g.setColor(Color.BLACK);
        // Arrowheads for the left and right ends of the horizontal line, with 20-pixel cross bars
        // at each end.
        g.drawLine(r.x, r.y + r.height - 30, r.x + 10, r.y + r.height - 30 - 5);
        g.drawLine(r.x, r.y + r.height - 30, r.x + 10, r.y + r.height - 30 + 5);
        g.drawLine(r.x, r.y + r.height - 30 - 10, r.x, r.y + r.height - 30 + 10);

        g.drawLine(r.x + r.width, r.y + r.height - 30, r.x + r.width - 10, r.y + r.height
            - 30 - 5);
        g.drawLine(r.x + r.width, r.y + r.height - 30, r.x + r.width - 10, r.y + r.height
            - 30 + 5);
        g.drawLine(r.x + r.width, r.y + r.height - 30 - 10, r.x + r.width, r.y + r.height
            - 30 + 10);

        // Leaves DARK_GRAY set, which callers rely on as the colour of the labels they draw next.
        g.setColor(Color.DARK_GRAY);
    }

    /**
     * Draws one vertical dimension line at seven eighths of the width, x offset 87 for a 100-pixel
     * region, with cross bars and arrowheads at both ends.
     */
    private void drawArrow(Graphics g, Rectangle r) {
        g.setColor(Color.BLACK);
        // Declare our arrow characteristics
        int arrowWidth = 10;
        int arrowHeight = 10;
        // Draw our line
        g.drawLine(r.x + (r.width * 7) / 8, r.y, r.x + (r.width * 7) / 8, r.y + r.height);

        // Draw our tips
        g.drawLine(r.x + (r.width * 7) / 8 - 10, r.y, r.x + (r.width * 7) / 8 + 10, r.y);
        // Arrowheads open 5 pixels each way over 10 pixels toward the inside of the line.
        g.drawLine(r.x + (r.width * 7) / 8, r.y, r.x + (r.width * 7) / 8 + 5, r.y + 10);
        g.drawLine(r.x + (r.width * 7) / 8, r.y, r.x + (r.width * 7) / 8 - 5, r.y + 10);
        g.drawLine(r.x + (r.width * 7) / 8 - 10, r.y + r.height, r.x + (r.width * 7) / 8 + 10, r.y
            + r.height);
        g.drawLine(r.x + (r.width * 7) / 8, r.y + r.height, r.x + (r.width * 7) / 8 + 5, r.y
            + r.height - 10);
        g.drawLine(r.x + (r.width * 7) / 8, r.y + r.height, r.x + (r.width * 7) / 8 - 5, r.y
            + r.height - 10);

        // Leaves BLACK set, so the opposing door distance label drawn after it is black.
        g.setColor(Color.BLACK);
    }
    
    /**
     * Each depth and width getter reads the current requirement of the dialog's matching panel;
     * the cast throws ClassCastException if that panel holds a requirement that is not an
     * AbstractRectangleRequirement.
     */
    double getFrontSideDepth() {
        return ((AbstractRectangleRequirement) parent.getFrontOfDoorPanel().getRequirement()).getDepth();
    }
    
    double getFrontHingeSideDepth() {
        return ((AbstractRectangleRequirement) parent.getHingeSideFrontPanel().getRequirement()).getDepth();
    }
    
    double getFrontHandleSideDepth() {
        return ((AbstractRectangleRequirement) parent.getHandleSideFrontPanel().getRequirement()).getDepth();
    }
    
    double getBackSideDepth() {
        return ((AbstractRectangleRequirement) parent.getBackOfDoorPanel().getRequirement()).getDepth();
    }
    
    double getBackHingeSideDepth() {
        return ((AbstractRectangleRequirement) parent.getHingeSideBackPanel().getRequirement()).getDepth();
    }
    
    double getBackHandleSideDepth() {
        return ((AbstractRectangleRequirement) parent.getHandleSideBackPanel().getRequirement()).getDepth();
    }
    
    double getFrontSideWidth() {
        return ((AbstractRectangleRequirement) parent.getFrontOfDoorPanel().getRequirement()).getWidth();
    }
    
    double getFrontHingeSideWidth() {
        return ((AbstractRectangleRequirement) parent.getHingeSideFrontPanel().getRequirement()).getWidth();
    }
    
    double getFrontHandleSideWidth() {
        return ((AbstractRectangleRequirement) parent.getHandleSideFrontPanel().getRequirement()).getWidth();
    }
    
    double getBackSideWidth() {
        return ((AbstractRectangleRequirement) parent.getBackOfDoorPanel().getRequirement()).getWidth();
    }
    
    double getBackHingeSideWidth() {
        return ((AbstractRectangleRequirement) parent.getHingeSideBackPanel().getRequirement()).getWidth();
    }
    
    double getBackHandleSideWidth() {
        return ((AbstractRectangleRequirement) parent.getHandleSideBackPanel().getRequirement()).getWidth();
    }
    
    /**
     * The sums need the concrete front and behind requirement types, because getDepthSum is called
     * on those classes and not on the shared base type.
     */
    double getFrontSideSum() {
        return ((FrontDoorRectangleRequirement) parent.getFrontOfDoorPanel().getRequirement()).getDepthSum();
    }
    
    double getBackSideSum() {
        return ((BehindDoorRectangleRequirement) parent.getBackOfDoorPanel().getRequirement()).getDepthSum();
    }
    
    /**
     * Distance shown beside the opposing door arrow, read from the opposing door panel's
     * requirement.
     */
    double getOpposingDoorDistance() {
        return ((DoorDistanceRequirement) parent.getOpposingDoorPanel().getRequirement()).getDistance();
    }

}
