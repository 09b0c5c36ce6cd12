/*
 * Holds user-editable colors per row, written as MaterialInfo into each row's value at this
 * column's index. Neither getValue computes anything, so the colors exist only after resetValues
 * runs. Without a referred column found in the settings, rows cycle through the palette. With one,
 * each distinct referred value gets one material, cached in materialMap. That material comes from
 * the classification when the referred column is a ClassificationColumn with a String value, and
 * from the next palette entry otherwise. setMaterialInfo changes a palette slot or a map entry and
 * then refreshes the rows. setTransparency re-alphas the cached materials.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Column that assigns editable colors to the rows.
 */
public final class CustomColorColumn
        extends ItoColumn {

    private static final long serialVersionUID = 908116962959503186L;

    private static final String DEFAULT_NAME = ItoPlugin.getInstance().getString( "CustomColorColumn.DEFAULT_NAME" );

    private MaterialInfo[] palette;

    /**
     * Divided by 100 when applied to cached materials; for example, 40 becomes 0.4f.
     */
    private int transparency = 0;

    /**
     * Null until a referred column is used. Its keys are referred-column values, which may include
     * null, since HashMap accepts a null key.
     */
    private HashMap<Object, MaterialInfo> materialMap = null;


    public CustomColorColumn() {
        super( DEFAULT_NAME );
        this.palette = MaterialInfo.getPalette( this.transparency );
        setGrouping( false );
        setEditable( true );
    }

    @Override
    protected ItoColumn createCopy() {
        CustomColorColumn copy = new CustomColorColumn();
        super.copyValues( copy );
        // The palette array is duplicated so that edits on one column do not alter the other; the
        // MaterialInfo elements are shared. materialMap is not copied, so the copy starts with
        // null and rebuilds it on first use.
        copy.palette = new MaterialInfo[palette.length];
        System.arraycopy( this.palette, 0, copy.palette, 0, this.palette.length );
        copy.transparency = this.transparency;
        return copy;
    }

    @Override
    public Object getValue( IComponent component ) {
        // Custom color column doesn't use components.
        return null;
    }

    @Override
    public Object getValue( ItoColumn column, ItoRow row ) {
        return null;
    }

    public int getTransparency() {
        return this.transparency;
    }

    public void setTransparency( int transparency ) {
        this.transparency = transparency;
        // A fresh palette replaces the old one, so colors written into palette slots by
        // setMaterialInfo are discarded.
        this.palette = MaterialInfo.getPalette( transparency );

        if ( materialMap != null ) {
            float t = transparency / 100.0f;
            for ( Object key : materialMap.keySet() ) {
                MaterialInfo m = materialMap.get( key );
                if ( m != null ) {
                    // Keeps the RGB and replaces only alpha. Putting to an existing key is not a
                    // structural change, so the keySet iteration continues without
                    // ConcurrentModificationException.
                    materialMap.put( key, new MaterialInfo( m.red, m.green, m.blue, t, 0.0f ) );
                }
            }
        }
    }

    @Override
    public Class<?> getColumnClass() {
        return MaterialInfo.class;
    }

    public void resetValues( ItoSettings settings ) {
        int paletteIndex = 0;
        ItoRow[] rows = settings.getRows();
        ArrayList<ItoColumn> columns = settings.getColumns();
        int columnIndex = columns.indexOf( this );

        ItoColumn referredColumn = getReferredColumn();
        int referredIndex = columns.indexOf( referredColumn );
        // This is -1 when there is no referred column or when it is not among the settings'
        // columns.
        if ( referredIndex == -1 ) {
            // Use the palette colors.
            for ( ItoRow row : rows ) {
                // The index wraps around the palette; with 8 entries, rows 0 to 7 take entries 0
                // to 7 and row 8 takes entry 0 again.
                row.setValue( this.palette[paletteIndex++ % this.palette.length], columnIndex );
            }
        } else {
            // Get the colors based on values.
            if ( this.materialMap == null ) {
                this.materialMap = new HashMap<Object, MaterialInfo>();
            }
            for ( ItoRow row : rows ) {
                Object value = row.getValue( referredIndex );
                // Equal referred values reuse the cached material, so they keep one color across
                // repeated resets.
                MaterialInfo material = this.materialMap.get( value );
                if ( material == null ) {
                    // If the referred column is a classification, use its material.
                    if ( referredColumn instanceof ClassificationColumn && value instanceof String ) {
                        ClassificationColumn classColumn = (ClassificationColumn)referredColumn;
                        Classification c = ClassificationPlugin.getInstance().getClassification( classColumn.getClassification() );
                        if ( c != null ) {
                            material = c.getMaterialInfo( (String)value );
                        }
                    } else {
                        // Some other kind of value, use palette.
                        material = this.palette[paletteIndex++ % this.palette.length];
                    }
                    this.materialMap.put( value, material );
                }
                row.setValue( material, columnIndex );
            }
        }
    }

    /**
     * Changes the material of the specific row.
     */
    public void setMaterialInfo( ItoSettings settings, int rowIndex, MaterialInfo material ) {
        ItoRow[] rows = settings.getRows();
        ItoColumn referredColumn = getReferredColumn();
        int referredIndex = settings.getColumns().indexOf( referredColumn );
        if ( referredIndex == -1 ) {
            int columnIndex = settings.getColumns().indexOf( this );
            // In palette mode the row and the palette slot are both updated. Rows sharing that
            // slot modulo the palette length take the color on the next reset; with 8 entries,
            // that means rows 2 and 10.
            rows[rowIndex].setValue( material, columnIndex );
            this.palette[rowIndex % this.palette.length] = material;
        } else {
            // Change the color to material map.
            Object value = rows[rowIndex].getValue( referredIndex );
            if ( this.materialMap == null ) {
                this.materialMap = new HashMap<Object, MaterialInfo>();
            }
            // Every row with the same referred value changes color, because resetValues reapplies
            // the map to all rows.
            this.materialMap.put( value, material );
            resetValues( settings );
        }
    }

    @Override
    protected void removeDeletedComponents() {
        // Only keys that are deleted components are dropped; other key types stay in the map.
        super.removeDeletedComponents();
        if ( this.materialMap != null ) {
            Iterator<Object> iter = this.materialMap.keySet().iterator();
            while ( iter.hasNext() ) {
                Object key = iter.next();
                if ( key instanceof IComponent ) {
                    IComponent component = (IComponent)key;
                    if ( component.isDeleted() ) {
                        iter.remove();
                    }
                }
            }
        }
    }

    @SuppressWarnings({ "unchecked" })
    private void readObject( ObjectInputStream ois ) throws IOException, ClassNotFoundException {
        // Each field is read only if the stream has it, because gf.get throws for an unknown
        // field. Absent fields stay null or 0, since initializers do not run on deserialization,
        // except the palette, which is built from the transparency.
        ObjectInputStream.GetField gf = ois.readFields();

        ObjectStreamClass osc = gf.getObjectStreamClass();

        if ( osc.getField( "palette" ) != null ) {
            this.palette = (MaterialInfo[])gf.get( "palette", null );
        }

        if ( osc.getField( "transparency" ) != null ) {
            this.transparency = gf.get( "transparency", 0 );
        }

        if ( this.palette == null ) {
            this.palette = MaterialInfo.getPalette( this.transparency );
        }

        if ( osc.getField( "materialMap" ) != null ) {
            this.materialMap = (HashMap<Object, MaterialInfo>)gf.get( "materialMap", null );
        }

        // A null stored value leaves the current referred column as it is.
        if ( osc.getField( "referredColumn" ) != null ) {
            ItoColumn referredColumn = (ItoColumn)gf.get( "referredColumn", null );
            if ( referredColumn != null ) {
                setReferredColumn( referredColumn );
            }
        }
    }
}
