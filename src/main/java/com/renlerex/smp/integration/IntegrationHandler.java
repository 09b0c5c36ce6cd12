/*
 * All of the public network operations route through the private send method. First post or
 * HttpGet builds the request, and certificate decides whether a client key store is loaded. Then
 * send builds a fresh HTTP client, applies the proxy and basic authentication, and hands a 2xx
 * body to an EntityReader. Failures travel in the private RequestFailed exception, and each public
 * method turns them into a returned IntegrationError, a null or false result, or the error field
 * of a startup result. The class also reads and writes local licence state: a serialised viewer
 * Pro licensing object, a free licence key file and the user's PKCS#12 certificate.
 */
package com.renlerex.smp.integration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlerex.machineutils.HardwareInfo;
import com.renlerex.smp.data.dataobject.license.SMVFreeLicense;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.registration.SMPRegistrationResult;
import com.renlerex.smp.data.dataobject.registration.SMPUserRegistrationResponse;
import com.renlerex.smp.data.dataobject.startup.SMCStartUp;
import com.renlerex.smp.data.dataobject.startup.SMPLicensing;
import com.renlerex.smp.data.dataobject.startup.SMPSMVLicensing;
import com.renlerex.smp.data.dataobject.startup.SMVStartUp;
import com.renlerex.smp.data.dataobject.startup.SMVStartupResult;
import com.renlerex.smp.data.dataobject.system.SMPResult;
import com.renlerex.smp.proxy.RequestProxyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the licensing and marketplace service. Requests and answers are JSON over HTTP(S). A
 * refusal is an error status whose body names the IntegrationError, e.g. {"error":"LICENSE_EXPIRED"}.
 * On the primary HTTPS services the user's certificate (a PKCS#12 key store locked with the
 * licensing password) is presented; every request after registration also carries the user name
 * and licensing password as basic authentication.
 */
public final class IntegrationHandler {

	private static final Logger LOG = LoggerFactory.getLogger(IntegrationHandler.class);
	/**
	 * Configured once and then shared; ignoring unknown properties lets the answers contain fields
	 * that the data objects do not declare.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * Milliseconds: the HTTP connect timeout in send and the default for checkConnection; the
	 * socket read timeout in send is a separate 60 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * File names inside the directory that callers pass: the Pro file holds a Java-serialised
	 * object, and the free file holds the raw key text.
	 */
	private static final String SMV_PRO_LICENSE_FILE = "smvpro.license";
	private static final String SMV_FREE_LICENSE_FILE = "smvfree.key";

	private IntegrationHandler() {
	}

	/**
	 * Carries an IntegrationError out of the private helpers; each public method that calls them
	 * catches it and converts it.
	 */
	private static final class RequestFailed extends Exception {
		private static final long serialVersionUID = 1L;
		private final IntegrationError error;

		private RequestFailed(IntegrationError error) {
			// The error must not be null, since its name becomes the exception message shown in
			// logs.
			super(error.name());
			this.error = error;
		}
	}

	/**
	 * Turns the body of a 2xx response into the result; it runs while the response is still open,
	 * so a streaming reader must finish inside read.
	 */
	private interface EntityReader<T> {
		T read(HttpEntity entity) throws IOException;
	}

	/**
	 * Registers the user of the login; the certificate the service issues is written to certFile
	 * and the licensing password is set on the login.
	 *
	 * @return null on success, otherwise the error
	 */
	public static IntegrationError register(String url, boolean primary, String certFile, IntegrationLoginDetails login,
			RequestProxyConfig proxy, String product) {
		// A HashMap, so the key order in the JSON body is not fixed.
		Map<String, String> request = new HashMap<>();
		request.put("username", login.getUsername());
		request.put("password", login.getPassword());
		request.put("product", product);
		try {
			// No SSL context and no login are passed, because before registration there is no
			// certificate or licensing password to present.
			SMPRegistrationResult result = send(post(url + "/register", request), null, null, proxy, json(SMPRegistrationResult.class));
			// Overwrites any certificate already at that path; the licensing password is set only
			// after the write succeeds, so a failed write leaves the login unchanged.
			Files.write(new File(certFile).toPath(), result.getCertificate());
			login.setLicensingPassword(result.getLicensingKey());
			return null;
		} catch (RequestFailed e) {
			return e.error;
		} catch (IOException e) {
			LOG.error("Could not write user certificate", e);
			return IntegrationError.USER_CERTIFICATE_FILE_ERROR;
		}
	}

	/**
	 * Creates a user from the e-mail address and licence key of the login.
	 *
	 * @return null on success, otherwise the error
	 */
	public static IntegrationError createUser(SSLContext sslContext, IntegrationLoginDetails login, String url, String basicAuthUser,
			String tokenPassword, RequestProxyConfig proxy) {
		Map<String, String> request = new HashMap<>();
		// Here the login's user name field holds the e-mail address.
		request.put("email", login.getUsername());
		request.put("licenseKey", login.getLicenseKey());
		HttpPost post = post(url + "/users", request);
		// Authenticates with the explicit token credentials; send gets a null login, so it adds no
		// Authorization header of its own that would replace this one.
		post.setHeader(HttpHeaders.AUTHORIZATION, basicAuthentication(basicAuthUser, tokenPassword));
		try {
			// The caller's SSL context is used as it is; unlike the other calls, it is not built
			// from a certificate file.
			SMPUserRegistrationResponse response = send(post, sslContext, null, proxy, json(SMPUserRegistrationResponse.class));
			// Only the password URL of the answer is used, and only for logging.
			LOG.info("User created, password to be set at {}", response.getPasswordUrl());
			return null;
		} catch (RequestFailed e) {
			return e.error;
		}
	}

	public static StartupResult startup(String url, boolean primary, SMCStartUp startUp, String certFile, IntegrationLoginDetails login,
			RequestProxyConfig proxy) {
		StartupResult result = new StartupResult();
		try {
			// The certificate is loaded before send runs, so a key store that will not open ends
			// the call with USER_CERTIFICATE_FILE_ERROR without contacting the service; refusals
			// and failures are stored as the result's error instead of being thrown.
			result.setLicensing(send(post(url + "/startup", startUp), certificate(url, primary, certFile, login), login, proxy,
					json(SMPLicensing.class)));
		} catch (RequestFailed e) {
			result.setError(e.error);
		}
		return result;
	}

	public static SMVStartupResult smvStartup(String url, boolean primary, SMVStartUp startUp, String certFile, IntegrationLoginDetails login,
			RequestProxyConfig proxy) {
		SMVStartupResult result = new SMVStartupResult();
		try {
			// Same flow as startup, for the viewer report at /smvstartup with an SMPSMVLicensing
			// answer.
			result.setLicensing(send(post(url + "/smvstartup", startUp), certificate(url, primary, certFile, login), login, proxy,
					json(SMPSMVLicensing.class)));
		} catch (RequestFailed e) {
			result.setError(e.error);
		}
		return result;
	}

	/**
	 * Checks that the stored certificate still opens with the password the service now has for the
	 * user and holds the user's key.
	 *
	 * @return null if it does, otherwise the error
	 */
	public static IntegrationError checkStoredPassword(String password, String username, File certFile) {
		try (InputStream in = new FileInputStream(certFile)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// A wrong password normally shows up as an IOException from load and lands in the
			// catch below.
			keyStore.load(in, password.toCharArray());
			// Aliases are compared in lower case, so the case of the user name does not matter;
			// for example, the user USER1 needs the alias user1.
			return keyStore.containsAlias(username.toLowerCase()) ? null : IntegrationError.SSC_CONNECTION_UNAUTHORIZED;
		} catch (GeneralSecurityException | IOException e) {
			LOG.error("Stored certificate does not match the service", e);
			// A readable file that still fails means a wrong password or format; a missing or
			// unreadable file is reported as a file problem.
			return certFile.canRead() ? IntegrationError.SSC_CONNECTION_UNAUTHORIZED : IntegrationError.USER_CERTIFICATE_FILE_ERROR;
		}
	}

	/**
	 * @return the first IPv4 address of an active network interface, else that of the local host
	 */
	public static String determineIPv4() throws UnknownHostException {
		try {
			// Interfaces are tried in the order the platform lists them; the first IPv4 address of
			// the first interface that is up and not loopback wins, and IPv6 addresses are
			// skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					for (InetAddress address : Collections.list(ni.getInetAddresses())) {
						if (address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			}
		} catch (IOException e) {
			// Failures while enumerating are only logged, and the method falls back to the local
			// host address.
			LOG.warn("Could not read network interfaces", e);
		}
		// UnknownHostException from this lookup is the checked failure passed on to the caller.
		return InetAddress.getLocalHost().getHostAddress();
	}

	/**
	 * The secret that protects the user's licence state files: a SHA-256 digest of the user name.
	 */
	public static String getPrivateKeystoreKey(String username) throws NoSuchAlgorithmException {
		// Lower-casing first makes the secret the same for any case of the user name; the result
		// is 64 lowercase hex characters, two for each of the 32 digest bytes.
		return Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(username.toLowerCase().getBytes(StandardCharsets.UTF_8)));
	}

	public static void persistSMVProLicense(File directory, SMPSMVLicensing licensing) {
		// Java serialisation, which replaces any earlier file; a failure, including a class that
		// cannot be serialised, is only logged, so callers get no signal that nothing was saved.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(directory, SMV_PRO_LICENSE_FILE)))) {
			out.writeObject(licensing);
		} catch (IOException e) {
			LOG.error("Could not persist SMV Pro license", e);
		}
	}

	/**
	 * @return the licensing persisted for the user, or null
	 */
	public static SMPSMVLicensing loadSMVProLicense(File directory, String username) {
		// A missing file gives null without logging.
		File file = new File(directory, SMV_PRO_LICENSE_FILE);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				// ClassCastException is caught below, so a file holding some other type yields
				// null instead of an exception.
				SMPSMVLicensing licensing = (SMPSMVLicensing) in.readObject();
				// Compared ignoring case, in line with the lower-cased alias and key secret; a
				// licence stored for another user, or for no user, gives null.
				if (licensing.getUsername() != null && licensing.getUsername().equalsIgnoreCase(username)) {
					return licensing;
				}
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				LOG.error("Could not load SMV Pro license", e);
			}
		}
		return null;
	}

	public static void persistSMVFreeLicense(File directory, String key) {
		try {
			// Stores the key text as UTF-8, replacing any earlier key; errors are only logged.
			Files.write(new File(directory, SMV_FREE_LICENSE_FILE).toPath(), key.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LOG.error("Could not persist SMV Free license", e);
		}
	}

	/**
	 * @return the free licence stored in the directory, decoded for the user, or null
	 */
	public static SMVFreeLicense getLocalSMVFreeLicense(File directory, String username) {
		File file = new File(directory, SMV_FREE_LICENSE_FILE);
		try {
			// A missing file gives null; an existing one is read whole as UTF-8 and handed to
			// decodeSMVFreeLicense.
			return file.exists() ? decodeSMVFreeLicense(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), username) : null;
		} catch (IOException e) {
			LOG.error("Could not read SMV Free license", e);
			return null;
		}
	}

	/**
	 * A free licence key is encrypted with a key of the licensing service; this build holds none,
	 * so no key decodes.
	 */
	public static SMVFreeLicense decodeSMVFreeLicense(String key, String username) {
		LOG.warn("Free license key of {} cannot be decoded: no license key in this build", username);
		return null;
	}

	/**
	 * A free licence is valid for this machine until its expiration date.
	 */
	public static boolean isValidSMVFreeLicense(SMVFreeLicense license) {
		// Checked in order: a null licence or date fails first; the date must be strictly after
		// now; and the stored machine id must equal the one HardwareInfo reports for this machine.
		return license != null && license.getExpirationDate() != null && license.getExpirationDate().after(new Date())
				&& Objects.equals(license.getMachineId(), new HardwareInfo().getId());
	}

	public static SMPResult<SMPProduct> getAvailableProducts(String url, boolean primary, String certFile, IntegrationLoginDetails login,
			Platform platform, ProductType productType, ProductSortOrder order, int startIndex, int amount, String productId, String version,
			RequestProxyConfig proxy) {
		try {
			// URIBuilder encodes each value; platform, productType and order must be non-null
			// because their names are read. startIndex and amount page the listing: for example,
			// start 20 with amount 10 asks for the third page of ten.
			URIBuilder uri = new URIBuilder(url + "/products").addParameter("productId", productId).addParameter("platform", platform.name())
					.addParameter("type", productType.name()).addParameter("order", order.name())
					.addParameter("start", Integer.toString(startIndex)).addParameter("amount", Integer.toString(amount))
					.addParameter("version", version);
			// The generic result type is built at run time because SMPResult<SMPProduct> cannot be
			// named as a Class; with SMPResult.class alone, Jackson would leave the list elements
			// as maps.
			return send(new HttpGet(uri.build()), certificate(url, primary, certFile, login), login, proxy,
					json(MAPPER.getTypeFactory().constructParametricType(SMPResult.class, SMPProduct.class)));
		} catch (RequestFailed | URISyntaxException e) {
			LOG.error("Could not get available products", e);
			return null;
		}
	}

	public static byte[] getBytes(String url, boolean primary, String certFile, IntegrationLoginDetails login, String getString,
			RequestProxyConfig proxy) {
		try {
			// getString is appended to the path as it is given, and the whole body is read into
			// memory.
			return send(new HttpGet(url + "/" + getString), certificate(url, primary, certFile, login), login, proxy, EntityUtils::toByteArray);
		} catch (RequestFailed e) {
			LOG.error("Could not get " + getString, e);
			return null;
		}
	}

	public static SMPProduct getProductDetailedInfo(SMPProduct product, String url, boolean primary, String certFile,
			IntegrationLoginDetails login, Platform platform, RequestProxyConfig proxy) {
		try {
			// Built by hand rather than with URIBuilder, so the product id goes into the path
			// unencoded and must already be valid there.
			return send(new HttpGet(url + "/products/" + product.getProductId() + "?platform=" + platform.name()),
					certificate(url, primary, certFile, login), login, proxy, json(SMPProduct.class));
		} catch (RequestFailed e) {
			LOG.error("Could not get product details", e);
			return null;
		}
	}

	/**
	 * Hands the product's archive to the handler.
	 *
	 * @return the handler's result, false if the download failed
	 */
	public static boolean downloadProduct(SMPProduct product, String url, boolean primary, String certFile, IntegrationLoginDetails login,
			Platform platform, InputStreamHandler handler, RequestProxyConfig proxy) {
		try {
			// The handler reads the stream inside send, before the response is closed, and its
			// boolean becomes this method's result; the length is negative when the service sends
			// none, and the file name offered is the product id plus .zip.
			return send(new HttpGet(url + "/products/" + product.getProductId() + "/download?platform=" + platform.name()),
					certificate(url, primary, certFile, login), login, proxy,
					entity -> handler.handle(entity.getContent(), entity.getContentLength(), product.getProductId() + ".zip"));
		} catch (RequestFailed e) {
			LOG.error("Could not download product", e);
			return false;
		}
	}

	public static ConnectionState checkConnection(String host, int port) {
		// Uses the same 5000 ms that HTTP requests use as their connect timeout.
		return checkConnection(host, port, CONNECTION_TIMEOUT);
	}

	public static ConnectionState checkConnection(String host, int port, int timeoutMs) {
		InetAddress address;
		try {
			// Resolution is done on its own so an unknown host can be told apart from an
			// unreachable one: a misspelled host gives CANNOT_RESOLVE, while a closed port gives
			// CANNOT_CONNECT.
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			return ConnectionState.CANNOT_RESOLVE;
		}
		// The socket only tests the connection and is closed at once by try-with-resources; a
		// timeout also counts as CANNOT_CONNECT.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, port), timeoutMs);
			return ConnectionState.OK;
		} catch (IOException e) {
			return ConnectionState.CANNOT_CONNECT;
		}
	}

	/**
	 * Posts a message that needs no answer.
	 *
	 * @return null if the service took it, otherwise the error
	 */
	static IntegrationError sendMessage(String url, Object message, RequestProxyConfig proxy) {
		try {
			// The reader ignores the body, so any 2xx answer counts as accepted; neither a
			// certificate nor a login is sent.
			send(post(url, message), null, null, proxy, entity -> null);
			return null;
		} catch (RequestFailed e) {
			return e.error;
		}
	}

	private static HttpPost post(String url, Object body) {
		HttpPost post = new HttpPost(url);
		try {
			// The body is serialised up front into a byte entity, so the request has a known
			// length and can be repeated.
			post.setEntity(new ByteArrayEntity(MAPPER.writeValueAsBytes(body), ContentType.APPLICATION_JSON));
		} catch (JsonProcessingException e) {
			// A body that cannot be serialised escapes as an unchecked exception, not as an
			// IntegrationError.
			throw new IllegalArgumentException(e);
		}
		return post;
	}

	private static <T> EntityReader<T> json(Class<T> type) {
		// Deserialises straight from the entity stream, which send closes together with the
		// response.
		return entity -> MAPPER.readValue(entity.getContent(), type);
	}

	/**
	 * For generic targets such as SMPResult<SMPProduct>, whose element type a Class cannot carry.
	 */
	private static <T> EntityReader<T> json(JavaType type) {
		return entity -> MAPPER.readValue(entity.getContent(), type);
	}

	private static String basicAuthentication(String user, String password) {
		// Basic scheme: user and password joined by a colon, UTF-8 encoded, then Base64; for
		// example, user a with password b gives Basic YTpi.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the SSL context with the user's certificate for a primary HTTPS service, else null
	 */
	private static SSLContext certificate(String url, boolean primary, String certFile, IntegrationLoginDetails login) throws RequestFailed {
		// No client certificate is used for a non-primary service, for plain HTTP, or while the
		// certificate file does not exist yet, as before registration; the request then carries
		// only basic authentication, if any.
		if (!primary || !url.startsWith("https:") || !new File(certFile).exists()) {
			return null;
		}
		try {
			// The login must hold a licensing password, which unlocks both the key store and the
			// key inside it.
			char[] password = login.getLicensingPassword().toCharArray();
			return SSLContexts.custom().loadKeyMaterial(new File(certFile), password, password).build();
		} catch (GeneralSecurityException | IOException e) {
			LOG.error("Could not load user certificate", e);
			// A wrong password or damaged file stops the request before anything is sent.
			throw new RequestFailed(IntegrationError.USER_CERTIFICATE_FILE_ERROR);
		}
	}

	/**
	 * Sends the request; a successful answer goes to the reader, any other is a refusal.
	 */
	private static <T> T send(HttpRequestBase request, SSLContext sslContext, IntegrationLoginDetails login, RequestProxyConfig proxy,
			EntityReader<T> reader) throws RequestFailed {
		// A new client for each request, taking proxy and SSL defaults from system properties;
		// reading stops with an error after 60 seconds without data.
		HttpClientBuilder builder = HttpClients.custom().useSystemProperties()
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(CONNECTION_TIMEOUT).setSocketTimeout(60000).build());
		if (sslContext != null) {
			// The custom context replaces the system SSL defaults for this client only.
			builder.setSSLContext(sslContext);
		}
		if (proxy != null) {
			// The proxy writes its settings into the request's config and supplies the credentials
			// for proxy authentication.
			proxy.setHttpRequestBaseConfig(request);
			builder.setDefaultCredentialsProvider(proxy.getCredentialsProvider());
		}
		// Added only when a licensing password exists, so calls made before registration go out
		// without this header.
		if (login != null && login.getLicensingPassword() != null) {
			request.setHeader(HttpHeaders.AUTHORIZATION, basicAuthentication(login.getUsername(), login.getLicensingPassword()));
		}
		// Both client and response are closed on exit, so the reader must consume the entity
		// before it returns.
		try (CloseableHttpClient client = builder.build(); CloseableHttpResponse response = client.execute(request)) {
			int status = response.getStatusLine().getStatusCode();
			// Any 2xx status counts as success: for example, 201 goes to the reader, while 304
			// goes to refusal.
			if (status / 100 == 2) {
				return reader.read(response.getEntity());
			}
			IntegrationError error = refusal(status, response.getEntity());
			LOG.warn("{} refused with status {}: {}", request.getURI(), status, error);
			throw new RequestFailed(error);
		} catch (JsonProcessingException e) {
			LOG.error("Unreadable answer from " + request.getURI(), e);
			throw new RequestFailed(IntegrationError.SSC_UNSPECIFIED_ERROR);
		} catch (SSLException e) {
			LOG.error("SSL error with " + request.getURI(), e);
			throw new RequestFailed(IntegrationError.SSL_ERROR);
		} catch (IOException e) {
			LOG.error("Could not reach " + request.getURI(), e);
			throw new RequestFailed(IntegrationError.SSC_UNREACHABLE_ERROR);
		}
	}

	/**
	 * The error the body names; without one it follows from the status.
	 */
	private static IntegrationError refusal(int status, HttpEntity entity) {
		if (entity != null) {
			try {
				// When the body is not JSON, has no error field, or names no constant, this throws
				// and the status decides instead: a 403 with an HTML page yields
				// SSC_CONNECTION_UNAUTHORIZED, and a 500 without an error field yields
				// SSC_UNSPECIFIED_ERROR.
				return IntegrationError.valueOf(MAPPER.readTree(entity.getContent()).path("error").asText());
			} catch (IOException | IllegalArgumentException e) {
				LOG.debug("Refusal names no error", e);
			}
		}
		switch (status) {
			case 401:
			case 403:
				return IntegrationError.SSC_CONNECTION_UNAUTHORIZED;
			// 407 is the proxy asking for credentials, which is kept apart from the service's own
			// 401 and 403.
			case 407:
				return IntegrationError.HTTP_PROXY_AUTHENTICATION_FAILED;
			default:
				return IntegrationError.SSC_UNSPECIFIED_ERROR;
		}
	}
}
