package com.renlerex.saf.core;

/**
 * A default implementation of Application with an empty ApplicationTheme. Implements some of the most usual cases.
 */
public abstract class DefaultApplication extends Application
    {

    /**
     * Stays null until a subclass calls setPerspectives.
     */
    private Perspective[] perspectives = null;
    private Perspective perspective = null;

    /**
     * Creates a new instance of this class.
     */
    public DefaultApplication()
        {
        }

    public ApplicationTheme getApplicationTheme()
        {
        return null; // Default theme without anything special
        }

    public Perspective[] getPerspectives()
        {
        return perspectives;
        }

    /**
     * Sets the perspectives active for this application. It should be called by inheriting
     * classes at some point during their initialization code.
     */
    public void setPerspectives(final Perspective[] aPerspectives)
        {
        perspectives = aPerspectives;
        }

    public Perspective getPerspective()
        {
        return perspective;
        }

    /**
     * Sets the current perspective of the application.
     * 
     * @param aPerspective the new %Perspective 
     */
    public void setPerspective(final Perspective aPerspective)
        {
        // The previous perspective is hidden before the switch, even if the same one is set again.
        if (perspective != null)
            perspective.setVisible(false);

        perspective = aPerspective;
        ApplicationFrame frame = getFrame();
        // Without a frame the perspective is only recorded, not shown; with a frame, aPerspective
        // must not be null, since the frame reads its panel.
        if (frame != null)
            {
            frame.setPerspective(aPerspective);
            aPerspective.setVisible(true);
            }
        }

    }
