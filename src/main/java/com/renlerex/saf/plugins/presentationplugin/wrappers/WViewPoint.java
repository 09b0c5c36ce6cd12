/*
 * Adapts an IssueViewpoint held by a Slide to the BCF IViewPoint interface, translating the
 * viewpoint's visibility, selection, coloring, camera, markup lines, clipping planes and bitmaps
 * to and from their BCF 2.0 and 2.1 forms. The constructor registers the viewpoint with the slide
 * and builds a Components snapshot of what is visible, invisible, selected and colored. The
 * getComponents export paths read that snapshot, while the setComponents import paths build
 * visible and invisible sets from the current model and write them into the viewpoint's
 * Visualization. Static helpers move geometry across the boundary: imported BCF points are
 * multiplied by 1000, and exported points go through LengthUnitType.METER.getExternalValue. Colors
 * travel as four ARGB bytes, or as hex text of those bytes in BCF 2.1, with alpha equal to one
 * minus transparency.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.google.common.collect.HashMultimap;
import com.renlerex.bcf.interfaces.BCFVersion;
import com.renlerex.bcf.interfaces.IBitmaps;
import com.renlerex.bcf.interfaces.ICamera;
import com.renlerex.bcf.interfaces.IClippingPlane;
import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentColoring;
import com.renlerex.bcf.interfaces.IComponentSelection;
import com.renlerex.bcf.interfaces.IComponentVisibility;
import com.renlerex.bcf.interfaces.IComponents;
import com.renlerex.bcf.interfaces.IDirection;
import com.renlerex.bcf.interfaces.ILine;
import com.renlerex.bcf.interfaces.IPoint;
import com.renlerex.bcf.interfaces.IViewPoint;
import com.renlerex.bcf.interfaces.IViewSetupHints;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.saf.plugins.checkingplugin.BCFv2Reporter;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.java3dplugin.actions.MarkupAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.xml.bind.DatatypeConverter;

/**
 * Wrapper class for viewpoint object.
 *
 */
public class WViewPoint extends WBase implements IViewPoint {

	/**
	 * The wrapped viewpoint, assigned once in the constructor; nearly every accessor reads or
	 * writes through it.
	 */
	private IssueViewpoint ivp;
	/**
	 * Component snapshot taken at construction; getComponents2_0 also trims its selected set and
	 * adds to its topicComponents, so a BCF 2.0 export changes it.
	 */
	private Components comps;
	private Slide slide;
	/**
	 * Only read by getGuid when ivp is null; setGuid writes both this field and the wrapped
	 * viewpoint.
	 */
	private String guid;
	private String topicGuid;
	/**
	 * Supplies BCF color objects and, for BCF 2.1 import, the full list of components that IFC
	 * GUIDs are resolved against.
	 */
	private BCFObjectFactory factory;

	/**
	 * Constructor, changes the wrapped object to new and associates it to bim issue topic
	 * @param vp viewpoint
	 * @param s  slide
	 * @param f  object factory
	 */
	public WViewPoint(IssueViewpoint vp, Slide s, BCFObjectFactory f) {
		setNew(true);
		slide = s;
		factory = f;

		// A slide still carrying the EmptyViewpoint placeholder gets a fresh empty viewpoint list
		// and no current viewpoint, so the placeholder is neither kept in the list nor left as
		// current.
		if (slide.getIssueViewpoint() instanceof EmptyViewpoint) {
			slide.setIssueViewpoints(new ArrayList<>(3));
			slide.setIssueViewpoint(null);
		}

		// The first real viewpoint added becomes the slide's current one; viewpoints added later
		// leave the current one unchanged.
		s.addIssueViewPoint(vp);
		if (s.getIssueViewpoint() == null) {
			s.setIssueViewpoint(vp);
		}
		ivp = vp;
		// The index is the position where vp first appears in the slide's list right after adding,
		// e.g. 0 on a fresh slide, 2 when two viewpoints were already there.
		ivp.setIndex(s.getIssueViewpoints().indexOf(vp));
		// Built last, after the viewpoint is attached, so it reads the viewpoint's Visualization
		// and the slide's associated and problem components as they are now; later changes to
		// those are not seen by exports.
		comps = new Components(s, ivp);
	}

	@Override
	public String getTopicGuid() {
		// Answers from the slide's GUID, not from the topicGuid field.
		return slide.getGuid().toString();
	}

	public byte[] getSnapshotBytes() {
		Snapshot snapshot = ivp.getSnapshot();
		// Null when the viewpoint has no snapshot attached.
		return snapshot == null ? null : snapshot.getPngBytes();
	}

	public void setSnapshot(byte[] value) {
		ivp.setSnapshot(new Snapshot(value));
	}

	@Override
	public String getGuid() {
		if (ivp != null) {
			return ivp.getGuid();
		} else {
			return guid;
		}
	}

	@Override
	public void setGuid(String value) {
		guid = value;
		ivp.setGuid(value);

	}

	/**
	 * Returns the wrapped viewpoint object
	 *
	 * @return viewpoint
	 */
	public IssueViewpoint getIssueViewPoint() {
		return ivp;
	}

	@Override
	public IComponents getComponents(BCFVersion version) {
        // A new WComponents is built on each call; BCF 2.0 fills its flat component list, BCF 2.1
        // fills visibility, view setup hints, selection and coloring, and any other version yields
        // null.
        IComponents iComponents = new WComponents();
        if (BCFVersion.v2_0.equals(version)) {
		iComponents.getComponent().addAll(getComponents2_0());
        return iComponents;
        } else if (BCFVersion.v2_1.equals(version)) {
            return getComponents2_1(iComponents);
        } else {
            return null;
        }
	}

    /**
     * False for an empty set; true as soon as one opening or space is found.
     */
    private boolean hasOpeningsOrSpaces(HashSet<SEntity> list) {
        for (SEntity sEntity : list) {
            if (sEntity instanceof SOpening || sEntity instanceof SSpace)
                return true;
        }
        return false;
    }

    /**
     * True for an empty set, which getComponents2_0 relies on: an empty invisible set counts as
     * holding only openings or spaces.
     */
    private boolean hasOnlyOpeningsOrSpaces(HashSet<SEntity> list) {
        for (SEntity sEntity : list) {
            if (!(sEntity instanceof SOpening || sEntity instanceof SSpace))
                return false;
        }
        return true;
    }

    /**
     * Exceptions are listed against the default: with defaultVisibility true the invisible
     * entities are written, otherwise the visible ones, so the shorter side is usually exported.
     * The one-element set created first is always overwritten.
     */
    private IComponents getComponents2_1(IComponents iComponents) {
        Set<SEntity> exceptions = new HashSet<>(1);
        if (comps.defaultVisibility) {
            exceptions = comps.invisible;
        } else {
            exceptions = comps.visible;
        }

        iComponents.getVisibility().setDefaultVisibility(comps.defaultVisibility);
        iComponents.getVisibility().getExceptions().getComponent().addAll(convertComponent(exceptions));
        // Components removed spaces and openings from whichever set matches these hints, so those
        // entities are described by the hints instead of appearing as exceptions.
        iComponents.getViewSetupHints().setSpacesVisible(comps.spacesVisible);
        iComponents.getViewSetupHints().setOpeningsVisible(comps.openingsVisible);
        // spaceBoundariesVisible is always false in Components, so boundaries are always reported
        // hidden.
        iComponents.getViewSetupHints().setSpaceBoundariesVisible(comps.spaceBoundariesVisible);
        iComponents.getSelection().getComponent().addAll(convertComponent(comps.selected));
        iComponents.getColoring().getColor().addAll(convertColor(comps.colored));

        return iComponents;
    }

	/**
	 * Groups entities by material so each distinct MaterialInfo, as judged by its equals and
	 * hashCode, becomes one BCF color listing all its components; entities mapped to a null
	 * material are dropped.
	 */
	private Collection<IComponentColoring.IColor> convertColor(HashMap<SEntity, MaterialInfo> colorList) {
	    List<IComponentColoring.IColor> colors =  new ArrayList<>(1);
	    HashMultimap<MaterialInfo, SEntity> colorMap = HashMultimap.create();
        for (Map.Entry<SEntity, MaterialInfo> e : colorList.entrySet()) {
            colorMap.put(e.getValue(), e.getKey());
        }

        for (MaterialInfo key : colorMap.keySet()) {
            if (key != null ) {
                IComponentColoring.IColor iColor = factory.createColor();
                // Color text is uppercase hex of the ARGB bytes, e.g. opaque red (red 1, green 0,
                // blue 0, transparency 0) becomes bytes FF FF 00 00 and the text "FFFF0000".
                iColor.setColor(DatatypeConverter.printHexBinary(convertMaterialInfoToBytes(key)));
                iColor.getComponent().addAll(convertComponent(colorMap.get(key)));
                colors.add(iColor);
            }
        }
        return colors;
    }

    /**
     * Space boundaries are skipped; originating system and authoring tool id are set only when
     * non-empty, and the tool id only for SProduct entities.
     */
    private Collection<IComponent> convertComponent(Set<SEntity> componentList) {
	    List<IComponent> components = new ArrayList<>();
        for (SEntity sEntity : componentList) {
            if (sEntity instanceof SSpaceBoundary) {
                continue;
            }
            WComponent comp = new WComponent();
            components.add(comp);
            comp.setIfcGuid(sEntity.getUniqueId());

            // BCF 2.0: Originating System.
            String application = IdentificationType.APPLICATION.getStringValue(sEntity);
            if (application != null && !application.isEmpty()) {
                comp.setOriginatingSystem(application);
            }

            // BCF 2.0
            String batId = null;
            if (sEntity instanceof SProduct) {
                batId = ((SProduct) sEntity).bimToolId;
            }
            if (batId != null && batId.length() > 0) {
                comp.setAuthoringToolId(batId);
            }
        }
        return components;
    }

	/**
	 * BCF 2.0
	 * Returns product components.
	 *
	 * @return component list
	 */
	private List<IComponent> getComponents2_0() {
        // BCF 2.0 export builds one flat list where each component carries its own visible,
        // selected and color flags.
        List<IComponent> components = new ArrayList<>();
		Set<SEntity> coleredKeys = comps.colored.keySet();

		// Drops selected entities that are not visible, then seeds topicComponents with colored
		// and selected ones; topicComponents is never cleared, so repeated calls add to it.
		comps.selected.retainAll(comps.visible);
		comps.topicComponents.addAll(coleredKeys);
		comps.topicComponents.addAll(comps.selected);
		// If colored components or selected components exist, export them, plus all visible components.
		if (!comps.topicComponents.isEmpty()) {
            comps.topicComponents.addAll(comps.visible);
        } else if (!hasOnlyOpeningsOrSpaces(comps.invisible) || (hasOnlyOpeningsOrSpaces(comps.invisible) && hasOpeningsOrSpaces(comps.visible))) {
            // Reached with no colored or selected entities when the invisible set holds anything
            // other than openings or spaces, or when it holds only those (or nothing) while
            // visible holds an opening or space. The smaller non-empty side is exported, e.g. 10
            // visible against 200 invisible exports the 10 visible; 0 visible exports the
            // invisible ones. Otherwise nothing is exported and the list stays empty.
            if (comps.visible.size() > 0 && comps.visible.size() < comps.invisible.size()) {
                comps.topicComponents.addAll(comps.visible);
            } else {
                // Otherwise export the invisible components.
                comps.topicComponents.addAll(comps.invisible);
            }
		}

		if (!comps.topicComponents.isEmpty()) {
			for (SEntity sEntity : comps.topicComponents) {
				if (sEntity instanceof SSpaceBoundary) {
					continue;
				}
				WComponent comp = new WComponent();
                components.add(comp);
				comp.setIfcGuid(sEntity.getUniqueId());

				// BCF 2.0: Originating System.
				String application = IdentificationType.APPLICATION.getStringValue(sEntity);
				if (application != null && !application.isEmpty()) {
					comp.setOriginatingSystem(application);
				}

				// BCF 2.0
				String batId = null;
				if (sEntity instanceof SProduct) {
                    batId = ((SProduct) sEntity).bimToolId;
                }
				if (batId != null && batId.length() > 0) {
                    comp.setAuthoringToolId(batId);
                }

                // BCF 2.0.
                if (comps.invisible.contains(sEntity)) {
                    comp.setVisible(false);
                } else {
                    comp.setVisible(true);
                    if (comps.selected.contains(sEntity)) {
                        comp.setSelected(true);
                    } else {
                        // BCF 2.0: ARGB. Alpha: 255 = opaque, 0 = transparent.
                        MaterialInfo materialInfo = comps.colored.get(sEntity);
                        if (materialInfo != null) {
                            comp.setColor(convertMaterialInfoToBytes(materialInfo));
                        }
                    }
                }
			}
		}

		return components;
	}

	/**
	 * Sets component visibility and color.
	 *
	 * @param value component list
	 * @param version BCF version
	 */
	@Override
	public void setComponents(IComponents value, BCFVersion version) {
		// Versions other than 2.0 and 2.1 are ignored and leave the viewpoint unchanged.
		if (BCFVersion.v2_0.equals(version)) {
			setComponents(value.getComponent());
		} else if (BCFVersion.v2_1.equals(version)) {
			setComponents(value);
		}
	}

	@Override
	public void setComponents(List<IComponent> value, BCFVersion version) {
		// The version argument is ignored; a flat list always goes through the BCF 2.0 path.
		setComponents(value);
	}

	/**
     * BCF 2.1
     * Selection - same as BCF 2.0
     * Coloring - BCF 2.1 structure
     * Visibility - BCF 2.1 structure
     *
     * @param iComponents components
     */
    private void setComponents(IComponents iComponents) {
        // BCF 2.1 import: every known component is first placed by the default or its hint, then
        // exceptions flip individual entities, and selection and coloring are layered on top.
        HashSet<SEntity> visibleList = new HashSet<>();
        HashSet<SEntity> invisibleList = new HashSet<>();
        HashSet<SEntity> selectedList = new HashSet<>();
        HashMap<SEntity, MaterialInfo> colorMap = new HashMap<>();

        // With no components given, every SProduct of the current model that is a site or a
        // supported filtering class becomes visible; nothing is invisible, selected or colored,
        // and with no model loaded all sets stay empty.
        if (iComponents == null) {
            SModel sModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (sModel != null) {
                Enumeration<SProduct> enu = sModel.getEntities(SProduct.class);
                while (enu.hasMoreElements()) {
                    SProduct product = enu.nextElement();
                    if (product instanceof SSite || FilteringPlugin.isSupportedClass(product.getClass())) {
                        visibleList.add(product);
                    }
                }
            }
        } else {
            // Components are indexed by unique id; if two share an id, the one seen last wins.
            HashMap<String, SEntity> map = new HashMap<>();
            for (SEntity se : factory.getAllComponents()) {
                map.put(se.getUniqueId(), se);
            }

            IViewSetupHints iViewSetupHints = iComponents.getViewSetupHints();
            IComponentVisibility visibility = iComponents.getVisibility();

            Boolean defaultVisibility = visibility.isDefaultVisibility();

            // Spaces, space boundaries and openings follow their view setup hints whatever the
            // default visibility; all other entities follow the default.
            for (Map.Entry<String, SEntity> eSet : map.entrySet()) {
                SEntity sEntity = eSet.getValue();
                if (sEntity instanceof SSpace) {
                    if (iViewSetupHints.isSpacesVisible())
                        visibleList.add(sEntity);
                    else
                        invisibleList.add(sEntity);
                } else if (sEntity instanceof SSpaceBoundary) {
                    if (iViewSetupHints.isSpaceBoundariesVisible())
                        visibleList.add(sEntity);
                    else
                        invisibleList.add(sEntity);
                } else if (sEntity instanceof SOpening) {
                    if (iViewSetupHints.isOpeningsVisible())
                        visibleList.add(sEntity);
                    else
                        invisibleList.add(sEntity);
                } else {
                    if (defaultVisibility) {
                        visibleList.add(sEntity);
                    } else {
                        invisibleList.add(sEntity);
                    }
                }
            }

            // Each exception moves the entity into the opposite set from the default and adds all
            // its decomposed parts there too; GUIDs not found in the map are ignored.
            for (IComponent iComponent : visibility.getExceptions().getComponent()) {
                SEntity sEntity = map.get(iComponent.getIfcGuid());
                if (sEntity != null) {
                    if (defaultVisibility) {
                        invisibleList.add(sEntity);
                        visibleList.remove(sEntity);
                        addPartsToList(sEntity, invisibleList);
                    } else {
                        visibleList.add(sEntity);
                        invisibleList.remove(sEntity);
                        addPartsToList(sEntity, visibleList);
                    }
                }
            }

            // Selection is optional; each selected entity is added together with its decomposed
            // parts.
            IComponentSelection selection = iComponents.getSelection();
            if (selection != null) {
                for (IComponent iComponent : selection.getComponent()) {
                    SEntity sEntity = map.get(iComponent.getIfcGuid());
                    if (sEntity != null) {
                        selectedList.add(sEntity);
                        addPartsToList(sEntity, selectedList);
                    }
                }
            }

            IComponentColoring coloring = iComponents.getColoring();
            if (coloring != null) {
                for (IComponentColoring.IColor iColor : coloring.getColor()) {
                    String color = iColor.getColor();
                    for (IComponent iComponent : iColor.getComponent()) {
                        // Colors whose length is not 6 (RGB, opaque) or 8 (ARGB) hex digits are
                        // ignored. The color is also applied to every decomposed child.
                        if (color != null && (color.length() == 6 || color.length() == 8)) {
                            SEntity sEntity = map.get(iComponent.getIfcGuid());
                            if (sEntity != null) {
                                // A 6-digit value gets an "FF" alpha prefix so it parses as opaque
                                // ARGB, e.g. "FF0000" becomes "FFFF0000", bytes FF FF 00 00, red 1
                                // with transparency 0; the color is stored for the entity and
                                // every decomposed child.
                                MaterialInfo mat = convertBytesToMaterialInfo(DatatypeConverter.parseHexBinary(color.length() == 6 ? "FF" + color : color));
                                colorMap.put(sEntity, mat);
                                for (SEntity child : sEntity.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE)) {
                                    colorMap.put(child, mat);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The arguments are passed invisible first, so this collapses invisible parts: a root
        // parent whose geometry-bearing parts are all invisible replaces them in the invisible set
        // and is removed from the visible set.
        Components.optimizeVisibleComponents(invisibleList, visibleList);

        // A new Visualization is attached only when none exists; otherwise the same components and
        // colors are added to the existing one.
        Visualization visualization = ivp.getVisualization();
        if (visualization == null) {
            visualization = new Visualization();
            visualization.addComponents(visibleList, invisibleList);
            visualization.addVisualizationVCs(colorMap);
            ivp.setVisualization(visualization);
        } else {
            visualization.addComponents(visibleList, invisibleList);
            visualization.addVisualizationVCs(colorMap);
        }

        // Selected entities are merged into the slide's associated components, minus its problem
        // components, so an entity is not recorded as both.
        if (!selectedList.isEmpty()) {
            HashSet<Entity> newAsso = new HashSet<>(slide.getAssociatedComponents());
            newAsso.addAll(selectedList);
            newAsso.removeAll(slide.getProblemComponents());
            slide.setAssociatedComponents(newAsso);
        }
    }

    /**
	 * Sets component visibility and color. BCF 2.0
	 *
	 * @param value component list
	 */
	private void setComponents(List<IComponent> value) {
		// BCF 2.0 import; with no model loaded the viewpoint is left unchanged.
		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();

		if (model != null) {
			List<IComponent> components = value;
			// Get all products from current model.
			HashMap<String, SProduct> guidMap = new HashMap<>();
			// Indexes by authoring tool id as a fallback lookup; products sharing a tool id keep
			// the one enumerated last, and products with null ids are left out of the matching
			// map.
			HashMap<String, SProduct> batidMap = new HashMap<>(); // BAT ID
			HashSet<SProduct> allProducts = new HashSet<>(1001);
			Enumeration<?> enu = model.getEntities(SProduct.class);
			while (enu.hasMoreElements()) {
				SProduct product = (SProduct) enu.nextElement();
				// Product guid could be null.
				String guid = product.getUniqueId();
				String batid = product.bimToolId;
				if (guid != null) {
					guidMap.put(guid, product);
				}
				if (batid != null) {
					batidMap.put(batid, product);
				}
				allProducts.add(product);
			}

			// Handle visibility and color.
			HashSet<SEntity> visibleList = new HashSet<>(512);
			HashSet<SEntity> invisibleList = new HashSet<>(512);
			HashSet<SEntity> selectedList = new HashSet<>();
			HashMap<SEntity, MaterialInfo> colorMap = new HashMap<>();
			if (components != null) {
				// Initialize visible and invisible product lists.
				// Look up by ifcGuid first, then by authoring tool id.
				for (IComponent component : components) {
					// Lookup is by IFC GUID first and falls back to the authoring tool id;
					// components matching neither are ignored.
					SProduct product = guidMap.get(component.getIfcGuid());
					if (product == null) {
						product = batidMap.get(component.getAuthoringToolId());
					}

					if (product != null) {
						byte[] color = component.getColor();
						// Only 4-byte ARGB colors are used; the material is also applied to every
						// decomposed child.
						if (color != null && color.length == 4) // BCF 2.0
						{
							MaterialInfo mat = convertBytesToMaterialInfo(color);
							colorMap.put(product, mat);
							// Color subproducts.
							for (SEntity child : product.getRelated(SDecomposes.class, true, SEntity.class,
									Integer.MAX_VALUE)) {
								colorMap.put(child, mat);
							}
						}

						// A null selected flag counts as not selected.
						Boolean selected = component.isSelected();
						if (selected != null && selected) {
							selectedList.add(product);
						}

						// Selected or colored products skip the visibility sets here because they
						// are forced visible below. A product already in the visible set, for
						// example as a part of an earlier visible parent, is not made invisible.
						if (!selectedList.contains(product) && !colorMap.containsKey(product)) {
							if (component.isVisible()) {
								visibleList.add(product);
								addPartsToList(product, visibleList);
							}
							if (!visibleList.contains(product)) {
								invisibleList.add(product);
								addPartsToList(product, invisibleList);
							}
						}
					}
				}
				BCFv2Reporter.optimizeVisibleComponents(invisibleList, visibleList);
			}

			// Fills in what the file did not mention. Nothing listed: openings and spaces hidden,
			// everything else shown. Only invisible listed: all other products become visible, and
			// parts of invisible products are moved to invisible. Only visible listed: all other
			// products become invisible. Both listed: visible is rebuilt as all products minus
			// invisible, invisible parts are moved out first, then visible parts are moved back,
			// so a part reachable from both ends up visible.
			if (visibleList.isEmpty() && invisibleList.isEmpty()) {
				// Default: everything visible except openings and spaces.
				for (SProduct product : allProducts) {
					if (product instanceof SOpening || product instanceof SSpace) {
						invisibleList.add(product);
					} else {
						visibleList.add(product);
					}
				}
			} else if (visibleList.isEmpty()) {
				visibleList = new HashSet<>(allProducts);
				visibleList.removeAll(invisibleList);
				addParts(invisibleList, visibleList);
			} else if (invisibleList.isEmpty()) {
				invisibleList = new HashSet<>(allProducts);
				invisibleList.removeAll(visibleList);
				addParts(visibleList, invisibleList);
			} else {
				visibleList = new HashSet<>(allProducts);
				visibleList.removeAll(invisibleList);
				addParts(invisibleList, visibleList);
				addParts(visibleList, invisibleList);
			}

			// Make sure that products with color or selections are visible.
			for (SEntity product : selectedList) {
				visibleList.add(product);
				addPartsToList(product, visibleList);
			}
			for (SEntity product : colorMap.keySet()) {
				visibleList.add(product);
				addPartsToList(product, visibleList);
			}

			Visualization visualization = ivp.getVisualization();
			if (visualization == null) {
				visualization = new Visualization();
				visualization.addComponents(visibleList, invisibleList);
				visualization.addVisualizationVCs(colorMap);
				ivp.setVisualization(visualization);
			} else {
				visualization.addComponents(visibleList, invisibleList);
				visualization.addVisualizationVCs(colorMap);
			}

			if (!selectedList.isEmpty()) {
				HashSet<Entity> newAsso = new HashSet<>(slide.getAssociatedComponents());
				newAsso.addAll(selectedList);
				newAsso.removeAll(slide.getProblemComponents());
				slide.setAssociatedComponents(newAsso);
			}
		}
	}

	/**
	 * Returns camera information.
	 *
	 * @return camera object
	 */
	@Override
	public ICamera getCamera() {
		// Camera data is built on demand from the wrapped viewpoint each time.
		return WCamera.createCamera(ivp);
	}

	@Override
	public void setCamera(ICamera value) {
		IPoint location = null;
		IDirection direction = null;
		IDirection upVector = null;
		// Stays 0 for perspective cameras, which makes orthoScale 0 below.
		double viewToWorldScale = 0;
		boolean isOrthogonalMode = value.isOrthogonal();

		// Get camera values
		location = value.getCameraViewPoint();
		direction = value.getCameraDirection();
		upVector = value.getCameraUpVector();
		if (value.isOrthogonal()) {
            viewToWorldScale = value.getViewToWorldScale();
        }

		// It is not allowed to create incomplete situations.
        if (location != null && direction != null && upVector != null) {
            double orthoScale = 0.0;

            // The scale is taken as a magnitude and multiplied by 1000, e.g. -2.5 gives 2500; a
            // zero scale turns orthogonal mode off on the next line.
            orthoScale = 1000.0 * Math.abs(viewToWorldScale);
            // If invalid camera position we must make sure viewpoint is not orthogonal.
            isOrthogonalMode &= (orthoScale > 0);

			// Convert points
            Point3d loc = convertPoint(location);

            // Convert direction vectors
            Vector3d dir =  convertDirection(direction);
            Vector3d up = convertDirection(upVector);

            ivp.setAnimationKeyFrame(new AnimationKeyFrame(loc, dir, up, isOrthogonalMode, orthoScale, 1000, false));
        } else {
			ivp.setAnimationKeyFrame(DummyViewpoint.createAnimationKeyFrame());
        }
    }

	/**
	 * Get line segments included in this viewpoint.
	 *
	 * @return flat list of line segments
	 */
	@Override
	public List<ILine> getLines() {
		// Line arrays are read as consecutive point pairs, and polygon profiles are read as closed
		// outlines; entities whose user data is the string "TemporaryKey" are skipped.
		Visualization visualization = ivp.getVisualization();
        List<ILine> lines = new ArrayList<>();
        if (visualization != null) {
            Collection<VisualizationEntity> vEntities = visualization.getVisualizationEntities();
            if (!vEntities.isEmpty())
            {
                for (VisualizationEntity vEntity : vEntities)
                {
                    Object key = vEntity.getUserData();
                    if (key instanceof String && "TemporaryKey".equals(key)) {
                        continue;
                    }

                    if (vEntity instanceof LineArrayEntity) {
                        Point3d[] points = ((LineArrayEntity) vEntity).getPoints();
                        for (int i = 0; i < points.length - 1; ) {
                            IPoint startP = createPoint(points[i++]);
                            IPoint endP = createPoint(points[i++]);
                            ILine line = new WLine(startP, endP);
                            lines.add(line);
                        }
                    } else if (vEntity instanceof PolygonEntity) {
                        PolygonEntity pe = (PolygonEntity) vEntity;
                        // Polygons carrying a snapshot are image bitmaps and are exported by
                        // getBitmaps instead.
                        if (pe.getSnapshot() != null) {
                            continue;
                        }
                        Point3d[][] pPoints = pe.getProfiles();
                        for (int i = 0; i < pPoints.length; i++) {
                            for (int j = 0; j < pPoints[i].length; j++) {

                                IPoint startP = createPoint(pPoints[i][j]);
                                IPoint endP;
                                // The last point of each profile joins back to the first, so a
                                // profile a, b, c yields lines ab, bc and ca.
                                if ((j + 1) == pPoints[i].length) {
                                    endP = createPoint(pPoints[i][0]);
                                } else {
                                    endP = createPoint(pPoints[i][j + 1]);
                                }
                                ILine line = new WLine(startP, endP);
                                lines.add(line);
                            }
                        }
                    }
                }
            }
        }

        return lines;
    }

	/**
	 * Set line segments for this viewpoint.
	 *
	 * @param value list of line segments to be set
	 */
	@Override
	public void setLines(List<ILine> value) {
		// All lines are merged into one LineArrayEntity using the configured markup text color and
		// line thickness and tagged with a markup key; lines missing either end are skipped, and
		// if none remain nothing is added.
		if (value != null) {
		    Color3f color = new Color3f(Java3dPlugin.getInstance().markupTextColor.getValue());
            int thickness = Java3dPlugin.getInstance().markupLineThickness.getValue().intValue();
            ArrayList<Point3d> points = new ArrayList<>();
            for (ILine line : value) {
                IPoint elemStart = line.getStartPoint();
                IPoint elemEnd = line.getEndPoint();
                if (elemStart != null && elemEnd != null) {
                    points.add(convertPoint(elemStart));
                    points.add(convertPoint(elemEnd));
                }
            }
            if (!points.isEmpty()) {
                LineArrayEntity le = new LineArrayEntity(points, color, 0.f, thickness);
                le.setUserData(MarkupAction.createMarkupKey());
                Vector<VisualizationEntity> list = new Vector<>(1);
                list.add(le);
                Visualization visualization = ivp.getVisualization();
                if (visualization == null) {
                    ivp.setVisualization(new Visualization());
                    visualization = ivp.getVisualization();
                }
                visualization.addVisualizationEntities(list);
            }
        }
    }

	/**
	 * Get clipping plane information.
	 *
	 * @return list of clipping planes
	 */
	@Override
	public List<IClippingPlane> getClippingPlanes() {
		// Each clip plane's point and normal are read into the same two reused objects;
		// createPoint and createDirection copy their values into new objects, so each exported
		// plane holds its own coordinates.
		Visualization visualization = ivp.getVisualization();
		List<IClippingPlane> planes = new ArrayList<>();
		if (visualization != null) {
			Collection<ClipPlane> clipPlanes = visualization.getClipPlanes();
            if (!clipPlanes.isEmpty()) {
                Point3d point = new Point3d();
                Vector3d dir = new Vector3d();
                for (ClipPlane clipPlane : clipPlanes) {
                    clipPlane.get(point, dir);
                    IPoint location = createPoint(point);
                    IDirection direction = createDirection(dir);
                    IClippingPlane clippingPlane = new WClippingPlane();
                    clippingPlane.setLocation(location);
                    clippingPlane.setDirection(direction);
                    planes.add(clippingPlane);
                }
            }
        }
        return planes;
	}

	/**
	 * Set clipping plane information.
	 *
	 * @param value list of clipping planes
	 */
	@Override
	public void setClippingPlanes(List<IClippingPlane> value) {
		// Planes missing a location or direction are skipped; even an empty result is handed to
		// setClipPlanes, and a null argument leaves the planes untouched.
		if (value != null) {
			ArrayList<ClipPlane> products = new ArrayList<>(512);

			IPoint location;
			IDirection direction;
			for (IClippingPlane plane : value) {
				location = plane.getLocation();
				direction = plane.getDirection();
				if (location != null && direction != null) {
					// Convert direction vectors
					Vector3d dir = convertDirection(direction);
					Point3d  loc = convertPoint(location);

					// Create and add a new clipping plane
					ClipPlane clipPlane = new ClipPlane("", loc);
					// The location is scaled by 1000 as for other imported points, while the
					// direction is used as given.
					clipPlane.set(loc, dir);
					clipPlane.setEnabled(true);
					products.add(clipPlane);
				}
			}

			Visualization viz = ivp.getVisualization();
			if (viz == null) {
				viz = new Visualization();
				ivp.setVisualization(viz);
			}
			ivp.getVisualization().setClipPlanes(products);
		}
	}

	/**
	 * Get all bitmaps included in this viewpoint.
	 *
	 * @return list of bitmaps
	 */
	@Override
    public List<IBitmaps> getBitmaps() {
        // Polygon and text entities may become bitmaps; references follow the pattern "<slide
        // guid>/bitmaps-<viewpoint guid>-<index>.png".
        Visualization visualization = ivp.getVisualization();
        List<IBitmaps> bitmaps = new ArrayList<>();
        if (visualization != null) {
            HashMap<String, byte[]> bitmapMap = new HashMap<>();

            int index = 0;
            for (VisualizationEntity ve : visualization.getVisualizationEntities()) {
                if (ve instanceof PolygonEntity || ve instanceof TextEntity) {
                    String reference = slide.getGuid().toString() + "/bitmaps-" + ivp.getGuid() + "-" + index + ".png";
                    IBitmaps bitmap = createBimBitmaps(ve, reference, bitmapMap);
                    if (bitmap != null) {
                        // The index advances only when a bitmap is produced, so skipped entities
                        // leave no gaps in the numbering.
                        index++;
                        bitmaps.add(bitmap);
                    }
                }
            }
        }

        return bitmaps;
    }

    /**
     * Add new comment to current viewpoint
     * @param comment
     */
	public void addComment(Comment comment) {
		ivp.getComments().add(comment);
	}

	/**
	 * Set bitmap/pictures for this viewpoint.
	 *
	 * @param iBitmaps list of bitmaps to be set
	 */
	@Override
	public void setBitmaps(List<IBitmaps> iBitmaps) {
		// Each bitmap that yields a polygon entity is tagged as markup and added to the
		// Visualization, which is created if missing; bitmaps that cannot be built are skipped.
		if (iBitmaps != null && iBitmaps.size() > 0) {
			for (IBitmaps bitmap : iBitmaps) {
				PolygonEntity pe = createBitmapVisualization(bitmap);
				if (pe != null) {
					pe.setUserData(MarkupAction.createMarkupKey());
					Vector<VisualizationEntity> list = new Vector<>(1);
					list.add(pe);
					Visualization visualization = ivp.getVisualization();
					if (visualization == null) {
						ivp.setVisualization(new Visualization());
						visualization = ivp.getVisualization();
					}
					visualization.addVisualizationEntities(list);
				}
			}
		}
	}
	
	
	/**
	 * Builds an image polygon at the scaled location whose left direction is up crossed with
	 * normal; the convert helpers return null on null input, so any missing part yields null, as
	 * does an IOException while reading the image bytes.
	 */
	private static PolygonEntity createBitmapVisualization(IBitmaps bitmap) {
		double height = bitmap.getHeight();
		Point3d location = convertPoint(bitmap.getLocation());
		Vector3d normal = convertDirection(bitmap.getNormal());
		Vector3d up = convertDirection(bitmap.getUp());
		String ref = bitmap.getReference();
		if (location != null && normal != null && up != null && ref != null) {
			Vector3d left = new Vector3d();
			left.cross(up, normal);

			try {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(bitmap.getBitmapBytes()));
				return PolygonEntity.createImageEntity(image, location, up, left, height);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Is this the current viewpoint
	 * @return
	 */
	@Override
	public boolean isCurrentViewpoint() {
		IssueViewpoint viewpoint = slide.getIssueViewpoint();
        // Compares the slide's current viewpoint with the wrapped one using equals; false when the
        // slide has none.
        return viewpoint == null ? false : viewpoint.equals(ivp);
    }

	/**
     * Set this topic's current viewpoint
     * @param isCurrent
     */
	@Override
	public void setCurrentViewpoint(boolean isCurrent) {
        // Passing false leaves the slide's current viewpoint unchanged.
        if (isCurrent) {
            slide.setIssueViewpoint(ivp);
        }
    }

    /**
     * BCF 2.0. Convert material info (color) to byte array using ARGB/DOM ordering
     *
     * Implementation looks strange but is correct. RGB values are copied straight to included bytes.
     *
     * @param info material info object
     * @return byte array
     */
    private static byte[] convertMaterialInfoToBytes(MaterialInfo info) {
        // Each channel is scaled to 0..255 and rounded by adding 0.5 before the narrowing cast,
        // e.g. transparency 0.25 gives alpha 0.75, 191.25 + 0.5 = 191.75, truncated to 191 and
        // stored as byte 0xBF.
        float alpha = (1 - info.transparency);

        byte a = (byte) ((alpha * 255) + 0.5f);
        byte r = (byte) ((info.red * 255) + 0.5f);
        byte g = (byte) ((info.green * 255) + 0.5f);
        byte b = (byte) ((info.blue * 255) + 0.5f);

        return new byte[] { a, r, g, b };
    }

    /**
     * BCF 2.0. Convert byte array (color) to material info object using ARGB/DOM ordering
     *
     * Implementation looks strange but is correct. RGB values are copied straight to included bytes.
     *
     * @param bytes byte array
     * @return material info object
     */
    public static MaterialInfo convertBytesToMaterialInfo(byte[] bytes) {
        // Masking with 0xFF reads each byte as unsigned, e.g. 0xBF (stored as -65) becomes 191 and
        // 0.749; transparency is one minus alpha. Callers pass exactly 4 bytes: the 2.0 path
        // checks the length and the 2.1 path parses 8 hex digits.
        float a = (bytes[0] & 0xFF) / 255f;
        float r = (bytes[1] & 0xFF) / 255f;
        float g = (bytes[2] & 0xFF) / 255f;
        float b = (bytes[3] & 0xFF) / 255f;
        return new MaterialInfo(r, g, b, 1 - a, 0);
    }

    /**
     * Adds the decomposed parts of the components in list1 to list1 and removes them from list2.
     *
     * @param list1 component list which parts are retrieved
     * @param list2 component list from which the parts are removed
     */
    public static void addParts(HashSet<SEntity> list1, HashSet<SEntity> list2) {
        // Iterates over a copy because list1 grows while its entries' parts are added; each part
        // found is also removed from list2.
        for (SEntity comp : new HashSet<>(list1)) {
            SortedSet<SEntity> related = comp.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE);
            for (SEntity sEntity : related) {
                if (sEntity instanceof SEntity) {
                    list1.add(sEntity);
                    list2.remove(sEntity);
                }
            }
        }
    }

	/**
	 * Adds parts (subproducts) of product to list.
	 *
	 * @param entity product which parts are added
	 * @param set	 list where parts are added
	 */
	public static void addPartsToList(SEntity entity, HashSet<SEntity> set) {

		// Adds every decomposed descendant found through SDecomposes, with no depth limit.
		SortedSet<SEntity> related = entity.getRelated(SDecomposes.class, true, SEntity.class, Integer.MAX_VALUE);
		for (SEntity child : related) {
			set.add(child);
		}
	}

	/**
	 * Copies a BCF direction
	 */
	public static IDirection convertDirection2(IDirection dir) {
		// Copies without scaling; null passes through as null.
		if (dir != null) {
			WDirection d = new WDirection();
			d.setX(dir.getX());
			d.setY(dir.getY());
			d.setZ(dir.getZ());
			return d;
		}

		return null;
	}

	/**
	 * Renlerex point to scaled point
	 * @param point
	 * @return
	 */
	public static Point3d convertPoint(Point point) {
		// Converts to internal units by multiplying by 1000, e.g. (1.5, 0, 2) becomes (1500, 0,
		// 2000).
		if (point != null) {
			Point3d p = new Point3d();
			p.x = point.getX();
			p.y = point.getY();
			p.z = point.getZ();
			p.scale(1000);
			return p;
		}
		return null;
	}

	/**
	 * bcf direction to vector
	 * @param dir
	 * @return
	 */
	public static Vector3d convertDirection(IDirection dir) {
		// Components are copied as given, with no scaling or normalization.
		if (dir != null) {
			Vector3d v = new Vector3d();
			v.x = dir.getX();
			v.y = dir.getY();
			v.z = dir.getZ();
			return v;
		}

		return null;
	}

	/**
	 * bcf point
	 * @param point
	 * @return
	 */
	public static Point3d convertPoint(IPoint point) {
		if (point != null) {
			Point3d p = new Point3d();
			p.x = point.getX();
			p.y = point.getY();
			p.z = point.getZ();
			p.scale(1000);
			return p;
		}

		return null;
	}

	/**
	 * Copies a BCF point
	 * @param point
	 * @return
	 */
	public static IPoint convertPoint2(IPoint point) {
		// Plain copy with no scaling, unlike convertPoint; null gives null.
		if (point != null) {
			IPoint p = new WPoint();
			p.setX(point.getX());
			p.setY(point.getY());
			p.setZ(point.getZ());
			return p;
		}

		return null;
	}

	/**
	 * Creates BCF direction
	 * @param d
	 * @return
	 */
	public static IDirection createDirection(IDirection d) {
		// Unlike convertDirection2, there is no null check.
		IDirection dir = new WDirection();
		dir.setX(d.getX());
		dir.setY(d.getY());
		dir.setZ(d.getZ());
		return dir;
	}

	/**
	 * Create BCF point
	 * @param pt
	 * @return
	 */
	public static IPoint createPoint(Point pt) {
		// Copies coordinates without any unit conversion.
		IPoint p = new WPoint();
		p.setX(pt.getX());
		p.setY(pt.getY());
		p.setZ(pt.getZ());
		return p;
	}

	/**
	 * Create BCF point
	 * @param pt
	 * @return
	 */
	public static IPoint createPoint(IPoint pt) {
		IPoint p = new WPoint();
		p.setX(pt.getX());
		p.setY(pt.getY());
		p.setZ(pt.getZ());
		return p;
	}

	/**
	 * Create BCF point
	 * @param pt
	 * @return
	 */
	public static IPoint createPoint(Tuple3d pt) {
		// Each coordinate passes through LengthUnitType.METER.getExternalValue, unlike the other
		// createPoint overloads, which copy raw values.
		WPoint p = new WPoint();
		LengthUnitType unit = LengthUnitType.METER;
		p.setX(unit.getExternalValue(pt.x));
		p.setY(unit.getExternalValue(pt.y));
		p.setZ(unit.getExternalValue(pt.z));
		return p;
	}

	/**
	 * Create BCF direction
	 * @param vector
	 * @return
	 */
	public static WDirection createDirection(Tuple3d vector) {
		// Copies vector components unscaled.
		WDirection bcf = new WDirection();
		bcf.setX(vector.x);
		bcf.setY(vector.y);
		bcf.setZ(vector.z);
		return bcf;
	}

    /**
     * Returns null unless the entity yields an image (a polygon's snapshot, or a text entity
     * rendered on a transparent background), has axes and has a bounding rectangle.
     */
    public static WBitmaps createBimBitmaps(VisualizationEntity ve, String entryName, HashMap<String, byte[]> bitmapMap) {
        Snapshot snapshot = null;
        if (ve instanceof PolygonEntity) {
            PolygonEntity pe = (PolygonEntity) ve;
            snapshot = pe.getSnapshot();
        } else if (ve instanceof TextEntity) {
            TextEntity te = (TextEntity) ve;
            BufferedImage image = te.convertToImage(true, new Color(0, 0, 0, 0));
            if (image != null) {
                snapshot = new Snapshot(image);
            }
        }
        if (snapshot == null) {
            return null;
        }

        Vector3d xAxis = new Vector3d();
        Vector3d yAxis = new Vector3d();
        Vector3d zAxis = new Vector3d();

        if (!ve.getAxes(xAxis, yAxis, zAxis)) {
            return null;
        }

        Point3d[] rect = ve.getBoundingRectangle();
        if (rect == null) {
            return null;
        }
        Point3d center = new Point3d();
        // The bitmap is placed at the mean of the rectangle corners, with the z axis as normal and
        // the y axis as up; width and height are taken from corners 0-1 and 0-3.
        GeomUtils.mean(rect, center);

        double width = rect[0].distance(rect[1]);
        double height = rect[0].distance(rect[3]);

        IDirection bcfNormal = WViewPoint.createDirection(zAxis);
        IDirection bcfUp = WViewPoint.createDirection(yAxis);
        IPoint bcfLocation = WViewPoint.createPoint(center);

        WBitmaps bitmap = new WBitmaps();
        bitmap.setLocation(bcfLocation);
        bitmap.setNormal(bcfNormal);
        bitmap.setUp(bcfUp);
        bitmap.setReference(entryName);
        // Height is true height.
        bitmap.setHeight(height);

        // The bitmap itself carries the PNG at the snapshot's own size.
        byte[] bytes = snapshot.getPngBytes();

        bitmap.setBitmapBytes(bytes);

        // The copy put into the bitmap map is sized to the aspect ratio of the bounding rectangle.
        int h = snapshot.getHeight();
        int w = snapshot.getWidth();

        // The copy placed in bitmapMap is widened or heightened to match the rectangle, e.g. a
        // rectangle 2 wide and 1 high gives aspect 0.5; a 100 by 100 snapshot has ratio 1, so w
        // becomes 100 / 0.5 = 200 and the copy is 200 by 100.
        double aspect = height / width;

        if (aspect < ((double) h / w)) {
            w = (int) (h / aspect);
        } else if (aspect > ((double) h / w)) {
            h = (int) (w * aspect);
        }

        bytes = snapshot.getPngBytes(w, h);

        bitmapMap.put(bitmap.getReference(), bytes);
        return bitmap;
    }

    @Override
    public void setTopicGuid(String topicGuid) {
        this.topicGuid = topicGuid;
    }

    @Override
    public Integer getIndex() {
        // Index is stored on the wrapped viewpoint, not in this wrapper.
        return this.ivp.getIndex();
    }

    @Override
    public void setIndex(Integer value) {
        this.ivp.setIndex(value);
    }

	/**
	 * Snapshot of a viewpoint's component state, computed once in the constructor and read by the
	 * export methods.
	 */
	private static final class Components {

		/**
		 * Filled from the Visualization, then collapsed so a fully visible decomposition appears
		 * as its root parent instead of its parts.
		 */
		private final HashSet<SEntity> visible = new HashSet<>();
		private final HashMap<SEntity, MaterialInfo> colored = new HashMap<>();
		/**
		 * Every model entity with geometry of a supported filtering class that is not visible.
		 */
		private final HashSet<SEntity> invisible = new HashSet<>();
		/**
		 * Union of the slide's associated and problem components.
		 */
		private final HashSet<SEntity> selected = new HashSet<>();
        /**
         * Starts empty; only getComponents2_0 fills it.
         */
        private final HashSet<SEntity> topicComponents = new HashSet<>();

		private final boolean spacesVisible;
		private final boolean openingsVisible;
		private final boolean spaceBoundariesVisible = false;
		/**
		 * True when visible outnumbers invisible after collapsing, e.g. 300 against 50; a tie
		 * gives false.
		 */
		private final boolean defaultVisibility; // In BCF2.1

		/**
		 * Collects the visible, invisible, colored and selected components of a viewpoint.
		 * @param s Slide. Used for determining problem and related components for a topic
		 * @param ivp Viewpoint. Used for determining visible and colored components
		 */
        private Components(Slide s, IssueViewpoint ivp) {
            Visualization visualization = ivp.getVisualization();
            if (visualization != null) {
                visualization.getVisibleComponents(visible);
                visualization.getColoredComponens(colored);
            }

            // Associated and problem components both count as selected; entries that are not
            // SEntity are skipped.
            for (Entity pc : s.getAssociatedComponents()) {
                if ((pc instanceof SEntity)) {
                    selected.add((SEntity)pc);
                }
            }

            for (Entity pc : s.getProblemComponents()) {
                if ((pc instanceof SEntity)) {
                    selected.add((SEntity)pc);
                }
            }

            // With no model loaded the invisible set stays empty.
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (model != null) {
                Enumeration<SEntity> enu = model.getEntities(SEntity.class);
                while (enu.hasMoreElements()) {
                    SEntity product = enu.nextElement();
                    if ((product.getGeometry() != null) && (!visible.contains(product))) {
                        if (FilteringPlugin.isSupportedClass(product.getClass())) {
                            invisible.add(product);
                        }
                    }
                }
            }

			// This part needs to go after both visible and invisible have been initialized
            Components.optimizeVisibleComponents(visible, invisible);
            // Collapsing is applied to the selection as well, and to colors when every part shares
            // one material; in each case a collapsed root parent is removed from invisible.
            Components.optimizeVisibleComponents(selected, invisible);
            Components.optimizeColoredComponnents(colored, invisible);

            // Computed after collapsing, so the counts compare collapsed sets.
            this.defaultVisibility = visible.size() > invisible.size();
            // Matching is by exact class, so subclasses of SSpace or SOpening do not count.
            this.spacesVisible = hasInstances(visible, SSpace.class);
            this.openingsVisible = hasInstances(visible, SOpening.class);

            // The set that matches each hint drops entities of that exact class, since the hint
            // already describes them; with spacesVisible true, spaces still in invisible stay
            // there and are listed as exceptions.
            removeRedundantInstancesWithHints(spacesVisible ? visible : invisible, SSpace.class);
            removeRedundantInstancesWithHints(openingsVisible ? visible : invisible, SOpening.class);
        }

        /**
         * Removes by exact class match through the iterator, so the set can be changed while it is
         * walked.
         */
        private void removeRedundantInstancesWithHints(HashSet<SEntity> hashSet, Class<? extends SEntity> clazz) {
		    for (Iterator<SEntity> iterator = hashSet.iterator(); iterator.hasNext(); ) {
                SEntity sEntity = iterator.next();
                if (clazz.equals(sEntity.getClass())) {
                    iterator.remove();
                }
            }
        }

        private boolean hasInstances(Collection<SEntity> components, Class<? extends SEntity> clazz) {
		    for (SEntity sEntity : components) {
		        if (clazz.equals(sEntity.getClass())) {
		            return true;
                }
            }
		    return false;
        }

		/**
		 * For each entity still present, climbs to its root parent; if every geometry-bearing
		 * descendant of that root is in visibleComps, the root replaces all its descendants there
		 * and is removed from invisibleComps. Example: root W with parts P1 and P2, both with
		 * geometry: {P1, P2} becomes {W}. The contains check skips parts already removed by an
		 * earlier collapse.
		 */
		private static void optimizeVisibleComponents(HashSet<SEntity> visibleComps,
													HashSet<SEntity> invisibleComps) {

			for (SEntity sentity : new HashSet<>(visibleComps)) { // java.util.ConcurrentModificationException
				if (visibleComps.contains(sentity)) {
					SEntity parent = findDecomposedRootParent(sentity);

					if (parent != null && parent instanceof SEntity) {
						SortedSet<SEntity> parts =
										parent.getRelated(SDecomposes.class, true, SEntity.class,
														  Integer.MAX_VALUE);

						if (visibleComps.containsAll(getComponentsWithGeometry(parts)))
						{
							//Add the parent (most distant one) to the visible list
							visibleComps.add(parent);

							//Remove the parent's parts (the decomposed components) from the visible
							// list
							visibleComps.removeAll(parts);

							//Remove the parent from the invisible list
							invisibleComps.remove(parent);
						}
					}
				}
			}
		}

        /**
         * Works like the visibility collapse, but the root receives the material of the entity
         * being examined, and only when every descendant is colored and all share one material.
         */
        private static void optimizeColoredComponnents(HashMap<SEntity, MaterialInfo> coloredComps,
                                                       HashSet<SEntity> invisibleComps) {
            HashMap<SEntity, MaterialInfo> comps = new HashMap<>(coloredComps);

            for (SEntity sentity : comps.keySet()) {
                Set<SEntity> currentColored = coloredComps.keySet();
                if (currentColored.contains(sentity)) {
                    SEntity parent = findDecomposedRootParent(sentity);
                    if (parent != null) {
                        SortedSet<SEntity> parts =
                                      parent.getRelated(SDecomposes.class, true, SEntity.class,
                                                        Integer.MAX_VALUE);

                        if (isSameColored(parts, coloredComps) && currentColored.containsAll(parts)) {
                            //Add the parent (most distant one) to the colored list with the part's material
                            MaterialInfo materialInfo = coloredComps.get(sentity);
                            coloredComps.put(parent, materialInfo);

                            //Remove the parent's parts (the decomposed components) from the colored list
                            coloredComps.keySet().removeAll(parts);

                            //Remove the parent from the invisible list
                            invisibleComps.remove(parent);
                        }
                    }
                }
            }
        }

        /**
         * True for an empty set; null materials before the first non-null one are passed over, and
         * every later material must equal that first one.
         */
        private static boolean isSameColored(SortedSet<SEntity> comps, HashMap<SEntity, MaterialInfo> colorInfo) {
            MaterialInfo prev = null;
            for (SEntity sEntity : comps) {
                MaterialInfo materialInfo = colorInfo.get(sEntity);
                if (prev == null) {
                    prev = materialInfo;
                } else if (!prev.equals(materialInfo)) {
                    return false;
                }
            }

            return true;
        }

		/**
		 * Follows SDecomposes in the opposite direction to the one used for parts, one level per
		 * step, taking an arbitrary entry when several are found, until none remain; an entity
		 * with none is returned as its own root.
		 */
		private static SEntity findDecomposedRootParent(SEntity entity) {
			SEntity currentParent = entity;
			HashSet<SEntity> parents = new HashSet<>();

			currentParent.getRelated(SDecomposes.class, false, SEntity.class, 1, parents);

			while (!parents.isEmpty()) {
				currentParent = parents.iterator().next();
				parents.clear();
				currentParent.getRelated(SDecomposes.class, false, SEntity.class, 1, parents);
			}

			return currentParent;
		}

		/**
		 * Keeps only parts that have geometry, so parts without geometry do not block a visibility
		 * collapse.
		 */
		private static Collection<?> getComponentsWithGeometry(SortedSet<SEntity> parts){
			HashSet<SEntity> result = new HashSet<>();

			for (SEntity sEntity : parts) {
				if(sEntity.getGeometry() != null) {
					result.add(sEntity);
				}
			}

			return result;
		}
    }
}
