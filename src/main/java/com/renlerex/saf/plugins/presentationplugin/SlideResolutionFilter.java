/*
 * Accepts a slide only when its coordination's resolution is one of the strings given at
 * construction.
 */
package com.renlerex.saf.plugins.presentationplugin;

import java.util.Arrays;
import java.util.HashSet;

public class SlideResolutionFilter implements SlideFilterInterface
{
    private HashSet<String> acceptedResolutions;

    public SlideResolutionFilter(String[] acceptedResolutions)
    {
        this.acceptedResolutions = new HashSet<String>(Arrays.asList(acceptedResolutions));
    }
    
    @Override
    public boolean accept(Slide slide)
    {
        String resolution = slide.getCoordination().getResolution();         
        // A null resolution passes only if the array contained null.
        return acceptedResolutions.contains(resolution);
    }
}
