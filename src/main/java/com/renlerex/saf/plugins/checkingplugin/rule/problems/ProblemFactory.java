/*
 * Builds "missing classification" problems for a Constraint and files each under the constraint's
 * inadequate-information category. Both public overloads end in
 * createMissingClassificationProblemWithName: one passes the parameter's classification name, the
 * other first localizes a classification key. That method builds the localized problem name and
 * comment, creates the problem, adds it to the category and attaches every SModel of the
 * constraint's target model. All texts come from the CheckingPlugin resource strings.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.problems;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.classificationplugin.Classification;

/**
 * Helper class for creating Problems and Problem categories
 */
public final class ProblemFactory
{

	public static void createMissingClassificationProblem(Constraint constraint, ClassificationParameter cp)
	{
		createMissingClassificationProblemWithName(constraint, cp.getClassificationName());
	}

	/**
	 * The key is turned into a display name through Classification, so the problem id and texts
	 * use the localized name, not the raw key.
	 */
	public static void createMissingClassificationProblem(Constraint constraint, String classificationKey)
	{
		String classificationName = Classification.getLocalizedName(classificationKey);
		createMissingClassificationProblemWithName(constraint, classificationName);
	}

	/**
	 * Uses the same resource key and argument layout as the comment set on problems in
	 * createMissingClassificationProblemWithName.
	 */
	public static String getClassificationMissingComment(String classificationKey)
	{
		return CheckingPlugin.getInstance().getString("ProblemFactory.MissingClassification.ProblemComment",
				new Object[] { classificationKey });
	}

	/**
	 * The category is looked up under a fixed id, and its localized name is set again on every
	 * call.
	 */
	public static ProblemCategory getInadequateInformationCategory(Constraint constraint)
	{
		CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();
		String inadequateInformationName = checkingPlugin
				.getString("ProblemFactory.InadequateInformation.CategoryName");
		String inadequateInformation = "InadequateInformation"; //$NON-NLS-N$
		ProblemCategory inadequateInformationCategory = constraint.getCategory(inadequateInformation);
		inadequateInformationCategory.setName(inadequateInformationName);
		return inadequateInformationCategory;
	}

	/**
	 * The problem id is the prefix, a dot and the display name. For example, "Fire rating" gives
	 * "InadequateInformationMissingClassification.Fire rating". Two names that differ give two
	 * different ids.
	 */
	public static void createMissingClassificationProblemWithName(Constraint constraint, String classificationName)
	{
		CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();
		String problemName = checkingPlugin.getString("ProblemFactory.MissingClassification.ProblemName",
				new Object[] { classificationName });
		String comment = checkingPlugin.getString("ProblemFactory.MissingClassification.ProblemComment",
				new Object[] { classificationName });
		ProblemCategory category = getInadequateInformationCategory(constraint);
		String problemPrefix = "InadequateInformationMissingClassification"; //$NON-NLS-N$
		Problem prob = constraint.createProblem(problemPrefix + "." + classificationName, IssueSeverity.NORMAL);
		prob.setName(problemName);
		prob.setGeneratedComment(comment);
		category.addIssue(prob);

		// Show the problem in the model listing by adding the relevant entities
		// (models)
		SModel[] models = constraint.getTargetModel().findAll(SModel.class);
		// Attaching the models makes the problem show under each model in the listing. If the
		// target model has no SModel, the problem has no entities.
		for(int j = 0; j < models.length; j++)
		{
			prob.addEntity(models[j]);
		}
	}

}
