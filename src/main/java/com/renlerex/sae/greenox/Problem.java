/*
 * Models one issue found by a constraint check. Each involved entity carries its own decision
 * state and severity in an InvolvesWithState relation, and the problem-level decision, resolution
 * and icon are derived from those per-entity states. storeOldDecisionState and
 * recoverOldDecisionState must be called in that order around re-adding entities, so that earlier
 * user decisions carry over to entities found again. getDOMElement turns the problem, its
 * viewpoints and its entities into report XML. The static propagate methods copy viewpoints,
 * coordination and associated components along PresentedIn relations. Viewpoint, location and
 * coordination are created lazily, and custom readObject and writeObject keep older serialized
 * forms loadable.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.rule.categories.ICategory;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.media.j3d.Transform3D;
import javax.swing.Icon;

import org.jdom.Element;

import java.util.Base64;

/**
 * The basic implementation for issues produced by (interactive) constraints.
 */
public class Problem
		extends Issue
		implements ProblemStateInterface {
	/**
	 * Pattern from the LOCATIONAT resource, filled by getComponentNameAndLocationInfo with seven
	 * arguments: display name, x, y, z, type, layer and storey; the GUID variant below takes
	 * eight, with the GUID second.
	 */
	private static final MessageFormat DISPLAY_NAME_FMT = new MessageFormat(SaeRes.getString("LOCATIONAT")); //$NON-NLS-1$
	private static final MessageFormat DISPLAY_NAME_FMT_WITH_GUID = new MessageFormat(
			SaeRes.getString("LOCATIONAT_WITH_GUID")); //$NON-NLS-1$

	/**
	 * readObject reads fields by name with defaults, so streams written under this UID still load
	 * when they lack some of the fields read there.
	 */
	static final long serialVersionUID = 8352574190465632168L;

	/** Holds value of constraints-key. */
	private Object key;

	/**
	 * Created and filled lazily by getCoordination; readObject builds one from the issue viewpoint
	 * when a stream has none.
	 */
	private IssueCoordination coordination;

	/**
	 * Counter shared by every Problem; getNextTrackingNumber pre-increments it, and readObject
	 * raises it to the largest loaded number. For example, after loading problems numbered 3 and
	 * 7, the next new number is 8.
	 */
	private static int nextTrackingNumber = 0;

	private boolean read;
	/**
	 * Only mirrors the last call of isResolved, which recomputes it from the entity states each
	 * time.
	 */
	private boolean resolved;
	private boolean touched;

	/**
	 * Written as the IssueDescription of the report, or as an empty string when null.
	 */
	private String generatedComment;

	/**
	 * When null, getSorterKey falls back to the display name.
	 */
	protected Comparable sorterKey;

	/**
	 * Copied into the issue viewpoint by writeObject, and taken back from it by readObject when a
	 * stream lacks this field.
	 */
	private boolean isUsedInPresentation = true;

	/**
	 * Caches the viewpoint's location after the first getLocation; setLocation updates both so
	 * they agree.
	 */
	private String location;

	/** Transient relations, are not saved */
	private transient HashMap<Entity, ComponentProblemState> oldDecisionState;

	/**
	 * Null means no categories; the set is created on the first add, and clearCategories returns
	 * it to null.
	 */
	private transient Set categories;

	/** Holds the constraint that created the problem state */
	private transient Constraint constraint;

	/**
	 * Zero means no number has been assigned yet; getTrackingId assigns one on first use.
	 */
	private int trackingNumber;

	public Problem(
			final Model model,
			final IssueSeverity severity,
			final Object key) {
		// Sorter key and coordination start null so that their defaults are computed lazily on
		// first access.
		super(model, severity);
		sorterKey = null;
		coordination = null;
		this.key = key;
		// Transient, so it is null again after deserialization; this is why storeOldDecisionState
		// and delete check for null.
		oldDecisionState = new HashMap<>();
	}

	private void setRead(
			final boolean read) {
		this.read = read;
	}

	private boolean isRead() {
		return read;
	}

	private void setResolved(
			final boolean resolved) {
		this.resolved = resolved;
	}

	/**
	 * True only when no involved entity is UNDEFINED, so a problem with no entities counts as
	 * resolved. The resolved field is overwritten on each call.
	 */
	private boolean isResolved() {
		setResolved(true);
		for (Entity entity : getAllInvolvedEntities()) {
			if (getDecisionState(entity) == DecisionState.UNDEFINED) {
				setResolved(false);
				break;
			}
		}

		return resolved;
	}

	protected void setTouched(
			final boolean touched) {
		this.touched = touched;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setGeneratedComment(
			final String generatedcomment) {
		generatedComment = generatedcomment;
	}

	public String getGeneratedComment() {
		return generatedComment;
	}

	/**
	 * Copies the current per-entity state objects into oldDecisionState and then drops all
	 * involved entities, so a new check can add entities afresh. The copy must come before the
	 * removal, or the states would be lost. Nothing happens when no entity was ever involved.
	 */
	void storeOldDecisionState(
			final Constraint constraint) {
		InvolvesWithState iws = findRelation(InvolvesWithState.class);

		if (iws != null) {
			// The map can be null here after deserialization, or after recoverOldDecisionState has
			// discarded it.
			if (oldDecisionState == null)
				oldDecisionState = new HashMap<>();
			else
				oldDecisionState.clear();
			oldDecisionState.putAll(iws.decisionState);
			removeAllInvolvedEntities();
		}
	}

	/**
	 * For each entity that is involved again and has a saved state object different from its new
	 * one, this puts the saved object back but gives it the new severity. This is skipped when the
	 * new state is INFORMATION. Earlier decisions therefore survive a re-check, while severity
	 * follows the latest check; entities without a saved state keep their new state.
	 */
	void recoverOldDecisionState() {

		if (oldDecisionState != null) {
			final InvolvesWithState iws = findRelation(InvolvesWithState.class);
			for (final Entity ent : getAllInvolvedEntities()) {
				final ComponentProblemState state = oldDecisionState.get(ent);
				if (state != null) {
					final ProblemStateInterface newState = iws.getProblemState(ent);
					if (newState != state)
						if (newState.getDecisionState() != DecisionState.INFORMATION) {
							state.setSeverity(newState.getSeverity());
							iws.setProblemState(ent, state);
						}
				}
			}
			// discard old decision state
			oldDecisionState.clear();
			oldDecisionState = null;
		}
	}

	@Override
	public DecisionState getDecisionState() {
		DecisionState res = DecisionState.UNDEFINED;

		for (final Entity ent : getRelated(InvolvesWithState.class, Entity.class)) {
			final DecisionState state = getDecisionState(ent);

			if (state.compareTo(res) > 0)
				res = state;
			if (state == DecisionState.UNDEFINED)
				return DecisionState.UNDEFINED;

		}
		return res;
	}

	@Override
	public boolean hasState(
			final IssueSeverity s,
			final DecisionState d) {
		boolean rightState = false;
		if (d != null) {
			for (Entity ent : getRelated(InvolvesWithState.class, Entity.class)) {
				if (getDecisionState(ent) == d) {
					rightState = true;
					break;
				}
			}
		}
		return ((s == null) || (s == getSeverity())) && ((d == null) || rightState);
	}

	@Override
	public boolean getResolutionState() {
		return isResolved();
	}

	@Override
	public boolean getReadState() {
		return isRead();
	}

	/**
	 * Ignores {@link DecisionState#INFORMATION}.
	 */
	@Override
	public boolean setDecisionState(
			final DecisionState state) {
		// Entities currently marked INFORMATION keep that state. The result is true if any
		// per-entity assignment reported a change.
		boolean modified = false;
		for (Entity ent : getRelated(InvolvesWithState.class, Entity.class)) {
			final DecisionState current = getDecisionState(ent);

			if (!DecisionState.INFORMATION.equals(current)) {
				modified |= assignDecisionState(ent, state);
			}
		}
		return modified;
	}

	@Override
	public void setReadState(
			final boolean state) {
		setRead(state);
	}

	/**
	 * Relates the entity to this problem and assigns it the given decision state.
	 */
	public boolean assignDecisionState(
			final Entity entity,
			final DecisionState state) {
		// Relating first ensures the InvolvesWithState relation exists before it is looked up,
		// even for the very first entity.
		relate(InvolvesWithState.class, entity);
		InvolvesWithState iws = findRelation(InvolvesWithState.class);
		return iws.assignDecisionState(entity, state);
	}

	/**
	 * Relates the entity to this problem and assigns it the given severity.
	 */
	public boolean assignSeverity(
			final Entity entity,
			final IssueSeverity severity) {
		// Same relate-then-lookup order as assignDecisionState, so the first call also finds the
		// relation.
		relate(InvolvesWithState.class, entity);
		InvolvesWithState iws = findRelation(InvolvesWithState.class);
		return iws.assignSeverity(entity, severity);
	}

	/**
	 * Equals assignDecisionState( entity, DecisionState.UNDEFINED );
	 */
	public void addEntity(
			final Entity entity) {
		// A new entity starts UNDEFINED, which keeps the aggregate getDecisionState UNDEFINED
		// until it is decided.
		assignDecisionState(entity, DecisionState.UNDEFINED);
	}

	public void addCategories(
			Collection categories) {
		// A null collection only ensures the set exists.
		if (this.categories == null)
			this.categories = new HashSet<>();

		if (categories != null)
			this.categories.addAll(categories);
	}

	public void addCategory(
			final ICategory category) {
		if (categories == null)
			categories = new HashSet<>();

		categories.add(category);

	}

	public Set getCategories() {
		// Returns the live set, or an immutable empty set while no category has been added.
		return categories != null ? categories : Collections.EMPTY_SET;
	}

	void clearCategories() {

		if (categories != null)
			categories.clear();
		// Setting the field to null, not just clearing it, makes getCategories return the shared
		// empty set again.
		categories = null;
	}

	public void addInvolvedEntities(
			final Collection<? extends IComponent> entities,
			final DecisionState state) {

		// Each component is cast to Entity, so a component that is not an Entity raises
		// ClassCastException.
		for (IComponent component : entities)
			assignDecisionState((Entity) component, state);
	}

	public void addInvolvedEntities(
			final Collection<?> entities) {
		for (Object entity : entities)
			addEntity((Entity) entity);
	}

	public boolean isComponentState(
			Entity component) {

		InvolvesWithState iws = findRelation(InvolvesWithState.class);

		// False while no entity has ever been involved, because the relation does not exist yet.
		if (iws == null)
			return false;

		return iws.isProblemState(component);
	}

	public ProblemStateInterface getComponentState(
			Entity component) {

		InvolvesWithState iws = findRelation(InvolvesWithState.class);

		// Null while no entity has ever been involved.
		if (iws == null)
			return null;

		return iws.getProblemState(component);
	}

	/**
	 * Returns the decision state associated with the given entity.
	 */
	public DecisionState getDecisionState(
			final Entity entity) {
		InvolvesWithState iws = findRelation(InvolvesWithState.class);
		// Null when no entity was ever involved, so callers that compare the result must allow for
		// that.
		return iws != null ? iws.getDecisionState(entity) : null;
	}

	public Set<Entity> getEntitiesWithState(
			final DecisionState state) {

		HashSet<Entity> result = new HashSet<>();
		final Collection<Entity> all = getAllInvolvedEntities();

		for (final Entity entity : all) {
			// States are compared by identity.
			if (getDecisionState(entity) == state)
				result.add(entity);
		}

		return result;
	}

	public Set<Entity> getEntitiesWithoutState(
			final DecisionState state) {

		HashSet<Entity> result = new HashSet<>();

		for (final Entity entity : getAllInvolvedEntities()) {
			final DecisionState decisionState = getDecisionState(entity);

			// Used by getProblemComponents to collect every entity that is not merely listed for
			// information.
			if (decisionState != state)
				result.add(entity);
		}

		return result;
	}

	public Set<Entity> getForInformationEntities() {
		return getEntitiesWithState(DecisionState.INFORMATION);
	}

	public Collection<Entity> getAllInvolvedEntities() {
		return getRelated(InvolvesWithState.class);
	}

	/**
	 * Handles the issue view point.
	 * 
	 * @param issueViewpoint issue view point to handle
	 * @param viewPointElement view point element
	 */
	private void processViewpointForDOM(
			IssueViewpoint issueViewpoint,
			Element viewPointElement) {
		boolean showAuthor = PresentationPlugin.getInstance().isShowAuthorInReports();
		boolean showDate = PresentationPlugin.getInstance().isShowDateInReports();
		String comment = issueViewpoint.getComments().toString(showAuthor, showDate);
		if (comment == null) {
			comment = ""; //$NON-NLS-1$
		}
		viewPointElement.addContent(new SafElement("IssueUserComment").addContent(comment));

		Snapshot snapshot = issueViewpoint.getSnapshot();
		if (snapshot == null) {
			return;
		}

		// MIME Base64 with lines of at most 76 characters, separated by a single newline.
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
		byte[] pngBytes = snapshot.getPngBytes();
		if (pngBytes != null && pngBytes.length > 0) {
			String encoded = encoder.encodeToString(pngBytes);
			viewPointElement.addContent(new SafElement("Image").addContent(encoded));
		}
	}

	public Element getDOMElement(
			final ReportFiller reportFiller) throws IOException {
		// Children are added in this order: UserDecision, IssueName, IssueDescription, an optional
		// Location, optional Title and Description, ViewPoints (present even when empty),
		// Severity, one ComponentReference per non-information entity, and finally an Information
		// element for information-only entities.
		final Element issueElement = new SafElement("Issue");
		final Element userDecisionElement = new SafElement("UserDecision");
		// Uses the aggregate decision, so a single undecided entity makes the whole issue
		// UNDEFINED in the report.
		issueElement.addContent(userDecisionElement.addContent(getDecisionState().getDecisionName()));

		final Element issueName = new SafElement("IssueName");
		issueElement.addContent(issueName.addContent(getName()));

		String description = ""; //$NON-NLS-1$
		if (getGeneratedComment() != null) {
			description = getGeneratedComment();
		}

		Element issueDescription = new SafElement("IssueDescription");
		issueElement.addContent(issueDescription.addContent(description));

		if (getIssueViewpoint() != null) {
			Element location = new SafElement("Location");
			issueElement.addContent(location.addContent(getIssueViewpoint().getLocation()));
		}

		// getCoordination fills an empty title with the problem name, so a Title element is
		// normally written.
		String title = getCoordination().getTitle();
		if (title != null && !title.isEmpty()) {
			issueElement.addContent(new SafElement("Title").setText(title));
		}
		String desc = getCoordination().getDescription();
		if (desc != null && !desc.isEmpty()) {
			issueElement.addContent(new SafElement("Description").setText(desc));
		}

		Element viewPointsElement = new SafElement("ViewPoints");
		issueElement.addContent(viewPointsElement);
		List<IssueViewpoint> issueViewpoints = getIssueViewpoints();

		if (issueViewpoints != null && issueViewpoints.size() > 0) {
			for (IssueViewpoint issueViewpoint : issueViewpoints) {
				Element viewPointElement = new SafElement("ViewPoint");
				viewPointsElement.addContent(viewPointElement);
				processViewpointForDOM(issueViewpoint, viewPointElement);
			}
		}

		Element severityElement = new SafElement("Severity");
		issueElement.addContent(severityElement.addContent(getSeverity().getName()));

		Collection<Entity> involved = getInvolvedEntities();
		Collection<Entity> infoEntities = getForInformationEntities();

		// Information-only entities are removed from the main list here, so they appear only under
		// the Information element.
		involved.removeAll(infoEntities);

		addComponentElements(involved, issueElement, true);
		if (!infoEntities.isEmpty()) {
			Element infoElement = new SafElement("Information");
			issueElement.addContent(infoElement);
			addComponentElements(infoEntities, infoElement, false);
		}
		return issueElement;
	}

	private void addComponentElements(
			final Collection components,
			final Element parent,
			final boolean includeDecision) {
		// Sorting with ReportFiller.COMPARATOR gives a repeatable order of references. The key
		// attribute is chosen as follows. For an SEntity it is the unique id, replaced by a
		// product's bimToolId when that is set, or by a space's name when bimToolId is missing.
		// For an SModel it is the path or URL of a matching external file. Otherwise it is the
		// empty string.
		Entity[] entities = (Entity[]) components.toArray(new Entity[components.size()]);
		Arrays.sort(entities, ReportFiller.COMPARATOR);

		for (int i = 0; i < entities.length; i++) {
			Entity entity = entities[i];
			String unId = ""; //$NON-NLS-1$
			String secondaryUnId = null;
			if (entity instanceof SEntity) {
				unId = ((SEntity) entity).getUniqueId();
				if (entity instanceof SProduct) {
					SProduct product = (SProduct) entity;
					secondaryUnId = product.bimToolId;
					if (secondaryUnId == null && product instanceof SSpace) {
						SSpace space = (SSpace) product;
						secondaryUnId = space.name.getStringValue();
					}
				}
			} else if (entity instanceof SModel) {
				SModel m = (SModel) entity;

				ExternalFile[] externalFiles = m.getExternalFiles();
				// The loop does not stop at a match, so the last file whose role contains "ifc" or
				// "archicad", ignoring case, supplies the key.
				for (int j = 0; j < externalFiles.length; j++) {
					String rolename = externalFiles[j].getRole().toLowerCase();
					if (rolename.indexOf("ifc") > -1 || rolename.indexOf("archicad") > -1) { //$NON-NLS-1$ //$NON-NLS-2$
						// The local file path is preferred; the URL is used only when no file is
						// set.
						unId = externalFiles[j].getFile() != null ? externalFiles[j].getFile()
								.getAbsolutePath() : externalFiles[j].getUrl();
					}
				}
			}
			Element componentReference = new SafElement("ComponentReference");
			if (secondaryUnId != null) {
				unId = secondaryUnId;
			}
			componentReference.setAttribute("key", unId); //$NON-NLS-1$

			Element displayName = new SafElement("DisplayName");

			displayName.addContent(getComponentNameAndLocationInfo(entity, false));
			componentReference.addContent(displayName);

			// Information entities are written with includeDecision false, since their decision is
			// always INFORMATION.
			if (includeDecision) {
				DecisionState state = getDecisionState(entity);
				componentReference.addContent(new SafElement("UserDecision").addContent(state.getDecisionName())); // $NON-NLS-1$
			}
			// Reads the entity's own coordination and viewpoints, so titles and descriptions here
			// are per entity, not per problem.
			ProblemStateInterface componentState = getComponentState(entity);
			String title = componentState.getCoordination().getTitle();
			if (title != null && !title.isEmpty()) {
				componentReference.addContent(new SafElement("Title").setText(title));
			}
			String desc = componentState.getCoordination().getDescription();
			if (desc != null && !desc.isEmpty()) {
				componentReference.addContent(new SafElement("Description").setText(desc));
			}

			List<IssueViewpoint> viewpoints = componentState.getIssueViewpoints();
			if (viewpoints != null && viewpoints.size() > 0) {
				Element viewPointsElement = new SafElement("ViewPoints");
				componentReference.addContent(viewPointsElement);
				for (IssueViewpoint viewpoint : viewpoints) {
					Element viewPointElement = new SafElement("ViewPoint");

					// The comment is trimmed, and a blank comment is treated as absent.
					String comment = viewpoint.getComments().toString();
					if (comment != null) {
						comment = comment.trim();
						if (comment.length() > 0)
							viewPointElement
									.addContent(new SafElement("Comment").addContent(comment));
						else
							comment = null;
					}
					Snapshot snapshot = viewpoint.getSnapshot();
					if (snapshot != null) {
						// Here the image is written whenever a snapshot exists, without the
						// empty-bytes check that processViewpointForDOM makes.
						Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
						String encoded = encoder.encodeToString(snapshot.getPngBytes());
						viewPointElement.addContent(new SafElement("Image").addContent(encoded));
					}
					// A viewpoint is kept only if it has a comment or a snapshot, but the
					// ViewPoints element stays even when none qualify.
					if (comment != null || snapshot != null)
						viewPointsElement.addContent(viewPointElement);
				}
			}
			parent.addContent(componentReference);
		}
	}

	/**
	 * @param entity The component
	 * @param includeGuid Whether to include the GUID.
	 */
	public static String getComponentNameAndLocationInfo(
			final Entity entity,
			final boolean includeGuid) {
		// The location starts at the origin and is moved by the entity's scene transform, or by
		// its global transformation as a fallback. With neither transform it stays at (0, 0, 0).
		// Coordinates are formatted with the current length unit, and a missing type, layer or
		// storey becomes the UNDEFINED resource string.
		Point location = new Point();

		LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

		Transform3D tm = Java3dPlugin.getInstance().getSceneModel().getTransform(entity);

		location.set(0.0, 0.0, 0.0);
		// Only an SEntity has a GUID; any other entity gets an empty string in that slot.
		String guid = includeGuid && entity instanceof SEntity ? ((SEntity) entity).getUniqueId() : ""; //$NON-NLS-1$

		if (tm == null && entity instanceof SEntity) {
			tm = ((SEntity) entity).getGlobalTransformation();
		}

		if (tm != null) {
			// Transforming the origin leaves only the translation, so a transform that moves by
			// (2, 3, 0) reports the point (2, 3, 0).
			tm.transform(location);
		}

		String type = IdentificationType.TYPE.getStringValue(entity);
		String layer = IdentificationType.LAYER.getStringValue(entity);
		String storey = IdentificationType.STOREY.getStringValue(entity);

		if (type == null) {
			type = SaeRes.getString("UNDEFINED"); //$NON-NLS-1$
		}
		if (layer == null) {
			layer = SaeRes.getString("UNDEFINED"); //$NON-NLS-1$
		}
		if (storey == null) {
			storey = SaeRes.getString("UNDEFINED"); //$NON-NLS-1$
		}

		return includeGuid
				? DISPLAY_NAME_FMT_WITH_GUID.format(new Object[] { entity.getDisplayName(), guid,
						lengthFormat.format(location.x), lengthFormat.format(location.y),
						lengthFormat.format(location.z), type, layer, storey })
				: DISPLAY_NAME_FMT.format(new Object[] { entity.getDisplayName(),
						lengthFormat.format(location.x), lengthFormat.format(location.y),
						lengthFormat.format(location.z), type, layer, storey });
	}

	/**
	 * Getter for property key.
	 * 
	 * @return Value of property key.
	 */
	public Object getKey() {
		return key;
	}

	public EntityStateWrapper wrapEntityState(
			final Entity entity) { return new EntityStateWrapper(entity, getDecisionState(entity),
					getSeverity()); }

	@Override
	public ConstraintResultsEnumeration getResult() { return null; }

	@Override
	public Comparable getSorterKey() {
		return sorterKey == null ? getDisplayName() : sorterKey;
	}

	public void setSorterKey(
			final Comparable sorterKey) {
		this.sorterKey = sorterKey;
	}

	// Static helper methods

	public static boolean isPresentedIn(
			final Item psi) { return !psi.getRelated(PresentedIn.class).isEmpty() ||
					!psi.getRelated(PresentedIn.class, false).isEmpty(); }

	/**
	 * Sets the given issueViewpoint and list of issue viewpoints to the given problem state interface and
	 * to all problems linked with it by PresentedIn-relations in either direction.
	 */
	public static void propagateIssueViewPoints(
			final ProblemStateInterface psi,
			final IssueViewpoint current,
			final List<IssueViewpoint> ivps) {
		// Gathers linked items in both directions; the private overload then updates each group in
		// turn.
		SortedSet<Item> forward = ((Item) psi).getRelated(PresentedIn.class);
		SortedSet<Item> backward = ((Item) psi).getRelated(PresentedIn.class, false);

		propagateIssueViewPoints(psi, current, ivps, forward, backward);
	}

	@SafeVarargs
	private static void propagateIssueViewPoints(
			final ProblemStateInterface psi,
			final IssueViewpoint current,
			final List<IssueViewpoint> ivps,
			final SortedSet<Item>... sets) {
		// The given item is always updated. Linked items are updated only when the current
		// viewpoint has a snapshot and the list is not empty.
		psi.setIssueViewpoint(current);
		psi.setIssueViewpoints(ivps);

		if (current != null && current.getSnapshot() != null && ivps.size() > 0) {
			// One TreeSet is reused for each direction; copyToPsis clears it first. A TreeSet
			// without a comparator needs its elements to be mutually comparable and drops
			// duplicates by that order.
			final Collection<ProblemStateInterface> psis = new TreeSet<ProblemStateInterface>();

			for (SortedSet<Item> set : sets) {
				copyToPsis(set, psis);
				propagateIssueViewpoins(psis, current, ivps);
			}
		}
	}

	public static final void propagateIssueViewpoins(
			final Collection<ProblemStateInterface> items,
			final IssueViewpoint current,
			final List<IssueViewpoint> ivps) {

		// Every item receives the same viewpoint and list; Problem.setIssueViewpoints copies the
		// list's contents rather than keeping the caller's list.
		for (final ProblemStateInterface psi : items) {
			psi.setIssueViewpoint(current);
			psi.setIssueViewpoints(ivps);
		}
	}

	/**
	 * Copies the set of components to all other issues linked with the given issue, i.e., the problem
	 * given as the parameter is propagated backwards AND forwards to all related problems.
	 */
	public static boolean propagateComponents(
			final ProblemStateInterface psi) {

		Set<Item> forward = ((Item) psi).getRelated(PresentedIn.class);
		Set<Item> backward = ((Item) psi).getRelated(PresentedIn.class, false);

		return propagateComponents(psi, forward, backward);
	}

	@SafeVarargs
	private static boolean propagateComponents(
			final ProblemStateInterface psi,
			final Set<Item>... sets) {
		final Set<Entity> components = psi.getAssociatedComponents();

		// An empty component set is not propagated, so linked items keep their own components.
		if (!components.isEmpty())
			for (final Set<Item> set : sets)
				propagateComponents(set, components);

		return true;
	}

	private static final void propagateComponents(
			final Set<Item> psis,
			final Set<Entity> components) {
		for (final Item item : psis)
			if (item instanceof ProblemStateInterface) {
				final ProblemStateInterface psi = (ProblemStateInterface) item;
				// setAssociatedComponents replaces the item's whole AssociatedWith set rather than
				// adding to it.
				psi.setAssociatedComponents(components);
			}
	}

	/**
	 * Propagates the issue viewpoints, the coordination and the associated components to all problems
	 * the given one is presented in.
	 */
	public static void propagateForward(
			final ProblemStateInterface psi) {
		ArrayList<IssueViewpoint> vpCopy = new ArrayList<IssueViewpoint>(psi.getIssueViewpoints());

		final SortedSet<Item> forward = ((Item) psi).getRelated(PresentedIn.class);

		if (!forward.isEmpty()) {
			propagateIssueViewPoints(psi, psi.getIssueViewpoint(), vpCopy, forward);
			propagateCoordination(psi, forward);
			propagateComponents(psi, forward);
		}
	}

	/**
	 * Propagates the IssueCoordination for all problems related to the given one.
	 */
	public static void propagateCoordination(
			final ProblemStateInterface psi) {

		SortedSet<Item> forward = ((Item) psi).getRelated(PresentedIn.class);
		SortedSet<Item> backward = ((Item) psi).getRelated(PresentedIn.class, false);

		propagateCoordination(psi, forward, backward);
	}

	@SafeVarargs
	private static void propagateCoordination(
			final ProblemStateInterface psi,
			final SortedSet<Item>... sets) {
		final IssueCoordination current = psi.getCoordination();

		// Each target's own coordination object is updated through set rather than being replaced.
		if (current != null) {
			final Collection<ProblemStateInterface> psis = new TreeSet<ProblemStateInterface>();

			for (final SortedSet<Item> set : sets) {
				copyToPsis(set, psis);
				propagateCoordination(psis, current);
			}
		}
	}

	private static void copyToPsis(
			final SortedSet<Item> from,
			final Collection<ProblemStateInterface> to) {
		// Clearing first makes each call reflect only the given set; items that are not
		// ProblemStateInterface are skipped.
		to.clear();

		for (final Item item : from) {
			if (item instanceof ProblemStateInterface)
				to.add((ProblemStateInterface) item);
		}
	}

	public static final ProblemStateInterface getSourceProblem(
			final ProblemStateInterface psi) {
		// A Slide whose source has a viewpoint stands for that source; in every other case the
		// item itself is returned.
		if (psi instanceof Slide) {
			final ProblemStateInterface source = ((Slide) psi).getSource();
			if (source != null && source.getIssueViewpoint() != null)
				return source;
		}

		return psi;
	}

	public static final void propagateCoordination(
			final Collection<ProblemStateInterface> items,
			final IssueCoordination current) {

		for (final ProblemStateInterface psi : items)
			psi.getCoordination().set(current);
	}

	/** {@inheritDoc} */
	@Override
	public IssueViewpoint getIssueViewpoint() {
		return issueViewpoint;
	}

	/** {@inheritDoc} */
	@Override
	public List<IssueViewpoint> getIssueViewpoints() {
		// Never returns null, so callers can iterate the result directly.
		if (issueViewpoints == null) {
			return Collections.emptyList();
		} else {
			return issueViewpoints;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setIssueViewpoints(
			List<IssueViewpoint> issueViewpoints) {
		// The first call copies the list into a new one. Later calls replace the contents in place
		// unless the very same list is passed. A null list raises NullPointerException on either
		// path.
		if (this.issueViewpoints == null)
			this.issueViewpoints = new ArrayList<IssueViewpoint>(issueViewpoints);
		else if (this.issueViewpoints != issueViewpoints) {
			this.issueViewpoints.clear();
			this.issueViewpoints.addAll(issueViewpoints);
		}
	}

	private IssueViewpoint getInitializedIssueViewPoint() {
		// Creates the viewpoint on first use and registers it in the list, so the list always
		// includes the current viewpoint.
		if (issueViewpoint == null) {
			issueViewpoint = new IssueViewpoint();

			addIssueViewPoint(issueViewpoint);
		}
		return issueViewpoint;
	}

	/** {@inheritDoc} */
	@Override
	public void setIssueViewpoint(
			IssueViewpoint ivp) {
		// Setting null clears the current viewpoint but leaves the list unchanged.
		if (issueViewpoint != ivp) {
			issueViewpoint = ivp;
			addIssueViewPoint(issueViewpoint);
		}
	}

	public void addIssueViewPoint(
			final IssueViewpoint issueViewpoint) {
		if (issueViewpoint != null) {
			if (issueViewpoints == null) {
				issueViewpoints = new ArrayList<IssueViewpoint>(3);
			}
			// Membership uses equals, so an equal viewpoint is not added twice.
			if (!issueViewpoints.contains(issueViewpoint) && issueViewpoint != null) {
				issueViewpoints.add(issueViewpoint);
			}
		}
	}

	public void mergeIssueViewPoint(
			final IssueViewpoint importedVP) {
		// Merges into the current viewpoint, or else into the first listed one. When there is
		// neither, a copy of the imported viewpoint becomes the current one.
		IssueViewpoint vp = getIssueViewpoint();

		if (vp == null) {
			final List<IssueViewpoint> vps = getIssueViewpoints();

			if (vps.isEmpty()) {
				vp = new IssueViewpoint(importedVP);
				setIssueViewpoint(vp);
				return;
			} else
				vp = vps.get(0);
		}

		vp.set(importedVP, true);
	}

	public Comment getLatestComment() {
		Comment latestComment = null;
		// Keeps the comment with the greatest time; on a tie the earlier viewpoint's comment wins.
		// Returns null when there are no viewpoints.
		for (IssueViewpoint viewpoint : getIssueViewpoints()) {
			Comment comment = viewpoint.getComments().getLatestComment();
			if (latestComment == null || latestComment.getTime() < comment.getTime()) {
				latestComment = comment;
			}
		}
		return latestComment;
	}

	/** {@inheritDoc} */
	@Override
	public Set<Hyperlink> getHyperlinks() {
		// Adds the creating constraint's hyperlinks to the issue's own; without a constraint only
		// the issue's own are returned.
		if (constraint != null) {
			Set<Hyperlink> hyperlinks = super.getHyperlinks();
			hyperlinks.addAll(constraint.getHyperlinks());
			return hyperlinks;
		}
		return super.getHyperlinks();
	}

	Constraint getConstraint() {
		return constraint;
	}

	/** Override readObject for backward compatibility */
	private void readObject(
			final ObjectInputStream ois) throws ClassNotFoundException, IOException {
		// Each field is read by name with a default, so streams that lack a field still load.
		// Superclass state, including issueViewpoint, is restored before this method runs, which
		// lets the viewpoint be used below.
		ObjectInputStream.GetField getField = ois.readFields();
		generatedComment = (String) getField.get("generatedComment", (String) null); //$NON-NLS-1$
		key = getField.get("key", (Object) null); //$NON-NLS-1$
		read = getField.get("read", false); //$NON-NLS-1$
		resolved = getField.get("resolved", false); //$NON-NLS-1$
		sorterKey = (Comparable) getField.get("sorterKey", (Comparable) null); //$NON-NLS-1$
		touched = getField.get("touched", false); //$NON-NLS-1$
		trackingNumber = getField.get("trackingNumber", 0); //$NON-NLS-1$

		/* isUsedInPresentation is also in IVP, but must remain here for backward compatibility */
		isUsedInPresentation = getField.get("isUsedInPresentation", true); //$NON-NLS-1$

		// defaulted is true when the stream lacks the field, in which case the viewpoint's flag is
		// used instead of the default true.
		if (getField.defaulted("isUsedInPresentation") && issueViewpoint != null) { //$NON-NLS-1$
			isUsedInPresentation = issueViewpoint.isUsedInPresentation();
		}
		coordination = (IssueCoordination) getField.get("coordination", (IssueCoordination) null); //$NON-NLS-1$
		// Streams without a coordination get one built from the issue viewpoint.
		if (issueViewpoint != null & coordination == null) {
			coordination = new IssueCoordination(issueViewpoint);
		}

		// The stream's own class descriptor is checked, so only streams that actually carry a
		// location field are read for it.
		ObjectStreamField locationField =
				getField.getObjectStreamClass().getField("location"); //$NON-NLS-1$
		if (locationField != null) {
			String location = (String) getField.get("location", (String) null); //$NON-NLS-1$
			if (location != null) {
				// Move serialized location to the issue viewpoint
				initializeEmptyLocation();
				issueViewpoint.setLocation(location);
			}
		}

		nextTrackingNumber = Math.max(trackingNumber, nextTrackingNumber);
	}

	/**
	 * Sets the location of the issue to the default given by the constraint (if location is empty).
	 */
	@Override
	public void initializeEmptyLocation() {
		// The viewpoint is created if missing. Only a null location is replaced, with the
		// constraint's default for this problem, or with null when no constraint is set.
		IssueViewpoint viewPoint = getInitializedIssueViewPoint();
		String location = viewPoint.getLocation();
		if (location == null) {
			location = constraint != null ? constraint.getLocation(this) : null;
			setLocation(location);
		}
	}

	@Override
	public String getLocation() {
		return getLocation(true);
	}

	public String getLocation(
			boolean initializeDefault) {
		// A null cache is recomputed on each call, so a location that stays null is looked up
		// again every time.
		if (location != null)
			return location;
		if (initializeDefault)
			initializeEmptyLocation();
		location = getInitializedIssueViewPoint().getLocation();
		return location;
	}

	/** {@inheritDoc} */
	@Override
	public void setLocation(
			String location) {
		// The viewpoint and the cache are updated together so that getLocation returns the new
		// value.
		getInitializedIssueViewPoint().setLocation(location);
		this.location = location;
	}

	void setConstraint(
			Constraint constraint) {
		this.constraint = constraint;
	}

	public static void resetNextTrackingNumber() {
		// Affects the numbering of every Problem, since the counter is static.
		nextTrackingNumber = 0;
	}

	protected static int getNextTrackingNumber() {
		// Pre-increment makes the first number 1, keeping 0 free to mean unassigned.
		return ++nextTrackingNumber;
	}

	@Override
	public void delete() {
		// Forward propagation runs first so that items presenting this problem keep its
		// viewpoints, coordination and components. Then both the current and the saved component
		// states are deleted before the problem itself.
		propagateForward(this);
		InvolvesWithState iws = findRelation(InvolvesWithState.class);
		HashMap<Entity, ComponentProblemState> decisionState = iws != null ? iws.decisionState : null;
		deleteComponentProblemStates(decisionState);
		deleteComponentProblemStates(oldDecisionState);
		super.delete();

		if (oldDecisionState != null) {
			oldDecisionState.clear();
			oldDecisionState = null;
		}
	}

	private void deleteComponentProblemStates(
			HashMap<Entity, ComponentProblemState> decisionState) {
		if (decisionState != null) {
			for (ComponentProblemState cps : decisionState.values()) {
				cps.delete();
			}
		}
	}

	private void writeObject(
			ObjectOutputStream oos) throws IOException {
		// Writes the non-transient fields. The InvolvesWithState relation is expected to exist
		// here, since it is used without a null check.
		oos.defaultWriteObject();

		InvolvesWithState iws = findRelation(InvolvesWithState.class);
		HashMap<Entity, ComponentProblemState> decisionState = iws.decisionState;
		if (decisionState != null) {
			for (ComponentProblemState cps : decisionState.values()) {
				// Each component state is asked to add its relations to the model, so they can be
				// saved with it.
				cps.reallyAddRelationsToModel();
			}
		}

		if (issueViewpoint != null) {
			// Mirrors the flag into the viewpoint; readObject relies on this for streams that lack
			// the field.
			issueViewpoint.setUsedInPresentation(isUsedInPresentation);
		}
	}

	/**
	 * Returns the tracking id, assigning the next free tracking number if none is set yet.
	 */
	public String getTrackingId() {
		// Assigns a number lazily, so problems get numbers in the order their ids are first
		// requested.
		if (trackingNumber == 0) {
			trackingNumber = getNextTrackingNumber();
		}
		return Integer.toString(trackingNumber);
	}

	/**
	 * Set tracking id to issue.
	 */
	public void setTrackingId(
			int trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public Icon getIcon() {
		final DecisionState decisionState = getDecisionState();

		// An accepted or rejected aggregate shows the decision's icon. Otherwise the severity icon
		// is used: MAJOR or NORMAL only when that is the problem's severity and some entity is
		// still UNDEFINED, and MINOR in every other case. For example, a MAJOR problem whose
		// entities are all INFORMATION shows the MINOR icon.
		if (decisionState == DecisionState.ACCEPTED || decisionState == DecisionState.REJECTED)
			return decisionState.getIcon();

		final IssueSeverity severity;

		if (hasState(IssueSeverity.MAJOR, DecisionState.UNDEFINED))
			severity = IssueSeverity.MAJOR;
		else if (hasState(IssueSeverity.NORMAL, DecisionState.UNDEFINED))
			severity = IssueSeverity.NORMAL;
		else
			severity = IssueSeverity.MINOR;

		return severity.getIcon();
	}

	@Override
	public boolean isUsedInPresentation() {
		return isUsedInPresentation;
	}

	@Override
	public void setUsedInPresentation(
			final boolean isUsed) {
		this.isUsedInPresentation = isUsed;
	}

	@Override
	public IssueCoordination getCoordination() {
		// The coordination is created on demand, and an empty title is filled with the problem
		// name. A missing date is filled from the model's checked date, except for slides; the
		// model must be a ConstraintModel for that cast.
		if (coordination == null) {
			this.coordination = new IssueCoordination();
		}
		if (coordination.getTitle().isEmpty()) {
			coordination.setTitle(getName());
		}
		if (coordination.getDate() == null && !(this instanceof Slide)) {
			Date createdDate = ((ConstraintModel) getModel()).getCheckedDate();
			coordination.setTimeStamp(createdDate.getTime());
		}
		return coordination;
	}

	@Override
	public void setCoordination(
			final IssueCoordination coordination) {
		this.coordination = coordination;
	}

	@Override
	public Set<Entity> getAssociatedComponents() {
		// Follows AssociatedWith relations forward and keeps Entity targets only.
		return getRelated(AssociatedWith.class, true, Entity.class);
	}

	@Override
	public Set<Entity> getProblemComponents() {
		return getEntitiesWithoutState(DecisionState.INFORMATION);
	}

	@Override
	public void setAssociatedComponents(
			final Set<Entity> components) {
		// All existing AssociatedWith links are removed before the new ones are added, so the
		// result is exactly the given set.
		for (Entity component : getAssociatedComponents()) {
			unrelate(AssociatedWith.class, component);
		}

		for (Entity component : components) {
			relate(AssociatedWith.class, component);
		}
	}

	public static void markProblemModified(
			ProblemStateInterface psi) {
		// Stamps the coordination with the current time and the current user.
		IssueCoordination coord = psi.getCoordination();
		coord.setModifiedDate(new Date());
		coord.setModifiedAuthor(Utils.getCurrentUser());
	}
}
