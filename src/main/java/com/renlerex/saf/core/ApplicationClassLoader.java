/*
 * Class loader based on SAEClassLoader, which Application.getClassLoader creates for SMC or viewer
 * sessions; it registers as parallel capable and makes addURL public.
 */
package com.renlerex.saf.core;

import com.renlerex.sae.redox.SAEClassLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationClassLoader extends SAEClassLoader {
	
	private static final Logger LOG = LoggerFactory.getLogger(ApplicationClassLoader.class);
	
	static{
		// Must run in the static initializer, before any instance exists; on failure only a
		// warning is logged and the loader still works, just without parallel class loading.
		boolean success = registerAsParallelCapable();
		if(!success){
			LOG.warn("Could not register as parallel capable");
		}
	}

	public ApplicationClassLoader() throws MalformedURLException {
		super();
	}
	/**
	 * For making this query public.
	 */
	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}
}
