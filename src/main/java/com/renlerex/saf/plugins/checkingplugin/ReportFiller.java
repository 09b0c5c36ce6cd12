/*
 * Base for writers that put result information under a JDOM root element, plus helpers shared by
 * them. createDisplayInfo builds a DisplayInfo element holding DisplayName and DisplayComment
 * children, and COMPARATOR gives an ordering that subclasses can use in sortCollection.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.sai.pmi.IObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;

import org.jdom.Element;

/**
 * Putting the result information in a report.
 */
public abstract class ReportFiller
{
    public abstract void fill(Element root) throws IOException;

    
    public static Element createDisplayInfo(String displayName, String displayComment)
    {
        Element displayInfo = new SafElement("DisplayInfo");
        displayInfo.addContent(new SafElement("DisplayName").addContent(displayName));
        displayInfo.addContent(new SafElement("DisplayComment").addContent(displayComment));
        return displayInfo;
    }

    public abstract Object[] sortCollection(Collection collection);

    public static final Comparator COMPARATOR = new Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            int diff = 0;
            if (o1 instanceof ProblemStateInterface && o2 instanceof ProblemStateInterface)
            {
                ProblemStateInterface p1 = (ProblemStateInterface) o1;
                ProblemStateInterface p2 = (ProblemStateInterface) o2;
                // The result is negated, so higher severity sorts first.
                diff = -p1.getSeverity().compareTo(p2.getSeverity());
                if (diff == 0)
                {
                    // sort by sorterkey within same severity
                    Comparable s1 = p1.getSorterKey();
                    Comparable s2 = p2.getSorterKey();
                    // Numeric sorter keys compare as doubles in descending order: keys 2 and 7.5
                    // give -Double.compare(2, 7.5) = 1, so 7.5 comes first. Keys of one other
                    // shared class use their natural ascending order, and keys of mixed classes
                    // leave diff at 0.
                    if (s1 instanceof Number && s2 instanceof Number)
                    {
                        double d1 = ((Number) s1).doubleValue();
                        double d2 = ((Number) s2).doubleValue();
                        diff = -Double.compare(d1, d2);
                    }
                    else if (s1.getClass() == s2.getClass())
                    {
                        diff = s1.compareTo(s2);
                    }
                }
            }
            // Ties, and any pair that is not two problem states, fall back to ascending display
            // name, which requires both objects to be IObject.
            if (diff == 0)
            {
                // sort by name within same sorterkey
                diff = ((IObject) o1).getDisplayName().compareTo(((IObject) o2).getDisplayName());
            }
            return diff;
        }
    };

}
