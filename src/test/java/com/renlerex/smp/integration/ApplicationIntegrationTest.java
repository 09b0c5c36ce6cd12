/*
 * Drives ApplicationIntegration.startup with a callback handler made as a dynamic proxy, and with
 * a fresh folder tree for each product under a temporary folder. Startup runs either against the
 * LicenseService started on this machine or with no service at all. The handler answers login
 * prompts from a queue and records every IntegrationError it is given. Each test then checks the
 * order of the errors and that no certificate or licence state file was written.
 */
package com.renlerex.smp.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.LicenseService;

/**
 * The start's licence check against the refusing service on this machine (and without it), from
 * ApplicationIntegration on: no login, registration, startup or checkout gets through.
 */
public class ApplicationIntegrationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Errors in the order errorHandler received them.
	 */
	private final List<IntegrationError> errors = new ArrayList<>();
	/**
	 * Answers to the login prompts. poll returns null once the queue is empty, and the handler
	 * passes that null on as its answer.
	 */
	private final Deque<IntegrationLoginDetails> logins = new ArrayDeque<>();

	/**
	 * Creates the configs, usercerts and licenses folders under tmp/product. The config and
	 * certificate files themselves are not created, so a test that needs them writes them.
	 */
	private ApplicationIntegrationParameters params(String product) {
		File dir = new File(tmp.getRoot(), product);
		new File(dir, "configs").mkdirs();
		new File(dir, "usercerts").mkdirs();
		new File(dir, "licenses").mkdirs();
		ApplicationIntegrationParameters params = new ApplicationIntegrationParameters();
		params.setIntegrationConfigFile(new File(dir, "configs/integration.config"));
		params.setUserCertificateFile(new File(dir, "usercerts/user.certificate"));
		params.setHiddenFilesDirectory(dir);
		params.setLicenseFileDirectory(new File(dir, "licenses"));
		return params;
	}

	/**
	 * The user's side: gives the queued logins, then gives up; closes the viewer dialog.
	 */
	private IntegrationCallBackHandler user() {
		return (IntegrationCallBackHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IntegrationCallBackHandler.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getUsernameAndPasswordOrOffline":
						case "getEmailAndLicenseKey":
							// Both prompts draw from the same queue, so one queued entry answers
							// only the first prompt asked.
							return logins.poll();
						case "errorHandler":
							errors.add((IntegrationError) args[0]);
							return null;
						case "switchToProduct":
							// Switching product builds a fresh folder tree under the new product
							// name.
							return params((String) args[0]);
						case "showSMVRegistrationDialog":
							((SMVLoginData) args[0]).setUserAction(SMVLoginData.UserAction.CLOSE);
							return null;
						case "getApplicationVersion":
							return "9.8";
						case "isOfflineLicense":
							return false;
						default:
							return null;
					}
				});
	}

	@Test
	public void newUserIsRefusedByTheService() throws IOException {
		ApplicationIntegrationParameters params = params("SMC");
		logins.add(new IntegrationLoginDetails("user@example.com", "secret", ""));
		HttpServer service = LicenseService.start();
		try {
			assertFalse(new ApplicationIntegration(params, "SMC", "app").startup(user(), "SMC"));
		} finally {
			// The server is stopped in finally, so a failed assertion leaves no server running on
			// its port for later tests.
			service.stop(0);
		}
		assertEquals(Collections.singletonList(IntegrationError.SSC_CONNECTION_UNAUTHORIZED), errors);
		// The refused login leaves no user certificate file behind.
		assertFalse(params.getUserCertificateFile().exists());
	}

	@Test
	public void withoutServiceTheConnectionFails() {
		ApplicationIntegrationParameters params = params("SMC");
		logins.add(new IntegrationLoginDetails("user@example.com", "secret", ""));
		IntegrationCallBackHandler user = user();
		ApplicationIntegration integration = new ApplicationIntegration(params, "SMC", "app");
		// No service is started in this test, so the connection cannot be made.
		assertFalse(integration.startup(user, "SMC"));
		assertEquals(Collections.singletonList(IntegrationError.SSC_UNREACHABLE_ERROR), errors);
		// after the primary services failed, the fallback ones were used
		assertEquals(ConnectionState.CANNOT_CONNECT, integration.checkFailedConnections(user).get("localhost:18081"));
	}

	@Test
	public void registeredUserGetsNoLicense() throws IOException {
		ApplicationIntegrationParameters params = params("SMC");
		// The config names an already registered user, and the one-byte certificate file only has
		// to exist. No login is queued, so any prompt is answered with null.
		Files.write(params.getIntegrationConfigFile().toPath(), Arrays.asList("licensing.username=user@example.com",
				"licensing.key=key", "licensing.domain.named=named", "licensing.domain.anon=anon"), StandardCharsets.ISO_8859_1);
		Files.write(params.getUserCertificateFile().toPath(), new byte[] { 1 });
		ApplicationIntegration integration = new ApplicationIntegration(params, "SMC", "app");
		HttpServer service = LicenseService.start();
		try {
			assertFalse(integration.startup(user(), "SMC"));
		} finally {
			service.stop(0);
		}
		// The three errors are expected in exactly this order, ending with access denied at
		// checkout.
		assertEquals(Arrays.asList(IntegrationError.SSC_CONNECTION_UNAUTHORIZED, IntegrationError.SSC_REGISTERED_LICENSING_FAILED,
				IntegrationError.LICENSING_CHECKOUT_ACCESS_DENIED), errors);
		// The refused checkout writes no licence state file.
		assertFalse(new File(params.getLicenseFileDirectory(), "license_state.dat").exists());
		// the offline licence tool: neither a ticket nor an activation
		assertNull(integration.getOfflineLicenseTicket(3600));
		assertFalse(integration.activateOfflineLicense("state"));
	}
}
