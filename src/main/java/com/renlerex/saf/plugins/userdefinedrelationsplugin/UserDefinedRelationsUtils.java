/*
 * Applies a user relate or unrelate of one relation type from a source entity to one or many
 * targets, then marks every model touched by the change as modified. The collection variant feeds
 * each target through the same switch as the single-target variant.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;

import java.util.Collection;
import java.util.HashSet;

public class UserDefinedRelationsUtils
{
    public static enum RelationAction
    {
        UserRelate,
        UserUnrelate;
    }

    public static void changeRelation(
        SEntity from,
        UserDefinedRelations relationType,
        RelationAction action,
        Collection<SEntity> to)
    {
        // A set holds each distinct model once, so setModified runs once per model even when many
        // targets share it; the source's model is marked even if the collection is empty.
        HashSet<Model> models = new HashSet<Model>();
        models.add(from.getModel());
        for (SEntity sEntity : to) {
            switch (action) {
                case UserRelate:
                    from.userRelate(relationType, sEntity);
                    break;
                case UserUnrelate:
                    from.userUnrelate(relationType, sEntity);
                    break;
                default:
                    break;
            }
            models.add(sEntity.getModel());
        }

        for (Model model : models) {
            model.setModified();
        }
    }

    public static void changeRelation(
        SEntity from,
        UserDefinedRelations relationType,
        RelationAction action,
        SEntity to)
    {
        switch (action) {
            case UserRelate:
                from.userRelate(relationType, to);
                break;
            case UserUnrelate:
                from.userUnrelate(relationType, to);
                break;
            default:
                break;
        }
        // Both ends are marked because the relation may cross models.
        from.getModel().setModified();
        to.getModel().setModified();
    }

}
