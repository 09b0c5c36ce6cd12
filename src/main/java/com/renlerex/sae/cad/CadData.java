/*
 * Parses one CAD record into an id, a 4x4 transformation with the location and rotation taken from
 * it, a level and a color, then passes the remaining user data part to the subclass's create
 * method. Parsing and creation both happen in one call to initialize, and the getters return null
 * until that call has filled the fields.
 */
package com.renlerex.sae.cad;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public abstract class CadData {
	
	private String id;
	private Double location[];	// x,y,z
	private Double rotation[][]; //	r[0][0,1,2] r[1][0,1,2] r[2][0,1,2]
	private Double transformation[][];	// [0][0,1,2,3] [1][0,1,2,3] [2][0,1,2,3] [3][0,1,2,3]
	private String level;
	private String color;
	private String userData;
	
	public CadData() {
		super();
	}

	public Double[][] getRotation() {
		return rotation;
	}

	public Double[] getLocation() {
		return location;
	}

	public String getLevel() {
		return level;
	}

	public String getColor() {
		return color;
	}

	//------------------------------------------------------------------------
	// initialize: from CAD received CAD string -> create entity
	//------------------------------------------------------------------------
	public Object initialize(String data) {
		// StringTokenizer treats each '$' as a separate delimiter and skips empty tokens, so t1's
		// first token is the semicolon-separated header (id, transformation, level, color) and its
		// next token is the user data.
		StringTokenizer t1 = new StringTokenizer(data, "$$");
		StringTokenizer t2 = new StringTokenizer(t1.nextToken(), ";");
		
		try {
			id = t2.nextToken(); // cad id
			
			//location
			location = new Double[3];
			// rot.[row][column]
			rotation = new Double[3][3];
			transformation = new Double[4][4];
			// The transformation is 16 colon-separated numbers, read row by row; for example
			// "1:0:0:5:0:1:0:6:0:0:1:7:0:0:0:1" yields location (5,6,7) from column 3 of rows 0 to
			// 2, and the identity as rotation. A non-numeric entry throws NumberFormatException to
			// the caller, because only NoSuchElementException is caught here.
			StringTokenizer t3 = new StringTokenizer(t2.nextToken(), ":");
			for (int i = 0; i < 4; i++) { // rows: t[i][0,1,2,3]
				for (int j = 0; j < 4; j++) { // columns: t[0,1,2,3][j]
					transformation[i][j] = new Double(t3.nextToken());	    		
				}
			}
			
			for (int i=0; i<3; i++) {
				location[i] = transformation[i][3];
			}
			for (int i=0; i<3; i++) {
				for (int j=0; j<3; j++) {
					rotation[i][j] = transformation[i][j];
				}
			}
			
			level = t2.nextToken();
			
			color = t2.nextToken();
			
			// a missing user data part ends up in the NoSuchElementException handler
			String userData = t1.nextToken();
			
			return create(userData);
			
			
		} catch (NoSuchElementException ex) {
			System.err.println("Problem in tokenizing string: " + data);
			ex.printStackTrace();
		}
		
		// Reached only after a tokenizing failure; fields parsed before the failure keep their new
		// values.
		return "NULL";
		
	}
	
	/**
	 * Receives the second '$'-separated part of the record, and its return value becomes
	 * initialize's result.
	 */
	public abstract Object create(String userData);
	
}
