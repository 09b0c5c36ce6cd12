/*
 * Grid axis product whose only own data is the point list held in curve.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.PointListProperty;

public class SGridAxis extends SProduct {
	private static final long serialVersionUID = 3835158376106439221L;
        
        public PointListProperty curve = new PointListProperty(this);
}
