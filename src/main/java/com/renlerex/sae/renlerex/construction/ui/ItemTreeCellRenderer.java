/*
 * Tree cell renderer that maps model classes to icons, covering building elements, spaces,
 * building services, structural parts, geometry types, constraints, classifications and
 * hyperlinks. Each icon is loaded once into a static constant from a path whose suffix gives its
 * size: 16x16 for tree nodes and, for some kinds, 32x32 as a large variant. The overridden
 * initialize first runs the base setup, then calls setAllIcons once per class. That call gives the
 * same small icon to the leaf, open and closed states and, in the three-argument form, also
 * registers a large icon. Several classes share one icon, so they look alike in the tree.
 */
package com.renlerex.sae.renlerex.construction.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CSGSolid;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.Layer;
import com.renlerex.sae.geometry.MultiGeometry;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.renlerex.SOccupant;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SCurtainWall;
import com.renlerex.sae.renlerex.construction.SDiscreteAccessory;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SFurniture;
import com.renlerex.sae.renlerex.construction.SGrid;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SGroup;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.STransportElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.SZone;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionChamberElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SDistributionFlowElement;
import com.renlerex.sae.renlerex.construction.buildingservices.SEnergyConversionDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowController;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowFitting;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowMovingDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowSegment;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowStorageDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTerminal;
import com.renlerex.sae.renlerex.construction.buildingservices.SFlowTreatmentDevice;
import com.renlerex.sae.renlerex.construction.buildingservices.SLightFixture;
import com.renlerex.sae.renlerex.construction.buildingservices.SSystem;
import com.renlerex.sae.renlerex.construction.structure.SAssembly;
import com.renlerex.sae.renlerex.construction.structure.SFastener;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.sae.renlerex.construction.structure.SPlate;
import com.renlerex.sae.renlerex.construction.structure.SReinforcingBar;
import com.renlerex.sae.renlerex.construction.structure.SReinforcingMesh;
import com.renlerex.sae.renlerex.construction.structure.STendon;
import com.renlerex.sae.renlerex.construction.structure.STendonAnchor;
import com.renlerex.sae.ui.ObjectTreeCellRenderer;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;

import javax.swing.Icon;

public class ItemTreeCellRenderer
        extends ObjectTreeCellRenderer
{
    private static final long serialVersionUID = 1L;

	/**
	 * Static constants, so each icon is loaded once when the class initializes and shared by every
	 * renderer instance; the _16x16 files serve tree nodes and the _32x32 ones the large variants
	 * passed to setLargeIcon.
	 */
	protected static final Icon ASSEMBLY_ICON = Icons.getIcon(
            "/icons/component/assembly_16x16.png");
    /**
     * BEAM_ICON and BEAM_LARGE_ICON form a small and large pair, handed together to the
     * three-argument setAllIcons for SBeam; the other _LARGE_ICON constants pair up the same way.
     */
    protected static final Icon BEAM_ICON = Icons.getIcon(
            "/icons/component/beam_16x16.png");
    protected static final Icon BEAM_LARGE_ICON = Icons.getIcon(
            "/icons/component/beam_32x32.png");
    protected static final Icon BUILDING_ICON = Icons.getIcon(
            "/icons/component/building_16x16.png");
    protected static final Icon CEILING_ICON = Icons.getIcon(
            "/icons/component/ceiling_16x16.png");
    protected static final Icon CEILING_LARGE_ICON = Icons.getIcon(
            "/icons/component/ceiling_32x32.png");
    /**
     * Taken from the file icon folder rather than the component one, like the constraint set and
     * hyperlink icons; it marks Classification nodes.
     */
    protected static final Icon CLASSIFICATION_ICON
            = Icons.getIcon("/icons/file/classification_16x16.png");
    protected static final Icon COLUMN_ICON = Icons.getIcon(
            "/icons/component/column_16x16.png");
    protected static final Icon COLUMN_LARGE_ICON = Icons.getIcon(
            "/icons/component/column_32x32.png");
    protected static final Icon CURTAIN_WALL_ICON = Icons.getIcon(
            "/icons/component/curtainwall_16x16.png");
    protected static final Icon CURTAIN_WALL_LARGE_ICON = Icons.getIcon(
            "/icons/component/curtainwall_32x32.png");
    /**
     * The only icon from the checking folder; Constraint nodes use it, while ConstraintModel nodes
     * use CONSTRAINT_SET_ICON.
     */
    protected static final Icon CONSTRAINT_ICON = Icons.getIcon(
            "/icons/checking/constraint_16x16.png");
    protected static final Icon CONSTRAINT_SET_ICON = Icons
            .getIcon("/icons/file/constraint_set_16x16.png");
    protected static final Icon DOOR_ICON = Icons.getIcon(
            "/icons/component/door_16x16.png");
    protected static final Icon DOOR_LARGE_ICON = Icons.getIcon(
            "/icons/component/door_32x32.png");
    /**
     * Fire, gross area and secure compartments each have their own icon.
     */
    protected static final Icon FIRE_COMPARTMENT_ICON = Icons.getIcon(
            "/icons/component/fire_compartment_16x16.png");
    /**
     * Shared by SFlowController and the moving, storage, treatment, energy conversion and
     * distribution chamber device classes.
     */
    protected static final Icon FLOW_DEVICE_ICON = Icons.getIcon(
            "/icons/component/flow_device_16x16.png");
    protected static final Icon FLOW_FITTING_ICON = Icons.getIcon(
            "/icons/component/flow_fitting_16x16.png");
    /**
     * Shared by SFlowSegment, SDistributionElement and SDistributionFlowElement.
     */
    protected static final Icon FLOW_SEGMENT_ICON = Icons.getIcon(
            "/icons/component/flow_segment_16x16.png");
    protected static final Icon FLOW_TERMINAL_ICON = Icons.getIcon(
            "/icons/component/flow_terminal_16x16.png");
    protected static final Icon FOOTING_ICON = Icons.getIcon(
            "/icons/component/footing_16x16.png");
    protected static final Icon FURNITURE_ICON = Icons.getIcon(
            "/icons/component/furniture_16x16.png");
    protected static final Icon GRID_ICON = Icons.getIcon(
            "/icons/component/grid_16x16.png");
    protected static final Icon GROSS_AREA_COMPARTMENT_ICON = Icons.getIcon(
            "/icons/component/gross_area_compartment_16x16.png");
    /**
     * Marks Hyperlink nodes, while HYPERLINK_TEMPLATE_ICON below marks HyperlinkTemplate nodes
     * from the hyperlink plugin.
     */
    protected static final Icon HYPERLINK_ICON = Icons.getIcon(
            "/icons/file/hyperlink_manager_16x16.png");
    protected static final Icon HYPERLINK_TEMPLATE_ICON = Icons.getIcon(
            "/icons/component/hyperlink_template_16x16.png");
    /**
     * Registered for SLightFixture.
     */
    protected static final Icon LAMP_ICON = Icons.getIcon(
            "/icons/component/lighting_fixture_16x16.png");
    protected static final Icon LAYER_ICON = Icons.getIcon(
            "/icons/component/layer_16x16.png");
    protected static final Icon MEMBER_ICON = Icons.getIcon(
            "/icons/component/member_16x16.png");
    /**
     * Generic icon, registered for SObject, SBuildingElementPart, BoundingBox, SDiscreteAccessory
     * and SFastener.
     */
    protected static final Icon OBJECT_ICON = Icons.getIcon(
            "/icons/component/object_16x16.png");
    /**
     * Marks SOccupant nodes.
     */
    protected static final Icon OCCUPANT_ICON = Icons.getIcon(
            "/icons/component/occupant_16x16.png");
    protected static final Icon OPENING_ICON = Icons.getIcon(
            "/icons/component/opening_16x16.png");
    protected static final Icon PILE_ICON = Icons.getIcon(
            "/icons/component/pile_16x16.png");
    protected static final Icon PLATE_ICON = Icons.getIcon(
            "/icons/component/plate_16x16.png");
    protected static final Icon RAILING_ICON = Icons.getIcon(
            "/icons/component/railing_16x16.png");
    protected static final Icon REINFORCING_BAR_ICON = Icons.getIcon(
            "/icons/component/reinforcingbar_16x16.png");
    protected static final Icon REINFORCING_MESH_ICON = Icons.getIcon(
            "/icons/component/reinforcingmesh_16x16.png");
    protected static final Icon RAMP_ICON = Icons.getIcon(
            "/icons/component/ramp_16x16.png");
    protected static final Icon ROOF_ICON = Icons.getIcon(
            "/icons/component/roof_16x16.png");
    protected static final Icon ROOF_LARGE_ICON = Icons.getIcon(
            "/icons/component/roof_32x32.png");
    protected static final Icon SECURE_COMPARTMENT_ICON = Icons
            .getIcon("/icons/component/secure_compartment_16x16.png");
    protected static final Icon SITE_ICON = Icons.getIcon(
            "/icons/component/site_16x16.png");
    protected static final Icon SLAB_ICON = Icons.getIcon(
            "/icons/component/slab_16x16.png");
    protected static final Icon SLAB_LARGE_ICON = Icons.getIcon(
            "/icons/component/slab_32x32.png");
    protected static final Icon SPACE_BOUNDARY_ICON = Icons
            .getIcon("/icons/component/spaceboundary_16x16.png");
    protected static final Icon SPACE_BOUNDARY_LARGE_ICON
            = Icons.getIcon("/icons/component/spaceboundary_32x32.png");
    protected static final Icon SPACE_ICON = Icons.getIcon(
            "/icons/component/space_16x16.png");
    protected static final Icon SPACE_LARGE_ICON = Icons.getIcon(
            "/icons/component/space_32x32.png");
    protected static final Icon STAIR_ICON = Icons
            .getIcon("/icons/component/stair_16x16.png");
    protected static final Icon STAIR_LARGE_ICON = Icons
            .getIcon("/icons/component/stair_32x32.png");
    /**
     * Backs SBuildingStorey nodes; its file is named floor rather than storey.
     */
    protected static final Icon STOREY_ICON = Icons
            .getIcon("/icons/component/floor_16x16.png");
    protected static final Icon SUSPENDED_CEILING_ICON = Icons.getIcon(
            "/icons/component/suspended_ceiling_16x16.png");
    protected static final Icon SUSPENDED_CEILING_LARGE_ICON = Icons.getIcon(
            "/icons/component/suspended_ceiling_32x32.png");
    protected static final Icon SYSTEM_ICON = Icons.getIcon(
            "/icons/component/system_16x16.png");
    protected static final Icon GROUP_ICON = Icons.getIcon(
            "/icons/component/group_16x16.png");
    protected static final Icon TENDON_ICON = Icons.getIcon(
            "/icons/component/tendon_16x16.png");
    protected static final Icon TENDON_ANCHOR_ICON = Icons.getIcon(
            "/icons/component/tendonanchor_16x16.png");
    /**
     * Marks STransportElement nodes.
     */
    protected static final Icon TRANSPORT_ELEMENT_ICON
            = Icons.getIcon("/icons/component/transport_element_16x16.png");
    protected static final Icon WALL_ICON = Icons.getIcon(
            "/icons/component/wall_16x16.png");
    protected static final Icon WALL_LARGE_ICON = Icons.getIcon(
            "/icons/component/wall_32x32.png");
    protected static final Icon WINDOW_ICON = Icons.getIcon(
            "/icons/component/window_16x16.png");
    protected static final Icon WINDOW_LARGE_ICON = Icons.getIcon(
            "/icons/component/window_32x32.png");
    protected static final Icon ZONE_ICON = Icons.getIcon(
            "/icons/component/zone_16x16.png");
    /**
     * Marks SType nodes.
     */
    protected static final Icon TYPE_ICON = Icons.getIcon(
            "/icons/component/type_16x16.png");

    @Override
    protected void initialize()
    {
        // Runs the base initialization first so its setup is in place before the icons below are
        // registered for this renderer.
        super.initialize();
        // Classes given only a small icon go through the two-argument setAllIcons, which registers
        // no large icon for them.
        this.setAllIcons(OPENING_ICON, SOpening.class);
        // SObject uses the generic object icon that several unrelated classes below also reuse.
        this.setAllIcons(OBJECT_ICON, SObject.class);
        this.setAllIcons(LAMP_ICON, SLightFixture.class);
        this.setAllIcons(FURNITURE_ICON, SFurniture.class);
        // Doors and the building elements up to SSpace also get a 32x32 icon through setLargeIcon,
        // via the three-argument overload.
        this.setAllIcons(DOOR_ICON, DOOR_LARGE_ICON, SDoor.class);
        this.setAllIcons(WINDOW_ICON, WINDOW_LARGE_ICON, SWindow.class);
        this.setAllIcons(ROOF_ICON, ROOF_LARGE_ICON, SRoof.class);
        this.setAllIcons(SLAB_ICON, SLAB_LARGE_ICON, SSlab.class);
        this.setAllIcons(STAIR_ICON, STAIR_LARGE_ICON, SStair.class);
        this.setAllIcons(BEAM_ICON, BEAM_LARGE_ICON, SBeam.class);
        this.setAllIcons(COLUMN_ICON, COLUMN_LARGE_ICON, SColumn.class);
        this.setAllIcons(WALL_ICON, WALL_LARGE_ICON, SWall.class);
        this.setAllIcons(SPACE_ICON, SPACE_LARGE_ICON, SSpace.class);
        // Grid, storey and compartment nodes register only a small icon.
        this.setAllIcons(GRID_ICON, SGrid.class);
        this.setAllIcons(STOREY_ICON, SBuildingStorey.class);
        this.setAllIcons(GROSS_AREA_COMPARTMENT_ICON,
                SGrossAreaCompartment.class);
        this.setAllIcons(FIRE_COMPARTMENT_ICON, SFireCompartment.class);
        this.setAllIcons(SECURE_COMPARTMENT_ICON, SSecureCompartment.class);
        // Constraint classes sit in the same icon table as the building classes, so this renderer
        // can also show constraint and constraint set nodes.
        this.setAllIcons(CONSTRAINT_ICON, Constraint.class);
        this.setAllIcons(CONSTRAINT_SET_ICON, ConstraintModel.class);
        this.setAllIcons(BUILDING_ICON, SBuilding.class);

        // For building services, controllers and the device classes below reuse FLOW_DEVICE_ICON,
        // while segment, fitting and terminal each have their own icon.
        this.setAllIcons(FLOW_DEVICE_ICON, SFlowController.class);
        this.setAllIcons(FLOW_FITTING_ICON, SFlowFitting.class);
        this.setAllIcons(FLOW_SEGMENT_ICON, SFlowSegment.class);
        this.setAllIcons(FLOW_TERMINAL_ICON, SFlowTerminal.class);
        this.setAllIcons(FLOW_DEVICE_ICON, SFlowMovingDevice.class);
        this.setAllIcons(FLOW_DEVICE_ICON, SFlowStorageDevice.class);
        this.setAllIcons(FLOW_DEVICE_ICON, SFlowTreatmentDevice.class);
        this.setAllIcons(FLOW_DEVICE_ICON, SEnergyConversionDevice.class);
        this.setAllIcons(FLOW_DEVICE_ICON, SDistributionChamberElement.class);
        // Both distribution element classes reuse the flow segment icon.
        this.setAllIcons(FLOW_SEGMENT_ICON, SDistributionElement.class);
        this.setAllIcons(FLOW_SEGMENT_ICON, SDistributionFlowElement.class);

        // Structural and miscellaneous elements, each with a small icon only; SBuildingElementPart
        // falls back to the generic object icon.
        this.setAllIcons(RAILING_ICON, SRailing.class);
        this.setAllIcons(PILE_ICON, SPile.class);
        this.setAllIcons(PLATE_ICON, SPlate.class);
        this.setAllIcons(FOOTING_ICON, SFooting.class);
        this.setAllIcons(MEMBER_ICON, SMember.class);
        this.setAllIcons(REINFORCING_BAR_ICON, SReinforcingBar.class);
        this.setAllIcons(REINFORCING_MESH_ICON, SReinforcingMesh.class);
        this.setAllIcons(GROUP_ICON, SGroup.class);
        // Groups and systems use distinct icons, so a grouping node differs from a building
        // services system node.
        this.setAllIcons(SYSTEM_ICON, SSystem.class);
        this.setAllIcons(RAMP_ICON, SRamp.class);
        this.setAllIcons(OBJECT_ICON, SBuildingElementPart.class);

        // Geometry representation classes borrow component icons: boundary representation and
        // multi-geometry both use the furniture icon, extrusion the column icon, CSG solids the
        // footing icon and bounding boxes the generic object icon.
        this.setAllIcons(FURNITURE_ICON, BoundaryRepresentation.class);
        this.setAllIcons(FURNITURE_ICON, MultiGeometry.class);
        this.setAllIcons(COLUMN_ICON, Extrusion.class);
        this.setAllIcons(FOOTING_ICON, CSGSolid.class);
        this.setAllIcons(OBJECT_ICON, BoundingBox.class);

        // SCeiling and SCovering are given the same small and large ceiling icons, so the two
        // cannot be told apart in the tree.
        this.setAllIcons(CEILING_ICON, CEILING_LARGE_ICON, SCeiling.class);
        this.setAllIcons(CEILING_ICON, CEILING_LARGE_ICON, SCovering.class);
        this.setAllIcons(SITE_ICON, SSite.class);
        // Space boundaries get both a small and a large icon.
        this.setAllIcons(SPACE_BOUNDARY_ICON, SPACE_BOUNDARY_LARGE_ICON,
                SSpaceBoundary.class);

        // Tendons, tendon anchors and geometry layers each get a single small icon.
        this.setAllIcons(TENDON_ICON, STendon.class);
        this.setAllIcons(TENDON_ANCHOR_ICON, STendonAnchor.class);
        this.setAllIcons(LAYER_ICON, Layer.class);
        this.setAllIcons(OBJECT_ICON, SDiscreteAccessory.class);
        // Classification, Hyperlink and HyperlinkTemplate come from plugin and hyperlink packages
        // and are registered here alongside the building classes.
        this.setAllIcons(CLASSIFICATION_ICON, Classification.class);
        this.setAllIcons(TRANSPORT_ELEMENT_ICON, STransportElement.class);
        this.setAllIcons(HYPERLINK_ICON, Hyperlink.class);
        this.setAllIcons(HYPERLINK_TEMPLATE_ICON, HyperlinkTemplate.class);
        // Occupants, zones, assemblies and types are registered with small icons only, while
        // fasteners reuse the generic object icon.
        this.setAllIcons(OCCUPANT_ICON, SOccupant.class);
        this.setAllIcons(ZONE_ICON, SZone.class);
        this.setAllIcons(ASSEMBLY_ICON, SAssembly.class);
        this.setAllIcons(OBJECT_ICON, SFastener.class);
        this.setAllIcons(TYPE_ICON, SType.class);
        // Curtain walls get their own small and large icons through the three-argument overload.
        this.setAllIcons(CURTAIN_WALL_ICON, CURTAIN_WALL_LARGE_ICON, SCurtainWall.class);
    }

    /**
     * Set the leaf, open and closed icons for the given class.
     *
     * @param icon  Icon to use
     * @param clazz Class to associate with icon
     */
    public void setAllIcons(Icon icon, Class clazz)
    {
        // The same icon goes to all three states, so a node of this class looks the same whether
        // it is a leaf or an expanded or collapsed branch.
        this.setLeafIcon(icon, clazz);
        this.setOpenIcon(icon, clazz);
        this.setClosedIcon(icon, clazz);
    }

    /**
     * Set the leaf, open and closed icons and the large icon for the given
     * class.
     *
     * @param smallIcon Small Icon to use
     * @param largeIcon Large Icon to use
     * @param clazz     Class to associate with icon
     */
    public void setAllIcons(Icon smallIcon, Icon largeIcon, Class clazz)
    {
        this.setLeafIcon(smallIcon, clazz);
        this.setOpenIcon(smallIcon, clazz);
        this.setClosedIcon(smallIcon, clazz);
        // The large icon is registered apart from the three tree states; the two-argument form
        // never calls this, so classes set through it get no large icon here.
        this.setLargeIcon(largeIcon, clazz);
    }
}
