package com.renlerex.saf.plugins.batchplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.plugins.batchplugin.tasks.BatchTask;
import com.renlerex.saf.plugins.statusplugin.StatusPlugin;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * A batch file's targets are built by the task creators registered for their tags; the default
 * target calls another one, whose status reporter then writes each status change through the
 * given statement. Tags without a task are left out. (BatchAction.runBatch reads the file only
 * behind the licence's batch module, so the run is put together here as its createBatchRun does.)
 */
public class BatchRunTest
{
	/** The database of the status reporter: records what its statements execute. */
	public static final class StatusDriver implements Driver
	{
		static final List<List<Object>> EXECUTED = new ArrayList<>();

		static
		{
			try
			{
				DriverManager.registerDriver(new StatusDriver());
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
		}

		public Connection connect(String url, Properties info)
		{
			if (!acceptsURL(url))
				return null;
			return (Connection)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(connection, method, args) -> {
					Object[] row = { args[0], null, null };
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class },
						(statement, call, parameters) -> {
							if (call.getName().startsWith("set"))
								row[(Integer)parameters[0]] = parameters[1];
							else if (call.getName().equals("execute"))
								EXECUTED.add(Arrays.asList(row.clone()));
							return call.getReturnType() == boolean.class ? false : null;
						});
				});
		}

		public boolean acceptsURL(String url)
		{
			return url.startsWith("jdbc:status:");
		}

		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
		{
			return new DriverPropertyInfo[0];
		}

		public int getMajorVersion()
		{
			return 1;
		}

		public int getMinorVersion()
		{
			return 0;
		}

		public boolean jdbcCompliant()
		{
			return false;
		}

		public Logger getParentLogger()
		{
			return null;
		}
	}

	@Test
	public void defaultTargetCallsTheStatusReporterTarget() throws Exception
	{
		Element root = new SAXBuilder().build(new StringReader("<batch default='main'>"
			+ "<target name='main'><batchcall target='status'/><closeruleset/><bimmark/><batchcall/></target>"
			+ "<target name='status'><setstatusreporter driver='" + StatusDriver.class.getName()
			+ "' url='jdbc:status:progress' statement='UPDATE progress SET task = ?, percent = ?'/></target>"
			+ "</batch>")).getRootElement();
		BatchPlugin plugin = BatchPlugin.getInstance();
		BatchRun run = new BatchRun(root.getAttributeValue("default"));
		List<BatchTask> tasks = new ArrayList<>();
		for (Object t : root.getChildren())
		{
			Element targetElement = (Element)t;
			BatchTarget target = new BatchTarget(targetElement.getAttributeValue("name"));
			for (Object child : targetElement.getChildren())
			{
				BatchTask task = plugin.getTaskCreator(((Element)child).getName()).createTask(run, (Element)child);
				target.addTask(task);
				tasks.add(task);
			}
			run.addTarget(target);
		}
		// closeruleset, bimmark and a call without a target give no task
		assertEquals(Arrays.asList(null, null, null), tasks.subList(1, 4));
		assertNull(plugin.getTaskCreator("Check"));

		run.run();
		StatusPlugin status = StatusPlugin.getInstance();
		try
		{
			status.setStatus("Checking", 40);
			status.setStatus("Checking", 40);
			status.setStatus("Reporting", 100);
		}
		finally
		{
			status.removePlugInStateChangedListener((PlugInStateChangedListener)tasks.get(4));
		}
		String sql = "UPDATE progress SET task = ?, percent = ?";
		assertEquals(Arrays.asList(Arrays.asList(sql, "Checking", 40), Arrays.asList(sql, "Reporting", 100)),
			StatusDriver.EXECUTED);
	}
}
