package com.renlerex.saf.plugins.modelhandling;

/**
 * Specifies the type of the <code>PluginStateChangedEvent</code> events.
 */
public class ModelHandlingPluginStateEventTypes {

	/**
	 * Event which is fired after the model was closed.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_CLOSED =
	    new ModelHandlingPluginStateEventTypes("MODEL_CLOSED");

	/**
	 * Event which is fired in order to check if it is ok to close the current model without losing
	 * any data.
	 */
	public final static ModelHandlingPluginStateEventTypes CAN_MODEL_BE_CLOSED =
	    new ModelHandlingPluginStateEventTypes("CAN_MODEL_BE_CLOSED");

	/**
	 * Fired before a model will be closed.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_ABOUT_TO_CLOSE =
	    new ModelHandlingPluginStateEventTypes("MODEL_ABOUT_TO_CLOSE");

	/**
	 * Fired after a model was opened.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_OPENED =
	    new ModelHandlingPluginStateEventTypes("MODEL_OPENED");

	/**
	 * Fired after a model was saved.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_SAVED =
	    new ModelHandlingPluginStateEventTypes("MODEL_SAVED");

	/**
	 * Fired before a model will be saved.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_TO_BE_SAVED =
	    new ModelHandlingPluginStateEventTypes("MODEL_SAVED");

	/**
	 * Fired after a new model was created.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_CREATED =
	    new ModelHandlingPluginStateEventTypes("MODEL_CREATED");

	/**
	 * Each constant is a separate instance, so event types are told apart by reference; the name
	 * string only feeds toString.
	 */
	public final static ModelHandlingPluginStateEventTypes MODEL_SAVED_AS =
	    new ModelHandlingPluginStateEventTypes("MODEL_SAVED_AS");
	
	/** The current model was reverted to the file version */
	public final static ModelHandlingPluginStateEventTypes MODEL_REVERTED =
	    new ModelHandlingPluginStateEventTypes("MODEL_REVERTED");

	public final static ModelHandlingPluginStateEventTypes MODEL_DELETED =
	    new ModelHandlingPluginStateEventTypes("MODEL_DELETED");
	
	public final static ModelHandlingPluginStateEventTypes MODEL_MODIFIED =
		    new ModelHandlingPluginStateEventTypes("MODEL_MODIFIED");
	
	/** Security filters and access settings changed. */
	public final static ModelHandlingPluginStateEventTypes MODEL_SECURITY_SETTINGS_CHANGED =
	    new ModelHandlingPluginStateEventTypes("MODEL_SECURITY_SET");

	public final static ModelHandlingPluginStateEventTypes MODEL_TO_BE_SAVED_AS =
	    new ModelHandlingPluginStateEventTypes("MODEL_TO_BE_SAVED");
	
	private final String name;

	/**
	 * Protected, so types can be added only by subclasses or code in this package; the name is
	 * stored as given, with no check for null or repeats.
	 */
	protected ModelHandlingPluginStateEventTypes(String name) {
		this.name = name;
	}

	/**
	 * Returns the label passed to the constructor, not the constant's field name.
	 */
	public String toString() {
		return name;
	}
}
