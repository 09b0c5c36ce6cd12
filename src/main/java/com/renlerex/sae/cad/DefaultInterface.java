/*
 * Talks to the CAD side through a SocketServer built from an input port and an output port. It
 * records the model lifecycle in the inherited status code: start sets 1, open 2, save and saveAs
 * 3, close 4, delete 5, and exit 6. Entities are kept in the inherited keyTable under their
 * toString text. Outgoing messages are encoded according to the link version and prefixed with
 * "DO%%" before the server sends them; eval hands a message to the server and returns its reply.
 */
package com.renlerex.sae.cad;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.util.SocketServer;
import com.renlerex.sae.util.SocketTimedOutException;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;

public class DefaultInterface extends ImportInterface {
	
	public boolean cadRegistered = false;
	
    protected boolean modelOpened = false;

	protected int outPort = 0;
    
    private double linkVersion;
	
	protected SocketServer server;
	
	public DefaultInterface(String role, int inPort, int outPort) {
		super();
		this.setRole(role);
		this.outPort = outPort;
		// createServer can be overridden, but it runs inside this constructor, before any subclass
		// field initializers have run.
		server = createServer(inPort, outPort, "DefaultInterface");
	}

	protected SocketServer createServer(int inPort, int outPort, String name) {
		return new SocketServer(inPort, outPort, name);
	}

	public void start(ExternalFile file) {
        setExternalFile(file);
        status = 1;
    }
    
	public void exit() {
        status = 6;
    }
    
	public void open(ExternalFile file) throws FileNotFoundException {
        // Status becomes 2 before the write check, so it stays 2 even when the
        // FileNotFoundException is thrown.
        status = 2;
        
        // check whether the file can be written by the current user
        if(!file.getFile().canWrite())
            throw new FileNotFoundException("File " + file.getFile().toString() + " cannot be accessed.");
    }
    
	public void close() {
        super.close();
        status = 4;
    }
    
	public void save(ExternalFile file) {
        status = 3;
    }
    
	public void saveAs(File file) {
        status = 3;
        // Replaces the file inside the current external file object rather than the object itself.
        getExternalFile().setFile(file);
    }
    
	public void delete() {
        // close runs super.close and sets status 4, which is then overwritten with 5.
        close();
        status = 5;
    }
    
	public String createPresentation(Entity entity) {
        keyTable.put(entity.toString(), entity);
        return entity.toString();
    }
    
	public void removePresentation(String key) {
        keyTable.remove(key);
    }
	
	public void send(String message) {
		send(message, true);
	}
	
	// From link version 8 on, characters above 0xFF are sent as "|" plus their hex code
	private String encodeUTF2ASCII(String message) {
		// linkVersion is 0 until setLinkVersion is called, so until then messages are sent
		// unchanged.
		if (getLinkVersion() < 8) {
			return message;
		} else {
			StringBuilder messageCorrected = new StringBuilder();
			char[] chars = message.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char ch = chars[i];
				// For example, U+20AC becomes "|20ac". toHexString gives lowercase digits without
				// padding, so characters 0x100 to 0xFFF get three digits; characters up to 255
				// pass through as they are.
				if (ch > 255) {
					messageCorrected.append("|");
					messageCorrected.append(Integer.toHexString(ch));
				} else {
					messageCorrected.append(ch);
				}
			}
			return messageCorrected.toString();
		}
	}

	public void send(String message, boolean trySeveralTimes) {
		message = encodeUTF2ASCII(message);
		message = "DO%%" + message;
		try {
			server.send(message, trySeveralTimes);
		} catch (Exception e) {
			System.out.println("Send to CAD failed!");
		}
		System.out.println("Sent: " + message);
	}

	public int getOutPort() {
		return outPort;
	}

	public void setOutPort(int outPort) {
		this.outPort = outPort;
	}

	public String eval(String message) throws ConnectException, SocketTimedOutException {
		return server.eval(message);
	}

    protected double getLinkVersion() {
        return linkVersion;
    }

    protected void setLinkVersion(double linkVersion) {
        this.linkVersion = linkVersion;
    }
    
}
