/*
 * Registers itself as an install4j startup listener so that a file name passed on a launch opens
 * as a model. A null or empty name, or a path that does not exist, is ignored. Otherwise opening
 * is queued through ModelChecker.addStartRunnable rather than done inside the callback.
 */
package com.renlerex.modelchecker.core;

import com.install4j.api.launcher.StartupNotification;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.File;

final class Install4JStartUpListener implements StartupNotification.Listener
{

	static void setup(ModelChecker modelChecker)
	{
		// The constructor registers the instance, so the returned reference is not kept here.
		new Install4JStartUpListener(modelChecker);
	}

	private Install4JStartUpListener(ModelChecker modelChecker)
	{
		StartupNotification.registerStartupListener(this);
	}

	@Override
	public void startupPerformed(String fileName)
	{
		System.out.println("startupPerformed called with: " + fileName);
		if (fileName != null && fileName.length() > 0)
		{
			final File file = new File(fileName);
			if (!file.exists())
			{
				return;
			}

			// The file is captured as a final local for the runnable, which opens it as a
			// one-element array through the multi-model open action.
			ModelChecker.addStartRunnable(new Runnable()
			{

				@Override
				public void run()
				{
					ProductModelHandlingPlugin.getInstance().getMultiModelOpenAction().openModels(
						new File[] { file });
				}
			});
		}
	}
}
