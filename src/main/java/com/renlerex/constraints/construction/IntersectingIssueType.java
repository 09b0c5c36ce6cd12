/*
 * Collects the problems of one intersection class and type that share a single per-issue
 * intersection volume. Volumes are derived from the number of distinct issues held, and
 * isInMultipleStorey checks whether the issues' entities span more than one storey.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;

import java.util.HashSet;
import java.util.Iterator;

// Groups issues of one intersection type that share the same single intersection volume.
class IntersectingIssueType {

	/**
	 * Being a set, this holds each problem at most once, even after repeated adds.
	 */
	private final HashSet issues = new HashSet();

	final String key;

	private final double singleVolume;

	private final String typeString;

	private final GeometricIntersectionConstraint.IntersectionClass intersectionClass;

	IntersectingIssueType(Problem issue,
			GeometricIntersectionConstraint.IntersectionClass intersectionClass,
			String aKey, String typeString, double singleVolume) {
		this.intersectionClass = intersectionClass;
		this.key = aKey;
		this.typeString = typeString;
		this.singleVolume = singleVolume;
		issues.add(issue);
	}

	public GeometricIntersectionConstraint.IntersectionClass getIntersectionClass() {
		return intersectionClass;
	}

	void addIssue(Problem issue) {
		issues.add(issue);
	}

	double getTotalVolume() {
		// For example, a single volume of 0.5 with three distinct issues gives 1.5.
		return singleVolume * issues.size();
	}

	double getSingleVolume() {
		return singleVolume;
	}

	String getTypeString() {
		return typeString;
	}

	void addIssues(HashSet newIssues) {
		issues.addAll(newIssues);
	}

	HashSet getIssues() {
		return issues;
	}

	boolean isInMultipleStorey() {
		// Storeys accumulate across all issues, so two issues on different storeys are enough to
		// return true.
		HashSet stories = new HashSet();
		for (Iterator issueIterator = issues.iterator(); 
		issueIterator.hasNext();) {
			Problem issue = (Problem) issueIterator.next();
			for (Iterator entityIterator = issue.getAllInvolvedEntities()
					.iterator(); entityIterator.hasNext();) {
				Entity ent = (Entity) entityIterator.next();
				// Only SEntity instances are placed in a storey; other entities are skipped.
				if( ent instanceof SEntity ) {
					stories.add(ConstructionUtils.getStoreyObject((SEntity) ent));
				}
			}
			// The check runs after each issue, so the loop stops as soon as a second storey
			// appears.
			if (stories.size() > 1) {
				return true;
			}
		}
		return false;
	}
}
