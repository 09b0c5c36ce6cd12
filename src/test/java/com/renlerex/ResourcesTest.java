/*
 * JUnit checks that resources the application looks up by name can be found and read. RULE_BUNDLES
 * feeds the first two tests: the first turns each entry into a rule class for
 * Constraint.getResourceBundle, and the second instantiates the same classes, capturing
 * System.err, to inspect parameter texts. Entries in MADE_ONLY_WITH_SESSION are skipped only in
 * the second test. The third test parses the default layout XML with JDOM and hands each layout
 * element to ViewLayout. A new rule therefore needs its bundle name added to RULE_BUNDLES, and
 * also to MADE_ONLY_WITH_SESSION if making it reads Session.
 */
package com.renlerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleSerializedState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Every bundle the code loads by name (plug-ins, rules through Constraint.getResourceBundle,
 * accessors) exists, every rule parameter reads its texts, and the default window layout reads
 * through the layout reader.
 */
public class ResourcesTest
{
    /**
     * Each entry is a bundle name below com.renlerex, and removing ".res." gives the rule class.
     * For example, constraints.construction.res.WallValidation maps to class
     * constraints.construction.WallValidation. replace() removes every occurrence, so an entry
     * must contain ".res." only where the class name follows.
     */
    private static final String[] RULE_BUNDLES = {
        "constraints.construction.allowedbeamintersectionsrule.res.AllowedBeamIntersectionsRule",
        "constraints.construction.componentinsidecomponentrule.res.ComponentInsideComponentRule",
        "constraints.construction.freeareainfrontofcomponentsrule.res.FreeAreaInFrontOfComponentsRule",
        "constraints.construction.horizontalcomponentsguarded.res.HorizontalComponentsGuardedRule",
        "constraints.construction.manualcheckingrule.res.ManualCheckingRule",
        "constraints.construction.propertyruletemplatewithfilters.res.PropertyRuleTemplateWithFilters",
        "constraints.construction.relativenumberrule.res.RelativeNumberRule",
        "constraints.construction.res.AllowedProfilesRule",
        "constraints.construction.res.ArchitectureStructureCoverage",
        "constraints.construction.res.BuildingMustHaveInstancesOfClassConstraint",
        "constraints.construction.res.BuildingStoreyConstraint",
        "constraints.construction.res.ComponentDistanceRule",
        "constraints.construction.res.ComponentMustMeetSlabConstraint",
        "constraints.construction.res.ComponentsMustBeRelatedToSpace",
        "constraints.construction.res.ConstructionTypesFromAgreedListConstraint",
        "constraints.construction.res.DistancesBetweenSpacesConstraint",
        "constraints.construction.res.ElementHoleValidationRule",
        "constraints.construction.res.EscapeRouteConstraint",
        "constraints.construction.res.ExternalWallValidation",
        "constraints.construction.res.FireCompartmentAreaConstraint",
        "constraints.construction.res.FloorDistanceRule",
        "constraints.construction.res.GeneralInterferenceConstraint",
        "constraints.construction.res.GeometricIntersectionConstraint",
        "constraints.construction.res.LayerOfComponentFromAgreedListConstraint",
        "constraints.construction.res.ModelComparisonRule",
        "constraints.construction.res.NumberOfComponentsInSpace",
        "constraints.construction.res.NumberOfSpacesWithRequiredTypeAndSizeConstraint",
        "constraints.construction.res.RequiredPropertySets",
        "constraints.construction.res.ShelfRunningMetreRule",
        "constraints.construction.res.SpaceAreaConstraint",
        "constraints.construction.res.SpaceAreasOnEachBuildingStoreyConstraint",
        "constraints.construction.res.SpaceCountsOnEachBuildingStoreyConstraint",
        "constraints.construction.res.SpaceGroupContainmentConstraint",
        "constraints.construction.res.SpaceValidationCheck",
        "constraints.construction.res.StructureArchitectureConformity",
        "constraints.construction.res.WallDistanceRule", "constraints.construction.res.WallValidation",
        "constraints.construction.storeysnamesmustbeconsecutiverule.res.StoreysNamesMustBeConsecutiveRule"
    };

    /**
     * Rules not made here: making them builds a table setting panel, and its table reads Session,
     * whose licence check may end the JVM.
     */
    private static final List<String> MADE_ONLY_WITH_SESSION = Arrays.asList(
        "constraints.construction.allowedbeamintersectionsrule.AllowedBeamIntersectionsRule",
        "constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule",
        "constraints.construction.manualcheckingrule.ManualCheckingRule",
        "constraints.construction.propertyruletemplatewithfilters.PropertyRuleTemplateWithFilters",
        "constraints.construction.RequiredPropertySets", "constraints.construction.ShelfRunningMetreRule");

    /**
     * These bundles are only checked for existence, loaded directly under the com.renlerex prefix.
     * No class is derived from them.
     */
    private static final String[] OTHER_BUNDLES = {
        "constraints.construction.res.ConstraintUtils", "constraints.construction.res.DataSourceRequirements",
        "modelchecker.SMCRes", "modelchecker.core.resources.License",
        "modelchecker.core.resources.ModelChecker",
        "modelchecker.plugins.archicadplugin.res.SMCArchiCadPlugin",
        "modelchecker.plugins.fileplugin.res.FilePlugin",
        "modelchecker.plugins.modelchecking.res.ModelChecking",
        "modelchecker.plugins.modelhandling.res.ModelHandling", "sae.cad.Cad3DResources",
        "sae.geometry.profile.res.Profile",
        "sae.renlerex.construction.buildingservices.res.buildingservices",
        "sae.renlerex.construction.res.construction", "sae.renlerex.res.RenlerexRes", "sae.res.SAE",
        "sae.smp.res.OfflineLicenseFrame", "sae.smp.res.SMVRegisterDialog", "sae.ui.res.Messages",
        "saf.core.res.Core", "saf.core.res.smccolors", "saf.plugins.about.res.About",
        "saf.plugins.accessibilityplugin.res.AccessibilityPlugin",
        "saf.plugins.analyticsplugin.res.AnalyticsPlugin", "saf.plugins.batchplugin.res.BatchPlugin",
        "saf.plugins.checkingplugin.res.CheckingPlugin",
        "saf.plugins.classificationplugin.res.ClassificationPlugin",
        "saf.plugins.compartmentationplugin.res.CompartmentationPlugin",
        "saf.plugins.componentviewerplugin.res.ComponentViewer",
        "saf.plugins.csetfactoryplugin.res.ModelFactory", "saf.plugins.dwgplugin.res.DwgPlugin",
        "saf.plugins.externaldataplugin.res.ExternalDataPlugin",
        "saf.plugins.filteringplugin.res.FilteringPlugin", "saf.plugins.hyperlinkplugin.res.HyperlinkPlugin",
        "saf.plugins.ifcplugin.res.IfcPlugin", "saf.plugins.itoplugin.res.ItoPlugin",
        "saf.plugins.java3dplugin.res.Java3dPlugin", "saf.plugins.layoutplugin.res.LayoutPlugin",
        "saf.plugins.layoutsettingsplugin.res.LayoutSettingPlugin",
        "saf.plugins.modelhandling.res.BuildingIndustryDomains",
        "saf.plugins.modelhandling.res.ModelHandlingPlugin", "saf.plugins.pdfplugin.res.PdfPlugin",
        "saf.plugins.presentationplugin.res.PresentationPlugin",
        "saf.plugins.reportsettingplugin.res.ReportSettingPlugin", "saf.plugins.roleplugin.res.RolePlugin",
        "saf.plugins.routeplugin.res.RoutePlugin", "saf.plugins.selectionplugin.res.SelectionPlugin",
        "saf.plugins.spacegroupingplugin.res.SpaceGroupingPlugin",
        "saf.plugins.unitsettingplugin.res.UnitSettingPlugin",
        "saf.plugins.userdefinedrelationsplugin.res.UserDefinedRelationsPlugin", "sai.pmi.res.PMI"
    };

    /**
     * No locale is passed, so each bundle is resolved for the JVM default locale, with fallback to
     * the base bundle.
     */
    @Test
    public void everyBundleTheCodeLoadsExists() throws Exception
    {
        // An absent bundle makes getBundle throw MissingResourceException, which errors the test.
        // The assertion itself can fail only on null.
        for (String name : OTHER_BUNDLES)
            assertNotNull(name, ResourceBundle.getBundle("com.renlerex." + name));
        // Class.forName is called with initialize set to false, so the rule class is loaded
        // without running its static initializers. Only the class object is needed for the bundle
        // lookup.
        for (String name : RULE_BUNDLES) {
            // The rule's own accessor derives "<package>.res.<Rule>" from the rule class.
            Class<?> ruleClass = Class.forName("com.renlerex." + name.replace(".res.", "."), false,
                getClass().getClassLoader());
            ResourceBundle rule = Constraint.getResourceBundle(ruleClass);
            assertNotNull(name, rule);
            // ResourceBundle.getString throws MissingResourceException for an absent key, so these
            // lines require both keys to exist as well as to be non-empty.
            assertFalse(name, rule.getString("DEFAULT_NAME").isEmpty());
            assertFalse(name, rule.getString("DEFAULT_DESCRIPTION").isEmpty());
        }
        // The expected value is the English text, so this check expects the default locale to
        // resolve CANCEL to "Cancel".
        assertEquals("Cancel", SaeRes.getString("CANCEL"));
    }

    /**
     * Every parameter of every rule reads its name, and every column of a table parameter its column
     * name (a missing key reads as the key itself). A DEFAULT_VALUE that does not parse throws or
     * prints its stack trace while the rule is made, and fails the test here.
     */
    @Test
    public void everyRuleParameterHasItsTexts() throws Exception
    {
        // Problems are collected instead of being asserted one at a time, so a single run reports
        // every rule with a missing text.
        List<String> missing = new ArrayList<String>();
        // The real stderr is kept so it can be restored after each rule is made, even when the
        // constructor throws.
        PrintStream err = System.err;
        for (String name : RULE_BUNDLES) {
            String className = name.replace(".res.", ".");
            // These rules are skipped only here, by class name. The first test still checks their
            // DEFAULT_NAME and DEFAULT_DESCRIPTION through their bundles.
            if (MADE_ONLY_WITH_SESSION.contains(className))
                continue;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // Output is redirected only around the constructor call, with autoflush on, so
            // anything printed while the rule is made, such as a stack trace, lands in printed.
            System.setErr(new PrintStream(printed, true));
            Object made;
            try {
                // This needs an accessible no-argument constructor. An exception thrown here fails
                // the test at once, after the finally block restores stderr.
                made = Class.forName("com.renlerex." + className).getDeclaredConstructor().newInstance();
            } finally {
                System.setErr(err);
            }
            // Only the first line of what was printed is reported, split on any line-break
            // sequence (\R).
            if (printed.size() > 0)
                missing.add(name + " prints while it is made: " + printed.toString().split("\\R")[0]);
            // A rule written as RuleLogic is wrapped in a RuleSerializedState so it can be read as
            // a Constraint. Anything else must itself be a Constraint, or the cast throws
            // ClassCastException.
            Constraint rule = made instanceof RuleLogic ? new RuleSerializedState((RuleLogic) made) : (Constraint) made;
            for (ConstraintParameter parameter : rule.getControlParameters()) {
                // For example, a parameter with name id WIDTH whose getName returns "WIDTH.NAME"
                // is reported as missing that entry.
                String key = parameter.getNameID() + ".NAME";
                if (key.equals(parameter.getName()))
                    missing.add(name + ": " + key);
                // Only a TableParameter has columns. For any other parameter, columns stays null
                // and the loop condition skips the column check.
                String[] columns = parameter instanceof TableParameter ? ((TableParameter) parameter).getColumnIDs() : null;
                for (int i = 0; columns != null && i < columns.length; i++) {
                    // The column key has the form <nameID>.<columnID>.<COLUMN_NAME_KEY>. Both
                    // getColumnIDs and getColumnNames are read at index i, so they are expected to
                    // list columns in the same order.
                    key = parameter.getNameID() + "." + columns[i] + "." + TableParameter.COLUMN_NAME_KEY;
                    if (key.equals(((TableParameter) parameter).getColumnNames()[i]))
                        missing.add(name + ": " + key);
                }
            }
        }
        // Comparing with an empty list makes a failure message show every collected problem at
        // once.
        assertEquals(Collections.emptyList(), missing);
    }

    @Test
    public void defaultLayoutHasTheFormTheLayoutLoaderReads() throws Exception
    {
        Document doc = new SAXBuilder().build(getClass().getResourceAsStream(
            "/com/renlerex/modelchecker/core/resources/defaultLayout.xml"));
        // Only direct children of the root named layout are checked. The list must not be empty,
        // so an emptied file fails instead of passing with nothing checked.
        List<?> layouts = doc.getRootElement().getChildren("layout");
        assertFalse(layouts.isEmpty());
        for (Object o : layouts) {
            // Each layout element goes through ViewLayout's constructor, and an exception there
            // fails the test.
            ViewLayout layout = new ViewLayout((Element) o);
            List<String> ids = Arrays.asList(layout.getViewIds());
            // Each layout must contain the 3D_VIEW view and must not contain the id "undefined".
            // The layout name labels any failure.
            assertTrue(layout.getName(), ids.contains("3D_VIEW"));
            assertFalse(layout.getName(), ids.contains("undefined"));
        }
    }
}
