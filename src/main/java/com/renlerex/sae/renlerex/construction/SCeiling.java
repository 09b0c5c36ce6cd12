package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.construction.util.QtoUtils;

/**
 * This class represents a Ceiling component. It extends the abstract class SCovering, which
 * provides some quantity take off methods.
 */
public final class SCeiling extends SCovering {

    
/**
 * Field ID for serialization.
 */
    private static final long serialVersionUID = -7868492583895168550L;
    
/**
 * Creates an SCeiling object.
 */
    public SCeiling() {
        super();
    }


/**
 * Calculates the area of the ceiling. Area is equal to the bottom area.
 * 
 * @return area of SCeiling
 */
   @Override
   protected double calculateArea() {
       // The ceiling's area is taken from its bottom face only.
       return QtoUtils.getBottomArea(this);
   }


/**
 * Calculates the thickness of the Ceiling. If material data is available it is used, otherwise the vertical
 * thickness of the ceiling is used.
 * 
 * @return thickness thickness of the ceiling
 */
   @Override
   protected double calculateThickness() {
       double thickness = QtoUtils.getThicknessFromMaterial(material);
       // A material thickness of zero or less means no usable material data, so the geometric
       // vertical thickness is used instead.
       if (thickness <= 0.0) {
           thickness = QtoUtils.getVerticalThickness(this);
       }
       return thickness;
   }
}
