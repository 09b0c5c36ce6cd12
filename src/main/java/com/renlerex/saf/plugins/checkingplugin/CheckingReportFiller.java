/*
 * Builds the XML report section for constraint checking. fill walks the checking plug-in's
 * constraint models and appends a ConstraintSet element for each model that is checked and for
 * which Reporting.hasMatchingChildren holds. reportConstraintModel recurses into nested models and
 * lets each constraint write its own element. It then sums each constraint's ResultStatistics into
 * a statistics element for the set. Constraints and sub-sets are merged into one array sorted by
 * index, so the report follows model order.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.util.reporting.SafElement;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Report filler for checked rules and rule sets.
 */
public class CheckingReportFiller extends ReportFiller {

	@SuppressWarnings("unchecked")
	public void fill(Element rootElement) throws IOException {

		// Fill rule sets
		List<ConstraintModel> csets = CheckingPlugin.getInstance().getModels();

		Iterator iter = csets.iterator();
		while (iter.hasNext()) {

			ConstraintModel cset = (ConstraintModel) iter.next();
			// Unchecked models, and models without matching children, produce no element at all.
			if (cset.isChecked() && Reporting.hasMatchingChildren(cset)) {
				reportConstraintModel(cset, rootElement);
			}
		}
	}

	/**
	 * Orders entities by ascending index value; for indices 3 and 1 it returns 2, so index 1 comes
	 * first.
	 */
	private final Comparator INDEX_COMPARATOR = new Comparator() {

		public int compare(Object o1, Object o2) {
			return ((Entity) o1).getIndex().getIntValue() - ((Entity) o2).getIndex().getIntValue();
		}
	};

	@SuppressWarnings("unchecked")
	private void reportConstraintModel(ConstraintModel model, Element parentElement)
		throws IOException {

		// Totals are summed only from this set's direct constraints; nested sets write their own
		// statistics element and add nothing here.
		int totalProcessed = 0;
		int totalPassed = 0;
		int totalRejected = 0;
		int totalAccepted = 0;
		// Numbers this set's direct constraints from 1 upward; each recursive call for a nested
		// set starts again at 1.
		int order = 1;
		Element constraintSetElement = new SafElement("ConstraintSet");
		parentElement.addContent(constraintSetElement);

		constraintSetElement.addContent(createDisplayInfo(
			model.getDesciptiveName(), model.getDesciptiveName()));

		// Ensure correct order for constraints and constraint sets in the report
		Entity[] constraints =
			model.findAll(Constraint.class, Utils.ACCEPT_ALL_FILTER, false);
		Entity[] constraintSets =
			model.findAll(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false);

		// Holds constraints first, then sub-sets; arraycopy stores them as
		// ConstraintResultInterface, so both entity kinds must implement that interface or an
		// ArrayStoreException is thrown.
		ConstraintResultInterface[] cResults =
			new ConstraintResultInterface[constraints.length
				 + constraintSets.length];
		System.arraycopy(constraints, 0, cResults, 0, constraints.length);
		if (constraintSets.length > 0) {
			System.arraycopy(constraintSets, 0, cResults, Math.max(0, constraints.length),
				constraintSets.length);
		}
		// Ensure correct index order
		Arrays.sort(cResults, INDEX_COMPARATOR);

		// After sorting, constraints at index 2 and 5 and a sub-set at index 3 come out as a
		// constraint, then a nested ConstraintSet, then a constraint.
		for (int i = 0; i < cResults.length; i++) {
			if (Reporting.hasMatchingChildren(cResults[i])) {
				if (cResults[i] instanceof ConstraintModel) {
					ConstraintModel currentModel = (ConstraintModel) cResults[i];
					reportConstraintModel(currentModel, constraintSetElement);
				} else if (cResults[i] instanceof Constraint) {
					Constraint constraint = (Constraint) cResults[i];

					Element constraintElement = constraint
						.createXMLReport(constraintSetElement, order++, this);
					Element statisticsNode =
						constraintElement.getChild("ResultStatistics");
					// A constraint report without a ResultStatistics child adds nothing to the
					// totals; when present, each stat child must hold an integer or parseInt
					// throws NumberFormatException.
					if (statisticsNode != null) {
						totalProcessed += Integer.parseInt(
							statisticsNode.getChildText("StatProcessed"));
						totalPassed +=
							Integer.parseInt(statisticsNode.getChildText("StatPassed"));
						totalRejected += Integer.parseInt(
							statisticsNode.getChildText("StatRejected"));
						totalAccepted += Integer.parseInt(
							statisticsNode.getChildText("StatAccepted"));
					}
				}
			}
		}
		// Appended after all children, so the set's statistics element is its last child.
		constraintSetElement
			.addContent(new SafElement("ResultStatistics").addContent(
				new SafElement("StatProcessed").addContent(Integer.toString(totalProcessed)))
				.addContent(
					new SafElement("StatPassed").addContent(Integer.toString(totalPassed)))
				.addContent(
					new SafElement("StatRejected").addContent(Integer.toString(totalRejected)))
				.addContent(
					new SafElement("StatAccepted").addContent(Integer.toString(totalAccepted))));
	}

	/**
	 * Returns a new array sorted with the inherited COMPARATOR; the collection passed in is not
	 * reordered.
	 */
	public Object[] sortCollection(Collection collection) {

		Object[] sorted = collection.toArray();
		Arrays.sort(sorted, COMPARATOR);
		return sorted;
	}
}
