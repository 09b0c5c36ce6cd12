/*
 * Models a ramp element with three derived quantities: bottom area, height and steepest slope.
 * Each quantity is a DoubleProperty driven by a shared, stateless calculator that setCalculators
 * installs. Height and slope are read from the ramp properties held by the route plugin, and they
 * fall back to 0.0 when those properties are absent. Quantity types are set in the constructor and
 * again in readObject, because deserialization does not run the constructor.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IDoubleCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SRamp
    extends SElement
{
    private static final long serialVersionUID = -1695975119453412352L;

    /** Bottom area calculator.
     */
    private static final IDoubleCalculator BOTTOM_AREA_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            // The cast is unchecked, so this calculator may only be attached to properties of an
            // SRamp, as setCalculators does.
            return QtoUtils.getBottomArea( ( SRamp )component );
        }
    };

    /** Height calculator.
     */
    private static final IDoubleCalculator HEIGHT_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            RampProperties properties =
                RoutePlugin.getInstance().getRampProperties( component );
            if ( null != properties )
            {
                RampFlight first = properties.getFirstFlight();
                RampFlight last = properties.getLastFlight();
                if ( ( first != null ) && ( last != null ) )
                {
                    // For example, a first flight beginning at 1000 and a last flight ending at
                    // 2500 give 1500; abs keeps a descending ramp positive.
                    return Math.abs( last.getEndElevation() - first.getBeginElevation() );
                }
            }

            // Reached when the ramp has no properties or lacks a first or last flight.
            return 0.0;
        }
    };

    /** Slope calculator.
     */
    private static final IDoubleCalculator ANGLE_CALCULATOR = new IDoubleCalculator()
    {
        @Override
        public double calculateValue( final IComponent component )
        {
            RampProperties properties =
                RoutePlugin.getInstance().getRampProperties( component );

            if ( null != properties )
            {
                // Starting at 0.0 means a ramp with no flights, or with only negative slopes,
                // reports 0.
                double slope = 0.0;

                for ( VerticalAccessElement element : properties.getElements() )
                {
                    // Elements that are not flights do not affect the result.
                    if ( element instanceof RampFlight )
                    {
                        RampFlight flight = ( RampFlight )element;
                        // For example, flights with slopes 5 and 8 give 8.
                        slope = Math.max( flight.getSlope(), slope );
                    }
                }

                return slope;
            }

            return 0.0;
        }
    };

    public DoubleProperty bottomArea = new DoubleProperty( this );
    public DoubleProperty height = new DoubleProperty( this );
    public DoubleProperty angle = new DoubleProperty( this );

    /**
     * Default constructor.
     */
    public SRamp()
    {
        // readObject repeats this call, because the constructor is skipped when the object is
        // deserialized.
        initQuantityTypes();
    }

    @Override
    public void setCalculators()
    {
        // The parent's calculators are installed first, then these three are added.
        super.setCalculators();
        bottomArea.setDoubleCalculator( BOTTOM_AREA_CALCULATOR );
        height.setDoubleCalculator( HEIGHT_CALCULATOR );
        angle.setDoubleCalculator( ANGLE_CALCULATOR );
    }

    /**
     * Initializes quantity types.
     */
    private void initQuantityTypes()
    {
        // Keep these codes identical to the ones set again after deserialization, since both paths
        // call this method.
        bottomArea.setQuantityType( 2 );
        height.setQuantityType( 1 );
        angle.setQuantityType( 4 );
    }

    /**
     * Method for deserializing the object.
     * 
     * @param ois the ObjectInputStream.
     * @throws ClassNotFoundException thrown if class is not found.
     * @throws IOException thrown in case of IO problems.
     */
    private void readObject( final ObjectInputStream ois )
        throws ClassNotFoundException, IOException
    {
        // Field initializers do not run on deserialization, so properties missing from an older
        // stream arrive as null and are recreated below.
        ois.defaultReadObject();

        if ( height == null )
        {
            height = new DoubleProperty( this );
        }

        if ( angle == null )
        {
            angle = new DoubleProperty( this );
        }

        // Reapplies the same quantity types the constructor sets, including on the properties just
        // recreated.
        initQuantityTypes();
    }
}
