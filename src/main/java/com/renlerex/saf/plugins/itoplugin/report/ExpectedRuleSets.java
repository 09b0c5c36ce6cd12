/*
 * Classifies a rule-set file, looked up by its file name among the models the checking plugin
 * holds, into one status that carries a severity, a localized description and the model's check
 * result. getStatus locates the model with findRuleSet and then takes the first case that matches,
 * in a fixed priority order. It counts matching problems through getIssueCount or names the first
 * blocked rule. The resulting status object chooses its own icon and decides whether the user
 * should be warned.
 */
package com.renlerex.saf.plugins.itoplugin.report;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;

import java.io.File;
import java.util.Enumeration;

import javax.swing.Icon;

public final class ExpectedRuleSets
{
	/**
	 * Each key is appended to "ExpectedRuleSets." to look up localized text. The message arguments
	 * are the file name and then a problem count, a blocked rule's display name or null.
	 */
	private static final String RULE_SET_HAS_DEPENDENCIES = "RuleSetHasDependencies";
	private static final String RULE_SET_HAS_MINOR_ISSUES = "RuleSetHasMinorIssues";
	private static final String RULE_SET_HAS_NORMAL_ISSUES = "RuleSetHasNormalIssues";
	private static final String RULE_SET_HAS_MAJOR_ISSUES = "RuleSetHasMajorIssues";
	private static final String RULE_SET_HAS_REJECTED_ISSUES = "RuleSetHasRejectedIssues";
	private static final String RULE_SET_NOT_CHECKED = "RuleSetNotChecked";
	private static final String RULE_SET_NOT_LOADED = "RuleSetNotLoaded";

	public static final class ExpectedRuleSetStatus
	{
		private final IssueSeverity severity;
		private final String description;
		private final ConstraintResultsEnumeration result;

		private ExpectedRuleSetStatus( IssueSeverity severity,
			ConstraintResultsEnumeration result,
			String key,
			Object[] args )
		{
			this.severity = severity;
			this.result = result;
			// The description is resolved once, here, so any later change to args does not alter
			// it.
			this.description = ItoPlugin.getInstance().getString( "ExpectedRuleSets." + key, args );
		}

		@Override
		public String toString()
		{
			return description;
		}

		public String getDescription()
		{
			return description;
		}

		public IssueSeverity getSeverity()
		{
			return this.severity;
		}

		public Icon getIcon()
		{
			// Not-loaded and not-checked statuses have a null result and fall through to the
			// severity icon.
			if( result == ConstraintResultsEnumeration.BLOCKED || result == ConstraintResultsEnumeration.REJECTED ) {
				return result.getIcon();
			}
			return severity.getIcon();
		}

		public boolean shouldWarnUser()
		{
			// Among the statuses getStatus builds, the only MINOR one carries an ISSUES result, so
			// it is the only one for which this returns false.
			return ( severity != IssueSeverity.MINOR // minor issues are disregarded
				|| result == ConstraintResultsEnumeration.BLOCKED || result == ConstraintResultsEnumeration.REJECTED ); // with exceptions
		}
	}

	/**
	 * Compares only the simple name of each model's file, without its directory, and returns the
	 * first match. Models without a file are skipped, and null means that no model matched.
	 */
	public static ConstraintModel findRuleSet( String fileName )
	{
		for( ConstraintModel cm : CheckingPlugin.getInstance().getModels() ) {
			File file = CheckingPlugin.getInstance().getFile( cm );
			if( file != null && fileName.equals( file.getName() ) ) {
				return cm;
			}
		}
		return null;
	}

	/**
	 * Counts problems of checked constraints only. A null severity or decision matches any value;
	 * for example, (null, REJECTED) counts rejected problems of every severity.
	 */
	private static int getIssueCount( ConstraintModel ruleSet,
		IssueSeverity severity,
		DecisionState decision )
	{
		int count = 0;
		Enumeration<Constraint> enu = ruleSet.getEntities( Constraint.class );
		while( enu.hasMoreElements() ) {
			Constraint rule = enu.nextElement();
			if( !rule.isChecked() ) {
				continue;
			}
			for( Problem prob : rule.getProblems() ) {
				if( ( severity == null || severity == prob.getSeverity() )
					&& ( decision == null || decision == prob.getDecisionState() ) ) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The cases are tried in priority order: not loaded, not checked, rejected problems, then
	 * undecided MAJOR, NORMAL and MINOR problems, then a blocked rule.
	 */
	public static ExpectedRuleSetStatus getStatus( String fileName )
	{
		ConstraintModel ruleSet = findRuleSet( fileName );
		ExpectedRuleSetStatus status = null;
		// consider returning object for not lodead rule sets
		Object[] args = { fileName, null };
		if( ruleSet == null ) {
			status =
				new ExpectedRuleSetStatus( IssueSeverity.MAJOR, null, RULE_SET_NOT_LOADED, args );
		} else {
			ConstraintResultsEnumeration result = ruleSet.getResult();
			if( result == null ) {
				status = new ExpectedRuleSetStatus( IssueSeverity.MAJOR, result, RULE_SET_NOT_CHECKED, args );
			} else if( result == ConstraintResultsEnumeration.ISSUES ) {
				// Rejected is tested first, so a set that has both rejected and undecided major
				// problems reports only the rejected count.
				if( ruleSet.hasState( null, DecisionState.REJECTED ) ) { // if has rejected
					args[1] = getIssueCount( ruleSet, null, DecisionState.REJECTED );
					status = new ExpectedRuleSetStatus( IssueSeverity.MAJOR,
						result,
						RULE_SET_HAS_REJECTED_ISSUES,
						args );
				} else if( ruleSet.hasState( IssueSeverity.MAJOR, DecisionState.UNDEFINED ) ) { // if has undefined
					args[1] = getIssueCount( ruleSet, IssueSeverity.MAJOR, DecisionState.UNDEFINED );
					status = new ExpectedRuleSetStatus( IssueSeverity.MAJOR,
						result,
						RULE_SET_HAS_MAJOR_ISSUES,
						args );
				} else if( ruleSet.hasState( IssueSeverity.NORMAL, DecisionState.UNDEFINED ) ) { // if has undefined
					args[1] = getIssueCount( ruleSet, IssueSeverity.NORMAL, DecisionState.UNDEFINED );
					status = new ExpectedRuleSetStatus( IssueSeverity.NORMAL,
						result,
						RULE_SET_HAS_NORMAL_ISSUES,
						args );
				} else if( ruleSet.hasState( IssueSeverity.MINOR, DecisionState.UNDEFINED ) ) { // if has undefined
					// If none of these four checks holds, status stays null and the caller adds no
					// warning for this set.
					args[1] = getIssueCount( ruleSet, IssueSeverity.MINOR, DecisionState.UNDEFINED );
					status = new ExpectedRuleSetStatus( IssueSeverity.MINOR,
						result,
						RULE_SET_HAS_MINOR_ISSUES,
						args );
				}
			} else if( result == ConstraintResultsEnumeration.BLOCKED ) {
				// Only the first blocked constraint in enumeration order is named. If none is
				// found, status stays null.
				Constraint blockedRule = null;
				Enumeration<Constraint> enu = ruleSet.getEntities( Constraint.class );
				while( enu.hasMoreElements() ) {
					Constraint c = enu.nextElement();
					if( c.getResult() == ConstraintResultsEnumeration.BLOCKED ) {
						blockedRule = c;
						break;
					}
				}
				if( blockedRule != null ) {
					args[1] = blockedRule.getDisplayName();
					status = new ExpectedRuleSetStatus( IssueSeverity.MAJOR,
						result,
						RULE_SET_HAS_DEPENDENCIES,
						args );
				}
			}
		}

		// Null is also returned for any result other than null, ISSUES or BLOCKED.
		return status;
	}
}
