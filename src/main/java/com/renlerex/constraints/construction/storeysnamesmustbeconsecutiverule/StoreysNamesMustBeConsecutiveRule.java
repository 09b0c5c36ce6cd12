/*
 * Checks that the storeys directly contained by each building are numbered 1, 2, 3 and so on.
 * check collects the storeys, sorts them with the storey comparator, parses each name as an
 * integer and compares it with the last storey whose name parsed. Depending on the case, it
 * reports a first number above 1, a number below 1, a number that does not rise, a gap, or a
 * non-numeric or empty name. Each create method builds a problem keyed by kind and storey id,
 * attaches the storeys involved and files the problem under that kind's category.
 */
package com.renlerex.constraints.construction.storeysnamesmustbeconsecutiverule;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;

import java.util.Arrays;
import java.util.SortedSet;

public class StoreysNamesMustBeConsecutiveRule
    extends RuleLogic
    implements EntityFilterInterface
{
    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    public void initialize()
    {
    }

    /** {@inheritDoc} */
    @Override
    public Class< ? extends Entity> getCheckedClass()
    {
        return SBuilding.class;
    }

    /** {@inheritDoc} */
    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // The rule acts as its own filter, and accept lets every building through.
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public boolean accept(Entity entity)
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void preCheck()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void check(Entity entity)
    {
        SBuilding building = (SBuilding)entity;
    
        // Only storeys related to the building through SContains are collected; storeys elsewhere
        // in the model are never examined for this building.
        SortedSet< SBuildingStorey> storeySet = 
            building.getRelated(SContains.class, true, SBuildingStorey.class, 1);
        
        SBuildingStorey[] storeys = storeySet.toArray(new SBuildingStorey[storeySet.size()]);
        // The comparator order, not the order of the names, decides which storey counts as
        // previous, so a misnumbered storey shows up as an order or gap problem.
        Arrays.sort(storeys, SBuildingStorey.STOREY_COMPARATOR);
    
        // Sentinel meaning "no previous number yet"
        int previousNumber = -2147483647;
        SBuildingStorey previousStorey = null;
        for (SBuildingStorey storey : storeys)
        {
            String name = storey.name.getStringValue();
            try
            {
                // parseInt throws for null, empty, signed-only, decimal or out-of-range text; the
                // catch below turns all of these into a name problem.
                int number = Integer.parseInt(name);
                
                // This is the first storey whose name parsed. For names "3","4", storey 3 gets the
                // first-floor problem and 4 then passes as consecutive. A first name of "0" gets
                // the too-small problem with no previous storey.
                if (previousStorey == null)
                {
                    if ((number != 1) && (number > 1))
                    {
                        createFirstFloorShoudBeOneProblem(storey);
                    }
                    else if (number < 1)
                    {
                        createTooSmallNumberProblem(storey, null);
                    }
                }
                else if (number < 1)
                {
                    createTooSmallNumberProblem(storey, previousStorey);
                }
                else if (previousNumber > -2147483647 && number <= previousNumber)
                {
                    createStoreysInWrongOrderProblem(storey, previousStorey);
                }
                else if (previousNumber != -2147483647 && number != previousNumber + 1)
                {
                    createStoreyNumbersNotConsecutiveProblem(storey, previousStorey);
                }
                
                // Updated even when a problem was raised, so each storey is judged against its
                // immediate numbered predecessor: 1, 3, 4 flags only storey 3.
                previousNumber = number;
                previousStorey = storey;
            }
            catch(NumberFormatException ex)
            {
                // The previous values stay untouched, so an unparsable storey is skipped in the
                // sequence: 1, "A", 2 gives only this problem.
                createNonNumericStoreyNameProblem(storey);
            }
        }
    }
        
    private void createFirstFloorShoudBeOneProblem(SBuildingStorey storey)
    {
        // Prefixing the storey id gives one problem of this kind per storey; the name and
        // description are looked up by resource key with the storey's display name and raw name as
        // arguments.
        Problem problem = 
            createProblem(
                "FIRSTFLOORSHOULDBEONE" + storey.getId(),
                IssueSeverity.NORMAL,
                getString(
                    "FirstFloorShoudBeOne.ProbName",
                    new Object[] {storey.getDisplayName()}
                ),
                getString(
                    "FirstFloorShoudBeOne.ProbDesc",
                    new Object[] {
                        storey.name.getStringValue()
                }));
        problem.addEntity(storey);
        // Files the problem under the first-floor category, whose name is also read from the
        // resources.
        getCategory("FIRSTFLOORSHOULDBEONE", getString("FirstFloorShoudBeOne.CatName"), problem);
    }

    private void createStoreyNumbersNotConsecutiveProblem(SBuildingStorey storey, SBuildingStorey previousStorey)
    {
        Problem problem = 
            createProblem(
                "STOREYNUMBERSNOTCONSECUTIVE" + storey.getId(),
                IssueSeverity.NORMAL,
                getString(
                    "StoreyNumbersNotConsecutive.ProbName",
                    new Object[] {storey.getDisplayName()}
                ),
                getString(
                    "StoreyNumbersNotConsecutive.ProbDesc",
                    new Object[] {storey.getDisplayName(),
                        storey.name.getStringValue(),
                        previousStorey.name.getStringValue()
                }));
        problem.addEntity(storey);
        // Both storeys are attached so the report shows the pair whose numbers break the sequence.
        problem.addEntity(previousStorey);
        getCategory("STOREYNUMBERSNOTCONSECUTIVE", getString("StoreyNumbersNotConsecutive.CatName"), problem);
    }
    
    private void createStoreysInWrongOrderProblem(SBuildingStorey storey, SBuildingStorey previousStorey)
    {            
        Problem problem = 
            createProblem(
                "STOREYSINWRONGORDER" + storey.getId(),
                IssueSeverity.NORMAL,
                getString(
                    "StoreysInWrongOrder.ProbName",
                    new Object[] {storey.getDisplayName()}
                ),
                getString(
                    "StoreysInWrongOrder.ProbDesc",
                    new Object[] {storey.getDisplayName(),
                        storey.name.getStringValue(),
                        previousStorey.name.getStringValue()
                }));
        problem.addEntity(storey);
        problem.addEntity(previousStorey);
        getCategory("STOREYSINWRONGORDER", getString("StoreysInWrongOrder.CatName"), problem);
    }
    
    private void createTooSmallNumberProblem(SBuildingStorey storey, SBuildingStorey previousStorey)
    {
        Problem problem = 
            createProblem(
                "TOOSMALLNUMBER" + storey.getId(),
                IssueSeverity.NORMAL,
                getString(
                    "TooSmallNumber.ProbName",
                    new Object[] {storey.getDisplayName()}
                ),
                getString(
                    "TooSmallNumber.ProbDesc",
                    new Object[] {
                        storey.name.getStringValue()
                 }));
        problem.addEntity(storey);
        // previousStorey is null when the first numbered storey is already below 1, so only that
        // storey is attached.
        if (previousStorey != null)
        {
            problem.addEntity(previousStorey);
        }
        getCategory("TOOSMALLNUMBER", getString("TooSmallNumber.CatName"), problem);        
    }
    
    private void createNonNumericStoreyNameProblem(SBuildingStorey storey)
    {
        String name = storey.name.getStringValue();
        // A null or empty name is reported as undefined, using the display name in its
        // description. Any other text that failed to parse, such as " 2" or "1.5", is reported as
        // non-numeric with the raw name.
        boolean isName = name != null && name.length() > 0;
        
        Problem problem; 
        if (isName)
        {
            problem = 
                createProblem(
                    "NONNUMERIC" + storey.getId(),
                    IssueSeverity.NORMAL,
                    getString(
                        "NonNumeric.ProbName",
                         new Object[] {storey.getDisplayName()}
                    ),
                    getString(
                        "NonNumeric.ProbDesc",
                        new Object[] {
                            name
                         }));
            getCategory("NONNUMERIC", getString("NonNumeric.CatName"), problem);
        }
        else
        {
            problem = 
                createProblem(
                    "UNDEFINED" + storey.getId(),
                    IssueSeverity.NORMAL,
                    getString(
                        "Undefined.ProbName",
                         new Object[] {storey.getDisplayName()}
                    ),
                    getString(
                        "Undefined.ProbDesc",
                        new Object[] {
                            storey.getDisplayName()
                         }));
            getCategory("UNDEFINED", getString("Undefined.CatName"), problem);
        }
        // The storey is attached in both branches, after the category was filed.
        problem.addEntity(storey);
    }

    /** {@inheritDoc} */
    @Override
    public void postCheck()
    {
    }

    /**
     * {@inheritDoc}
     * @return Possible evaluation state.
     */
    @Override
    public EvaluationPossibleState isEvaluationPossible()
    {
        // Checking is possible only when a find for the storey class on the target model returns
        // non-null; otherwise the IrrelevantCommentNoStoreys text is given.
        return new EvaluationPossibleState(
                getTargetModel().find(SBuildingStorey.class) != null, 
                getString("IrrelevantCommentNoStoreys"));
    }    
}
