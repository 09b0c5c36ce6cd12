/*
 * Material entity with a name and a thickness whose text form combines both; deserialization
 * restores the thickness quantity type.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;

//SMaterial : Entity
public class SMaterial extends Entity {
	static final long serialVersionUID = 3867156140575661948L;

	public StringProperty name = new StringProperty(this, "");
	public DoubleProperty thickness = new DoubleProperty(this, 0.0, 1);
	
	@Override
	public String toString() {
		// Yields the name alone when thickness has no value, otherwise the name, " : " and the
		// thickness in the current length format, e.g. "Brick : " followed by the formatted
		// number.
		return name.getStringValue() + (thickness.getValue() != null ? (" : " + UnitSettingPlugin.getInstance().getLengthFormat().format(thickness.getDoubleValue())) : "");
	}
	
	/**
	 * Deserialize the object.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		// Runs after the default read, so the restored thickness gets quantity type 1 again.
		thickness.setQuantityType(1);
	}
}
