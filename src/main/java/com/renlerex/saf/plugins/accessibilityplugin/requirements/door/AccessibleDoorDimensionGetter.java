/*
 * Supplies a width value for a given door entity.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.renlerex.SEntity;

public interface AccessibleDoorDimensionGetter
{
	double getWidth(SEntity door);
}
