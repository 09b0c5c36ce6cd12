/*
 * Wraps one JSON touch message from the native Windows layer and answers TouchGesture queries by
 * reading its fields on demand. The constructor parses the whole message once. getLocation reads
 * the nested ptsLocation object, while delta, zoom, rotation and state read the nested ExtraInfo
 * object, which is parsed lazily and cached in extraInfo. getDelta re-parses ExtraInfo on every
 * call, and the other three getters parse it only when no earlier call has done so.
 */
package com.renlerex.saf.core.multitouch;

import java.awt.Point;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * This class is to convert Windows message from native touch to meaningful touch gesture message.
 */
final class WindowsGesture implements TouchGesture
{
    private final JSONParser jsonParser = new JSONParser();
    /**
     * Per instance, so each gesture reads its own message. The constructor
     * resets extraInfo so that the lazy getters parse ExtraInfo for this message.
     */
    JSONObject jsonObject = null;
    JSONObject extraInfo = null;

    /**
     * A malformed message is printed with its stack trace rather than thrown, which leaves
     * jsonObject null, so every later getter fails with NullPointerException.
     */
    public WindowsGesture(String jsonInfo)
    {
        extraInfo = null;
        try
        {
            jsonObject = (JSONObject) jsonParser.parse(jsonInfo);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            System.err.println(jsonInfo);
        }
    }

    @Override
    public Point getLocation()
    {
        JSONObject ptsLocation = null;
        try
        {
             // The ptsLocation value is turned back into text and parsed again; a parse failure is
             // only printed, which leaves ptsLocation null for the reads below.
             ptsLocation = (JSONObject) jsonParser.parse(jsonObject.get("ptsLocation").toString());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Coordinates must be integral text, e.g. "120" yields 120, while a value like "120.5"
        // makes parseInt throw NumberFormatException.
        int x = Integer.parseInt(ptsLocation.get("x").toString());
        int y = Integer.parseInt(ptsLocation.get("y").toString());

        return new Point(x, y);
    }

    @Override
    public Point getDelta()
    {
        try
        {
            // Unlike the other ExtraInfo getters, this one re-parses every time, so the cache is
            // refreshed whenever a delta is read.
            extraInfo = (JSONObject) jsonParser.parse(jsonObject.get("ExtraInfo").toString());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        int x = Integer.parseInt(extraInfo.get("dx").toString());
        int y = Integer.parseInt(extraInfo.get("dy").toString());
        return new Point(x, y);
    }

    @Override
    public double getZoomFactor()
    {
        try
        {
            if (null == extraInfo)
            {
                extraInfo = (JSONObject) jsonParser.parse(jsonObject.get("ExtraInfo").toString());
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        String zoomFacStr = extraInfo.get("zoomFactor").toString();
        return Double.parseDouble(zoomFacStr);
    }

    @Override
    public double getRotationAngle()
    {
        try
        {
            if (null == extraInfo)
            {
                extraInfo = (JSONObject) jsonParser.parse(jsonObject.get("ExtraInfo").toString());
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        double angle =  Double.parseDouble(extraInfo.get("rotateAngle").toString());
        // Two pi is added to the native angle, e.g. 0.5 becomes about 6.783, and the result is not
        // reduced back into a single turn.
        return angle + Math.PI + Math.PI;
    }

    @Override
    public GestureType getGestureType()
    {
        // The dwID values 3 through 7 select the five named types; any other id, such as 0 or 8,
        // gives Unknown.
        int gestureTypeId = Integer.parseInt(jsonObject.get("dwID").toString());
        switch (gestureTypeId)
        {
            case 3:
                return GestureType.Zoom;
            case 4:
                return GestureType.Pan;
            case 5:
                return GestureType.Rotate;
            case 6:
                return GestureType.TwoFingerTap;
            case 7:
                return GestureType.PressAndTap;
            default:
                return GestureType.Unknown;
        }
    }

    /**
     * Matching is exact and case-sensitive, so a null or unrecognised state such as "begin"
     * returns null rather than a GestureState.
     */
    private GestureState stateToEnum(String state)
    {
        if ("Begin".equals(state))
        {
            return GestureState.Begin;
        }

        if ("End".equals(state))
        {
            return GestureState.End;
        }

        if ("Inertia".equals(state))
        {
            return GestureState.Inertia;
        }

        if ("Ongoing".equals(state))
        {
            return GestureState.Ongoing;
        }

        return null;
    }

    @Override
    public GestureState getGestureState()
    {
        try
        {
            if (null == extraInfo)
            {
                extraInfo = (JSONObject) jsonParser.parse(jsonObject.get("ExtraInfo").toString());
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        String state = extraInfo.get("gestureState").toString();
        return stateToEnum(state);
    }
}
