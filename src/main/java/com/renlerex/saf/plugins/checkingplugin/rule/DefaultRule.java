package com.renlerex.saf.plugins.checkingplugin.rule;

import com.renlerex.sae.greenox.DefaultConstraint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Abstract base class for rules in Renlerex Modelchecker. Provides helper
 * methods and does implementation for methods defined in the Constraint
 * interface.
 *
 * @see DefaultConstraint
 * @see CheckingPlugin
 */

public abstract class DefaultRule extends DefaultConstraint
{
	private static final long serialVersionUID = -8057654683129904591L;

	/**
	 * Checks if given {@link BuildingIndustryDomains} matches to checked models. If not
	 * creates initialized not checkable {@link Problem} and returns false.
	 *
	 * @param domain
	 *            Domain to check. Must be one of the value defined in
	 *            {@link BuildingIndustryDomains}.
	 * @return true if the given domain is {@link BuildingIndustryDomains#ANY}
	 *         or the domain of one of the checked models.
	 */
	protected boolean preCheckDomain(BuildingIndustryDomains domain)
	{
		return preCheckDomains(new BuildingIndustryDomains[] { domain }, true);
	}

	/**
	 * Checks if given {@link BuildingIndustryDomains} matches to checked models. If not
	 * creates initialized not checkable {@link Problem} and returns false.
	 *
	 * @param domains
	 *            The domains to check. The values must be defined in
	 *            {@link BuildingIndustryDomains}.
	 * @return true if one of the given domains is
	 *         {@link BuildingIndustryDomains#ANY} or the domain of one of the
	 *         checked models.
	 */
	protected boolean preCheckDomains(BuildingIndustryDomains[] domains)
	{
		return preCheckDomains(domains, true);
	}

	/**
	 * Checks if given {@link BuildingIndustryDomains} matches to checked models. If not
	 * optionally creates initialized not checkable Problem and returns false.
	 *
	 * @param domains
	 *            The domains to check. The values must be defined in
	 *            {@link BuildingIndustryDomains}.
	 * @param createProblem
	 *            If true, a non-checkable problem is created when the domain is not found from the model.
	 * @return true if one of the given domains is
	 *         {@link BuildingIndustryDomains#ANY} or the domain of one of the
	 *         checked models.
	 */
	protected boolean preCheckDomains(BuildingIndustryDomains[] domains, boolean createProblem)
	{
		// A domain listed twice collapses into one set entry, so duplicates do not change the
		// result.
		HashSet<BuildingIndustryDomains> domainSet = new HashSet<BuildingIndustryDomains>(Arrays.asList(domains));
		if (domainSet.contains(BuildingIndustryDomains.ANY)) { // Check disabled
			return true;
		}
		// The current model must be an SModel or this cast fails. The models are taken from the
		// plugin's current model rather than from getTargetModel.
		SModel[] models = ProductModelHandlingPlugin.getInstance().getCurrentModel().findAll(SModel.class);
		HashSet<BuildingIndustryDomains> currentDomains = new HashSet<BuildingIndustryDomains>();
		// The loop returns on the first model whose domain matches. When it runs to the end,
		// currentDomains holds the domain of every model. With no models the method returns false.
		for (int i = 0; i < models.length; i++) {
			BuildingIndustryDomains domain = models[i].getDomain();
			if (domainSet.contains(domain)) {
				return true;
			}
			currentDomains.add(domain);
		}

		if (createProblem) {
			String mainKey = "DefaultRule.NoDomains";
			// The problem key and the category key are the same string, so every missing-domain
			// problem shares one fixed key.
			String probKey = "DefaultRule.NoDomains";
			Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
			for (int i = 0; i < models.length; i++) {
				prob.addEntity(models[i]);
			}
			ResourceBundle res = CheckingPlugin.getInstance().getResources(); 
			prob.setName(res.getString(probKey + ".ProblemName"));
			// In the resource pattern, the models' domains fill {0} and the requested domains fill
			// {1}.
			prob.setGeneratedComment(MessageFormat.format(res.getString(probKey + ".ProblemComment"),
			                                              collectionToString(currentDomains),
			                                              collectionToString(Arrays.asList(domains))));
			ProblemCategory mainCat = getCategory(mainKey);
			mainCat.setName(res.getString(mainKey + ".CategoryName"));
			mainCat.addIssue(prob);
		}
		return false;
	}

	/**
	 * Joins the items with ", ", so [A, B] gives "A, B" and an empty collection gives "". A null
	 * item throws NullPointerException.
	 */
	private String collectionToString(Collection<?> collection)
	{
		StringBuilder buffer = new StringBuilder();
		for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
			Object item = iterator.next();
			buffer.append(item.toString());
			if (iterator.hasNext()) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Checks if there are any components of the checked class matching the
	 * given filter. If not creates initialized not checkable problem and
	 * returns false.
	 *
	 * @param filter
	 *            Filter the components are matched against.
	 * @param comment
	 *            Generated comment of the created problem.
	 * @return whether or not conditions are met
	 */
	protected boolean preCheckCommponents(EntityFilterInterface filter, String comment)
	{
		Model m = getTargetModel();
		// This cast is unchecked, so getCheckedClass must return an Entity subclass; a mismatch is
		// not caught here.
		Class<? extends Entity> clazz = (Class<? extends Entity>) getCheckedClass();
		Entity e = m.find(clazz, filter);
		if (e != null) {
			return true;
		}
		String mainKey = "DefaultRule.NoComponents";
		// As in preCheckDomains, the problem key and the category key are the same fixed string.
		String probKey = "DefaultRule.NoComponents";
		Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
		SModel[] models = getTargetModel().findAll(SModel.class);
		for (int i = 0; i < models.length; i++) {
			prob.addEntity(models[i]);
		}
		ResourceBundle res = CheckingPlugin.getInstance().getResources(); 
		prob.setName(res.getString(probKey + ".ProblemName"));
		// The caller's comment is used as given, without formatting.
		prob.setGeneratedComment(comment);
		ProblemCategory mainCat = getCategory(mainKey);
		mainCat.setName(res.getString(mainKey + ".CategoryName"));
		mainCat.addIssue(prob);
		return false;
	}

	/**
	 * Returns the author of the rule.
	 *
	 * @return The author of the rule.
	 */
	@Override
	public final String getAuthor()
	{
		// These final getters read fixed resource keys, so subclasses change their values through
		// resources rather than by overriding.
		return getString("AUTHOR");
	}

	/**
	 * Returns the tag of the rule's author.
	 *
	 * @return The tag of the rule's author.
	 */
	@Override
	public final String getAuthorTag()
	{
		return getString("AUTHOR_TAG");
	}

	/**
	 * Returns the unique identifier of the rule.
	 *
	 * @return The unique identifier of the rule.
	 */
	@Override
	public final String getConstraintUID()
	{
		return getString("UID");
	}

	/**
	 * Returns the version information of the rule.
	 *
	 * @return The version information of the rule.
	 */
	@Override
	public final String getVersion()
	{
		return getString("VERSION");
	}

	/**
	 * Returns the date when the rule was released.
	 *
	 * @return The release date.
	 */
	@Override
	public final String getReleaseDate()
	{
		return getString("DATE");
	}

	/**
	 * Returns the class of entity checked by the rule.
	 *
	 * @return The class of entity checked by the rule.
	 */
	@Override
	public final Class<?> getEntityClass()
	{
		return getCheckedClass();
	}

	/**
	 * This class is also passed to the model search in preCheckCommponents, so it must be an
	 * Entity type.
	 */
	abstract protected Class<?> getCheckedClass();

	/**
	 * The key is the prefix, a semicolon, then the component ids in ascending order joined by
	 * colons, so the same components give the same key whatever order they arrive in. For prefix
	 * "X" and ids 7, 3, 12 the key is "X;3:7:12"; a single component with id 42 gives "X;42", and
	 * an empty collection gives "X;". A repeated id appears twice in the key.
	 */
	private Problem createProblem0(String problemKeyPrefix, Object comps, String name, String generatedcomment, IssueSeverity severity)
	{
		// key is the prefix followed by the sorted component ids
		StringBuilder keyBuffer = new StringBuilder(problemKeyPrefix);
		keyBuffer.append(";");
		if (comps instanceof Collection) {
			Collection<?> components = (Collection<?>) comps;
			int[] ids = new int[components.size()];
			int index = 0;
			for (Iterator<?> iter = components.iterator(); iter.hasNext();) {
				// Every element must be an Entity, or this cast throws ClassCastException.
				Entity component = (Entity) iter.next();
				ids[index++] = component.getId();
			}
			Arrays.sort(ids);
			for (int i = 0; i < ids.length; i++) {
				keyBuffer.append(ids[i]);
				if (i < ids.length - 1) {
					keyBuffer.append(':');
				}
			}
		} else {
			// Anything that is not a Collection, including the IComponent overload's argument,
			// must be an Entity. A null argument fails on getId.
			Entity component = (Entity) comps;
			keyBuffer.append(component.getId());
		}

		Problem problem = createProblem(keyBuffer.toString(), severity);
		// add components
		if (comps instanceof Collection) {
			Collection<?> components = (Collection<?>) comps;
			for (Iterator<?> iter = components.iterator(); iter.hasNext();) {
				Entity comp = (Entity) iter.next();
				problem.addEntity(comp);
			}
		} else {
			problem.addEntity((Entity) comps);
		}

		problem.setName(name);
		problem.setGeneratedComment(generatedcomment);

		return problem;
	}

	/**
	 * Create a {@link com.renlerex.sae.greenox.Problem}. This also generates
	 * an unique key for the problem from the prefix and the component ids.
	 *
	 * @param problemKeyPrefix
	 *            Prefix of unique problem key.
	 * @param components
	 *            Problem components as collection.
	 * @param name
	 *            Problem name displayed by Renlerex Modelchecker.
	 * @param generatedcomment
	 *            Automatically generated comment, that is the comment added
	 *            when rule produces this problem.
	 * @param severity
	 *            The severity of the problem.
	 * @return Created Problem instance.
	 * @see DefaultRule
	 * @see DefaultRule#createProblem(String,IComponent,String,String,IssueSeverity)
	 * @see Problem
	 */
	public Problem createProblem(String problemKeyPrefix, Collection<?> components, String name,
	                             String generatedcomment, IssueSeverity severity)
	{
		return createProblem0(problemKeyPrefix, components, name, generatedcomment, severity);
	}

	/**
	 * Create a {@link com.renlerex.sae.greenox.Problem}. This also generates
	 * an unique key for the problem from the prefix and the component id.
	 *
	 * @param problemKeyPrefix
	 *            Prefix of unique problem key.
	 * @param component
	 *            Problem component.
	 * @param name
	 *            Problem name displayed by Renlerex Modelchecker.
	 * @param generatedcomment
	 *            Automatically generated comment, that is the comment added
	 *            when rule produces this problem.
	 * @param severity
	 *            The severity of the problem.
	 * @return Created Problem instance.
	 * @see DefaultRule
	 * @see DefaultRule#createProblem(String,Collection,String,String,IssueSeverity)
	 * @see Problem
	 */
	public Problem createProblem(String problemKeyPrefix, IComponent component, String name,
	                             String generatedcomment, IssueSeverity severity)
	{
		return createProblem0(problemKeyPrefix, component, name, generatedcomment, severity);
	}
}
