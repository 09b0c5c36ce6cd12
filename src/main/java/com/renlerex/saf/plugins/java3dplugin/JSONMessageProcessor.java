/*
 * Receives JSON messages and drives the current camera from any "CameraEvent" object in them. A
 * camera event may hold a "Translation" and a "Rotation", each with x, y and z; translation is
 * applied before rotation, and either one is skipped unless all three values are present. Messages
 * without a camera event, or arriving while there is no camera, change nothing.
 */
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.net.receiver.JSONMessageListener;

import org.json.simple.JSONObject;

/**
 * The JSON message listener for receiving, decoding and processing msgs
 */
final class JSONMessageProcessor extends JSONMessageListener
{
    public void JSONMessageReceived(JSONObject object)
    {
        JSONObject cameraEvent =  (JSONObject)object.get("CameraEvent");
        if (cameraEvent != null)
        {
            processCameraEvent(cameraEvent);
        }
    }
    
    private void processCameraEvent(JSONObject event)
    {
        Camera camera = Java3dPlugin.getInstance().getCamera();
        if (camera == null)
        {
            // No view
            // Can't do anything
            return;
        }
        
        JSONObject translationJSON = (JSONObject)event.get("Translation");
        if (translationJSON != null)
        {
            // Values are cast to Double, so the numbers must arrive as JSON floating-point values.
            Double x = (Double)translationJSON.get("x");
            Double y = (Double)translationJSON.get("y");
            Double z = (Double)translationJSON.get("z");
            if (x != null && y != null && z != null)
            {
                camera.move(x, y, z, false);
            }
        }
        
        JSONObject rotationJSON = (JSONObject)event.get("Rotation");
        if (rotationJSON != null)
        {
            Double x = (Double)rotationJSON.get("x");
            Double y = (Double)rotationJSON.get("y");
            Double z = (Double)rotationJSON.get("z");
            if (x != null && y != null && z != null)
            {
                camera.rotate(x, y, z);
            }
        }
    }
}
