/*
 * Directed connection relation that can also record which port on one side meets which port on the
 * other. The pairs live in a transient map created by the first relatePorts call and read through
 * getFromPorts and getToPort. Serialization does not write the map: writeObject turns it into a
 * list of string-array pairs built from each port's data, and readObject rebuilds the map from
 * that list with new SPort instances.
 */
package com.renlerex.sae.renlerex;

import com.renlerex.sae.renlerex.construction.buildingservices.SPort;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SConnectedTo extends SDirectedRelation
{
    static final long serialVersionUID = 3711801130117362775L;
    
    /**
     * Null until the first relatePorts call; calling relatePorts again with a key already present
     * replaces that key's to-port.
     */
    private transient HashMap<SPort,SPort> portToPort = null;
    /**
     * Set by writeObject and cleared by both writeObject and readObject, so it is null outside
     * serialization.
     */
    private List<String[][]> serializedPorts = null;
    
    
    public void relatePorts(SPort fromPort, SPort toPort)
    {
        if (portToPort == null) {
            portToPort = new HashMap<SPort,SPort>();
        }
        portToPort.put(fromPort, toPort);
    }
    
    public Collection<SPort> getFromPorts()
    {
        if (portToPort != null) {
            // A read-only view of the live key set, so later relatePorts calls show up in it.
            return Collections.unmodifiableCollection(portToPort.keySet());
        }
        
        return Collections.emptyList();
    }
    
    public SPort getToPort(SPort fromPort)
    {
        if (portToPort != null) {
            return portToPort.get(fromPort);
        }
        
        return null;
    }
    
    
    private void writeObject(ObjectOutputStream outputStream) throws IOException
    {

        // Must be filled before defaultWriteObject so the list is written in place of the
        // transient map, and is cleared afterwards.
        serializedPorts = getSerializedPorts();
        outputStream.defaultWriteObject();
        serializedPorts = null;
    }

    
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException
    {
        inputStream.defaultReadObject();
        getMapFromSerializedData();
        serializedPorts = null;
    }

    
    private List<String[][]> getSerializedPorts()
    {
        List<String[][]> ports = null;
        
        if (portToPort != null) {
            ports = new ArrayList<String[][]>(portToPort.size());
            
            for (SPort fromPort : portToPort.keySet()) {
                SPort toPort = portToPort.get(fromPort);
                
                // Row 0 holds the from-port data and row 1 the to-port data, the layout
                // getMapFromSerializedData reads back.
                String[][] entry = new String[2][];
                entry[0] = fromPort.getData();
                entry[1] = toPort.getData();
                
                ports.add(entry);
            }
        }
        
        return ports;
    }
    
    
    private void getMapFromSerializedData()
    {
        if (serializedPorts != null) {
            
            for (String[][] entry : serializedPorts) {
                
                SPort fromPort = new SPort(entry[0]);
                SPort toPort = new SPort(entry[1]);
                
                relatePorts(fromPort, toPort);
            }
        }
    }
}
