package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.ProjectInterface;

public interface CheckingProjectInterface extends ProjectInterface {
    /**
     * Returns the constraint models currently included in the project.
     */
    public ConstraintModel[] getConstraintModels();

    public void addConstraintModel(ConstraintModel model);

    /**
     * Removes given {@link ConstraintModel}.
     * Does nothing if the given constraint model is not
     * currently included in the project.
     * @param model constraint model to be removed.
     */
    public void removeConstraintModel(ConstraintModel model);

}
