/*
 * Plugin state event that tells listeners what kind of change happened in the user-defined
 * relations plugin and which relation it concerns. It extends the core plugin event with a Type
 * and a UserDefinedRelations value, both fixed at construction.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

public class UserDefinedPluginStateChangedEvent
        extends PluginStateChangedEvent<UserDefinedRelationsPlugin> {
  private final Type relationEventType;

  private final UserDefinedRelations relation;

  private static final long serialVersionUID = 1L;

  /**
   * Kinds of change the event can report: a selection in the relation table or the model tree, or
   * a change to component relations or to a relation.
   */
  public enum Type {
    SelectionChangedInRelationTable,
    SelectionChangedInModelTree,
    ComponentRelationsChanged,
    RelationHasChanged
  }

  public UserDefinedPluginStateChangedEvent(Object source,
                                            UserDefinedRelations relationType,
                                            UserDefinedRelationsPlugin plugin,
                                            Type relationEventType) {
    super(source, plugin);
    this.relationEventType = relationEventType;
    this.relation = relationType;
  }

  public UserDefinedRelations getRelation() {
    return relation;
  }

  public Type getRelationEventType() {
    return relationEventType;
  }
}
