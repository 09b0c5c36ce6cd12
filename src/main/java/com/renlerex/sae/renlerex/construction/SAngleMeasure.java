package com.renlerex.sae.renlerex.construction;

import java.io.Serializable;

/**
 * A compound plane angle (degrees, minutes, seconds and millionths of a second), e.g. the latitude
 * of a site. All parts have the same sign.
 */
public class SAngleMeasure implements Serializable
{
    private static final long serialVersionUID = -6062213755436327213L;

    private final long degrees;
    private final long minutes;
    private final long seconds;
    private final long millionthSeconds;

    public SAngleMeasure(long degrees, long minutes, long seconds, long millionthSeconds)
    {
        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millionthSeconds = millionthSeconds;
    }

    /**
     * E.g. (-52, -30, -15, -500000) gives -52° 30' 15.500000".
     */
    @Override
    public String toString()
    {
        boolean negative = degrees < 0 || minutes < 0 || seconds < 0 || millionthSeconds < 0;
        return String.format("%s%d\u00b0 %d' %d.%06d\"", negative ? "-" : "", Math.abs(degrees),
            Math.abs(minutes), Math.abs(seconds), Math.abs(millionthSeconds));
    }
}
