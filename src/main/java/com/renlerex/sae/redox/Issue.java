package com.renlerex.sae.redox;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.greenox.RelatedProblems;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.sai.pmi.IObject;

import java.awt.Button;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Issue in a model, holding a severity, a name, and a default viewpoint plus further viewpoints.
 */
public class Issue extends Item implements IObject
{
	/**
	 * Used to flag the appropriate readobject()
	 */
	private short versionOnStream = 1;
	private static final AffineTransform AFFINE_TRANSFORM_OP = new AffineTransform();
	/**
	 * Serves only as the ImageObserver for drawImage in readObject.
	 */
	private static final ImageObserver IMAGE_OBSERVER = new Button();

	static final long serialVersionUID = -41557306222983605L;

	private int id;

	private String name = "";

	IssueSeverity severity;

	/**
	 * The default Issue viewpoint containing the snapshot and comment
	 */
	protected IssueViewpoint issueViewpoint = null;

	/**
	 * Additional issue viewpoints created by the user from different camera views.
	 */
	protected ArrayList<IssueViewpoint> issueViewpoints = null;


	public IssueSeverity getSeverity()
	{
		return severity;
	}


	public void setSeverity(IssueSeverity severity)
	{
		this.severity = severity;
	}


	protected int getId()
	{
		return id;
	}


	public String getName()
	{
		return name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	@Override
	public String getDisplayName()
	{
		return getName();
	}


	/*
	 * DEBUG
	 */
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "." + id + " (" + name + ")";
	}

	private Model model = null;


	public Model getModel()
	{
		return model;
	}


	/**
	 * model must be non-null. The id comes from model.getNextId().
	 */
	public Issue(Model model, IssueSeverity priority)
	{
		this.model = model;
		this.id = model.getNextId();
		this.severity = priority;
	}


	/**
	 * Compares IDs in comparison with Category
	 * 
	 * @param object
	 *            Object which is compared
	 * @return comparison result
	 */
	@Override
	public int compareTo(Object object)
	{
		// First try to sort by ID
		if (object instanceof Category)
			return id - ((Category) object).getId();

		// Issues and Categories are ordered together by id.
		if (object instanceof Issue)
			return id - ((Issue) object).getId();

		// Any other object sorts before this issue.
		return 1;
	}


	/**
	 * Gets the involved entities of this issue.
	 * 
	 * @return the involved entities
	 */
	public Set<Entity> getInvolvedEntities()
	{
		return getRelated(Involves.class);
	}


	/**
	 * Adds the relations of this issue to the relations store of its model.
	 */
	@Override
	protected void addRelationsToModel()
	{
		addRelationsTo(model.getRelationsStore());
	}


	/**
	 * Removes all involved entities from this Issue.
	 */
	public void removeAllInvolvedEntities()
	{
		unrelate(Involves.class, getInvolvedEntities());

	}


	/**
	 * Fields are read by name, so fields missing from older streams take the given defaults. Each
	 * id read is reported to the model through setLastId.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		// Read the fields
		ObjectInputStream.GetField fields = in.readFields();
		ObjectStreamClass osc = fields.getObjectStreamClass();

		id = fields.get("id", 0);
		severity = (IssueSeverity) fields.get("severity", IssueSeverity.NORMAL);
		model = (Model) fields.get("model", null);
		name = (String) fields.get("name", "");

		// Streams without this field read as 0, selecting the raw pixel format below.
		versionOnStream = fields.get("versionOnStream", (short) 0);

		if (model != null)
			model.setLastId(id);

		// Current streams hold the viewpoint directly. Older ones rebuild it from snapshotBytes,
		// userComment and, for version 0, raw pixels.
		if (osc.getField("issueViewpoint") != null)
		{
			// the issueViewpoint field exists: current format
			issueViewpoint = (IssueViewpoint) fields.get("issueViewpoint", null);
		}
		else
		{
			// No issueViewpoint field: old format

			// Handle the JPEG snapshot
			if (osc.getField("snapshotBytes") != null)
			{
				byte[] jpegBytes = (byte[]) fields.get("snapshotBytes", null);
				if (jpegBytes != null)
				{
					if (issueViewpoint == null)
						issueViewpoint = new IssueViewpoint();
					issueViewpoint.setSnapshot(new Snapshot(jpegBytes));
				}
			}

			if (osc.getField("userComment") != null)
			{
				// first set the user comment
				String userComment = (String) fields.get("userComment", "");
				if (userComment != null)
				{
					if (issueViewpoint == null)
						issueViewpoint = new IssueViewpoint();
					issueViewpoint.setComment(userComment);
				}
			}

			// Version 0 data follows the fields in this order: width, height and image type as
			// ints, then an int[] of default RGB pixels with a scanline length of width.
			if (versionOnStream == 0)
			{
				// no serialization of image object, restore the old stuff
				int width = in.readInt();
				int height = in.readInt();
				int type = in.readInt();
				int[] pixels;

				pixels = (int[]) in.readObject();

				if (pixels != null)
				{
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					ColorModel colorModel = ColorModel.getRGBdefault();
					Image image = toolkit.createImage(new MemoryImageSource(width, height, colorModel, pixels, 0, width));

					BufferedImage bufferedImage = new BufferedImage(width, height, type);
					Graphics2D g2d = bufferedImage.createGraphics();
					g2d.drawImage(image, AFFINE_TRANSFORM_OP, IMAGE_OBSERVER);

					if (issueViewpoint == null)
						issueViewpoint = new IssueViewpoint();

					issueViewpoint.setSnapshot(new Snapshot(bufferedImage));
				}
			}
		}

		// Handle multiple issue viewpoints
		// See if the stream contains the issueViewpoints field
		if (osc.getField("issueViewpoints") != null)
		{
			issueViewpoints = (ArrayList<IssueViewpoint>) fields.get("issueViewpoints", null);
		}

		// A non-null default viewpoint must also appear in the list. A missing or empty list gets
		// it added.
		if (issueViewpoint != null)
		{
			// If issueViewpoints is not initialized, convert the single
			// viewpoint into the list format
			if (issueViewpoints == null)
			{
				issueViewpoints = new ArrayList<IssueViewpoint>(3);
				issueViewpoints.add(issueViewpoint);
			}
			else if (issueViewpoints.isEmpty())
			{
				// Something was wrong with the saved issueViewpoints array
				// We must have a default viewpoint, so lets add it to the first
				// position (doesn't really matter)
				issueViewpoints.add(issueViewpoint);
			}

			// Remove possibly existing viewpoints without a snapshot, keeping at least one.
			if (issueViewpoints.size() > 1)
			{
				// Drops viewpoints without a snapshot while more than one remains. Example: [A (no
				// snapshot), B, C] becomes [B, C]. When none has a snapshot, only the last is
				// kept.
				for (Iterator<IssueViewpoint> iter = issueViewpoints.iterator(); iter.hasNext();)
				{
					IssueViewpoint ivp = iter.next();
					if (!ivp.hasSnapshot() && issueViewpoints.size() > 1)
					{
						iter.remove();
					}
				}

				// If the default viewpoint has been removed (empty), select the first one
				// as default. This state may occur only, if the default IssueViewpoint has no
				// snapshot, but the other have.
				if (!issueViewpoints.isEmpty() && !issueViewpoints.contains(issueViewpoint))
				{
					// If the default was dropped, the first remaining viewpoint becomes the
					// default.
					issueViewpoint = issueViewpoints.get(0);
				}
			}
		}

		versionOnStream = 1;
	}


	@Override
	public void delete()
	{
		// Viewpoints are cleared only when Problem.isPresentedIn gives false. Otherwise they stay
		// intact.
		if (!Problem.isPresentedIn(this))
		{
			if (issueViewpoints != null)
			{
				for (IssueViewpoint vp : issueViewpoints)
				{
					vp.clear();
				}
				issueViewpoints.clear();
				issueViewpoints = null;
			}
			if (issueViewpoint != null)
			{
				issueViewpoint.clear();
				issueViewpoint = null;
			}
		}
		super.delete();
	}


	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Writes plain default fields, including versionOnStream as 1, so the raw pixel path is
		// taken only for older streams.
		out.defaultWriteObject();
	}


	/**
	 * @param psi
	 *            Problem state interface
	 * @return the parent Issue of the specified problem state interface or null if this
	 *         psi has no parent Issue.
	 */
	public static ProblemStateInterface getParentIssue(ProblemStateInterface psi)
	{
		// Non-Items have no parent. With several related items, the first of the sorted set is
		// used.
		if (psi instanceof Item)
		{
			SortedSet<Item> parentPsis = ((Item) psi).getRelated(RelatedProblems.class, false);
			if (!parentPsis.isEmpty())
			{
				return (ProblemStateInterface) parentPsis.first();
			}
		}
		return null;
	}


	/**
	 * @param psi
	 *            The problem state interface
	 * @return true if this is a parent Issue, false otherwise.
	 */
	public static boolean isParentIssue(ProblemStateInterface psi)
	{
		// psi must be an Item, or the cast throws ClassCastException.
		SortedSet<Item> related = ((Item) psi).getRelated(RelatedProblems.class);
		return !related.isEmpty();
	}


	/**
	 * @param psi
	 *            Problem state interface
	 * @return true if an Issue has a parent Issue, false otherwise.
	 */
	public static boolean hasParentIssue(ProblemStateInterface psi)
	{
		return getParentIssue(psi) != null;
	}


	/**
	 * Finds related problems including the given Issue, but not those that exist in
	 * independent Issues not related to the given one.
	 * 
	 * @param psi
	 *            Problem state interface
	 * @return A collection of related problems, either in an Issue to which this psi belongs
	 *         or in a tree of Issues, if the given psi is a direct parent Issue.
	 */
	public static Collection<ProblemStateInterface> getAllRelatedProblems(ProblemStateInterface psi)
	{
		return getAllRelatedProblems(psi, true);
	}


	/**
	 * Finds related problems including the given Issue, but not those that exist in
	 * independent Issues not related to the given one.
	 * 
	 * @param psi
	 *            Problem state interface
	 * @param includeGivernIssueOrItsParentIssue
	 *            When set to true, the given Issue or its parent will be included in the result
	 *            set.
	 * @return A collection of related problems, either in an Issue to which this psi belongs
	 *         or in a tree of Issues, if the given psi is a direct parent Issue.
	 */
	public static Collection<ProblemStateInterface> getAllRelatedProblems(ProblemStateInterface psi,
			boolean includeGivernIssueOrItsParentIssue)
	{
		// Climbs to the parent issue first, so the result holds the parent's children and, if
		// requested, the parent.
		ProblemStateInterface parentIssue = getParentIssue(psi);
		if (parentIssue != null)
			return getAllRelatedProblems(parentIssue, includeGivernIssueOrItsParentIssue);

		// A TreeSet keeps elements by compareTo, so items with equal ids collapse into one.
		Collection<ProblemStateInterface> psis = new TreeSet<ProblemStateInterface>();
		Collection<Item> children = ((Item) psi).getRelated(RelatedProblems.class);
		for (Item item : children)
		{
			psis.add((ProblemStateInterface) item);
		}
		if (includeGivernIssueOrItsParentIssue)
			psis.add(psi);
		return psis;
	}
}
