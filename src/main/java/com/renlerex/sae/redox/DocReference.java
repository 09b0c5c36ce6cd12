package com.renlerex.sae.redox;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements an entity to hold document reference data. This entity
 * can be bound to viewpoints and issues
 * i.e. afterwards a document reference entity can be referenced
 * by a viewpoint and an issue.
 */
public final class DocReference implements Serializable {
	
	private static final long serialVersionUID = -157553590896971644L;
	private static final Logger LOG = LoggerFactory.getLogger(DocReference.class);

    private String referencedDocument = "";
    private String description = "";
    /**
     * Each new instance gets a random id unless one is supplied.
     */
    private UUID id = UUID.randomUUID();
    private boolean isExternal = false; // meaning something other than a markup document
    
    /**
     * Default constructor. Empty strings and a random identifier are provided as default
     * values.
     */
    public DocReference() {}

    /**
     * Constructor for initializing DocRef with specific values
     * @param referencedDocument Name of the file that is referenced
     * @param description Short description of the document reference
     * @param id Identifier that is created to identify the DocumentReference object
     * @param isExternal true if file is external document and not a markup document
     */
    public DocReference(String referencedDocument, String description, String id, boolean isExternal) {
        this.referencedDocument = referencedDocument;
        this.description = description;
        // A null or empty id keeps the random id. A malformed string throws
        // IllegalArgumentException from UUID.fromString.
        if (id != null && !id.isEmpty()) {
        	this.id = UUID.fromString(id);
        }
        this.isExternal = isExternal;
    }

    /**
     * Returns the name of the document that is referenced by this object
     *
     * @return The document reference to the document
     */
    public String getReferencedDocument() {
        return referencedDocument;
    }

    /**
     * Returns the description of the document reference
     *
     * @return A description of the document reference
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the identifier of the document reference.
     * UUID.toString()
     * @return The document reference identifier
     */
    public String getId() {
        // Null is possible only after setId was given a null UUID.
        return (id == null ? null : id.toString());
    }

    /**
     * Gets external flag
     * @return true if file is external document and not a markup document
     */
    public Boolean isExternal() {
        // Boxes the primitive flag, so the result is never null.
        return isExternal;
    }

    /**
     * Sets the reference of the document that is referenced by this object
     * @param referencedDocument The document reference to the document
     */
    public void setReferencedDocument(String referencedDocument) {
        this.referencedDocument = referencedDocument;
    }

    /**
     * Sets the description of the document reference
     * @param description A description of the document reference
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Setter which takes a UUID
     * @param id
     */
    public void setId(UUID id) {
        this.id = id;
    }
    
    /**
     * Takes a string containing a UUID which is parsed into a UUID
     * @param id documentReference identifier
     */
    public void setId(String id) {
        // A null or empty string leaves the current id unchanged.
        if (id != null && !id.isEmpty()) {
        	this.setId( UUID.fromString(id) );
        }
    }

    /**
     * Sets external flag
     * @param isExternal true if file is external document and not a markup document
     */
    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }

    private void readObject(ObjectInputStream ois) throws IOException , ClassNotFoundException  { 
    	ObjectInputStream.GetField gf = ois.readFields(); 
    	
    	// The id may be stored as a String, as writeObject writes it, or as a UUID. If it is
    	// missing or empty, a new random id is generated, so it differs on every read.
    	Object guid= gf.get("id", null); 
    	if (guid instanceof String && !((String)guid).isEmpty())
    		id = UUID.fromString((String)guid);
    	else if (guid instanceof UUID)
    		id = (UUID) guid;
    	else
    		id = UUID.randomUUID();
    	
    	// Missing text fields read as null, not as the "" the default constructor gives.
    	referencedDocument = (String) gf.get("referencedDocument", null);
    	description = (String) gf.get("description", null);
    	// A missing flag reads as false.
    	isExternal = gf.get("isExternal", false);
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException  {
    	ObjectOutputStream.PutField pf = oos.putFields();
    	
    	// The id is written as a String, and readObject accepts both forms. A null id throws
    	// NullPointerException here.
    	pf.put("id", id.toString());
    	
    	pf.put("referencedDocument", referencedDocument);
    	pf.put("description", description);
    	pf.put("isExternal", isExternal);
    	
    	oos.writeFields();
    }
	
}
