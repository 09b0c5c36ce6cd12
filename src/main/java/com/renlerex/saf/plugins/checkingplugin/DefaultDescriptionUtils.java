/*
 * Builds a plain-text description from a rule and a group of problem states, one item per line,
 * with each part switched on or off by a CheckingPlugin setting. The rule's name and HTML
 * explanation come first, then the categories of all states joined by slashes, then each problem's
 * name and generated comment. Categories are gathered by walking each problem's category
 * references toward the root, so the outermost category is written first.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.util.HTMLParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

/**
 * Builds a default description from the rule, the categories and the issues,
 * including the parts enabled in the plugin settings.
 */
public class DefaultDescriptionUtils
{

    /**
     * The rule may be null, which drops the rule lines, but psis must not be null because it is
     * iterated twice. Empty psis with all settings off give an empty string.
     */
    public static String getDefaultProblemDescription(Constraint rule,
                                                      Collection<ProblemStateInterface> psis)
    {
        StringBuffer desc = new StringBuffer();
        CheckingPlugin plugin = CheckingPlugin.getInstance();

        if (rule != null && plugin.isShowRuleNameInComment()) {
            String name = rule.getName();
            if (name != null) {
                desc.append(name);
                desc.append('\n');
            }
        }

        if (rule != null && plugin.isShowRuleDescInComment()) {
            String description = rule.getExplanation();
            if (description != null) {
                // The explanation is stored as HTML and is reduced to its text by HTMLParser
                // before it is appended.
                desc.append(extractPlainTextFromHTML(description));
                desc.append('\n');
            }
        }

        // Categories
        ArrayList<ProblemCategory> categories = new ArrayList<ProblemCategory>();  
        // Categories are collected before the setting is checked, into one list for all states, so
        // a category shared by several problems is written once.
        for (ProblemStateInterface psi : psis) {
            getCategories(psi, categories);
        }

        if (!categories.isEmpty() && plugin.isShowCatagoryInComment()) {
            Iterator<ProblemCategory> iter = categories.iterator();
            // A category whose display name is null adds nothing to the line.
            while (iter.hasNext()) {
                final String displayName = iter.next().getDisplayName();
                if (displayName != null) {
                    desc.append(displayName);
                    if (iter.hasNext()) {
                        desc.append('/');
                    }
                }
            }
            desc.append('\n');
        }
        
        // States that are neither a Problem nor a ComponentProblemState, such as a bare
        // ProblemCategory, yield no problem and so add no issue lines.
        for (ProblemStateInterface psi : psis) {
            Problem problem = getProblem(psi);
            if (problem != null && plugin.isShowIssueNameInComment()) {
                String name = problem.getName();
                if (name != null) {
                    desc.append(name);
                    desc.append('\n');
                }
            }
            
            if (problem != null && plugin.isShowIssueDescInComment()) {
                String generatedComment = problem.getGeneratedComment();
                if (generatedComment != null) {
                    desc.append(generatedComment);
                    desc.append('\n');
                }
            }
        }
        return desc.toString();
    }

    
    private static Problem getProblem(ProblemStateInterface psi) {
        if (psi instanceof Problem) {
            return (Problem) psi;
        } else if (psi instanceof ComponentProblemState) {
            return ((ComponentProblemState) psi).getProblem();
        }
        return null;
    }
    
    
    private static void getCategories(ProblemStateInterface psi,
                                      ArrayList<ProblemCategory> categories) 
    {
        if (psi instanceof Problem) {
            getCategoriesDepthFirst((Problem) psi, categories);
        }
        else if (psi instanceof ProblemCategory) {
            getCategoriesDepthFirst((ProblemCategory) psi, categories);
        }
        else if (psi instanceof ComponentProblemState) {
            ComponentProblemState cps = (ComponentProblemState) psi;
            getCategoriesDepthFirst(cps.getProblem(), categories);
        }
    }
    
    
    /**
     * Recurses into the first referenced category before adding the item itself, so ancestors land
     * in the list first: if problem P refers to category B and B refers to A, the list becomes A,
     * B and the text reads A/B. Only the first entry of the sorted related set is followed, a
     * Problem itself is never added, and contains keeps repeated categories out.
     */
    private static void getCategoriesDepthFirst(Item item, ArrayList<ProblemCategory> result) {
        if (item != null) {
            SortedSet<ProblemCategory> related = 
                    item.getRelated(Refers.class, false, ProblemCategory.class, 1);
            if (!related.isEmpty()) {
                getCategoriesDepthFirst(related.first(), result);
            }
            if (item instanceof ProblemCategory) {
                if (!result.contains(item)) {
                    result.add((ProblemCategory) item);
                }
            }
        }
    }
    
    
    private static final String extractPlainTextFromHTML(String text) {
        HTMLParser parser = new HTMLParser(text);
        return parser.getText();
    }
}
