package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * State change event of the product model handling plugin. The event type defines the actual
 * kind of the event.
 */
public class ProductModelHandlingPluginStateChangedEvent extends
		PluginStateChangedEvent<ProductModelHandlingPlugin> {
  
  private static final long serialVersionUID = 1L;
  /**
   * These kinds are separate from ModelHandlingPluginStateEventTypes and mark the start and end of
   * a volume calculation.
   */
  public static enum EVENT_TYPE {VOLUME_CALCULATION_STARTED, VOLUME_CALCULATION_ENDED }
  private EVENT_TYPE type;
	
	/**
	 * The type is stored as given and may be null; listeners read it through getType.
	 */
	public ProductModelHandlingPluginStateChangedEvent(Object source,
	                                                   ProductModelHandlingPlugin plugin,  EVENT_TYPE type){
		super(source, plugin);
		this.type = type;
	}
	
	public EVENT_TYPE getType(){
	  return type;
	}

}
