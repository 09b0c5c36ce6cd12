/*
 * Grid product with three axis lists, u, v and w, each null until its setter stores a list by
 * reference; getAllAxes merges them into one list.
 */
package com.renlerex.sae.renlerex.construction;

import java.util.ArrayList;

public class SGrid extends SProduct {
	private static final long serialVersionUID = 3258410651167567928L;
        
        /**
         * Null means no axes have been set in this direction.
         */
        private ArrayList<SGridAxis> uAxes = null;
        private ArrayList<SGridAxis> vAxes = null;
        private ArrayList<SGridAxis> wAxes = null;
	
	public ArrayList<SGridAxis> getwAxes() {
		return wAxes;
	}

	public void setwAxes(ArrayList<SGridAxis> wAxes) {
		this.wAxes = wAxes;
	}

	public ArrayList<SGridAxis> getuAxes() {
		return uAxes;
	}

	public void setuAxes(ArrayList<SGridAxis> uAxes) {
		this.uAxes = uAxes;
	}

	public ArrayList<SGridAxis> getvAxes() {
		return vAxes;
	}

	public void setvAxes(ArrayList<SGridAxis> vAxes) {
		this.vAxes = vAxes;
	}


	/**
     	* Get all u, v and w axes of this grid. 
    	* @param axes the list in which the axes will be collected
    	*/
   	public void getAllAxes(ArrayList<SGridAxis> axes) {
        // Appends u, then v, then w axes after whatever axes already holds; unset lists are
        // skipped and axes itself must not be null.
        if (getuAxes() != null) {
        	axes.addAll(getuAxes());
        }
        if (getvAxes() != null) {
        	axes.addAll(getvAxes());
        }
        if (getwAxes() != null) {
        	axes.addAll(getwAxes());
        }
    	}
}
