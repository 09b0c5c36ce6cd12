/*
 * Manages a software license checkout against a license server through an IlsClient: online
 * checkout and renewal, offline ticket creation and activation, validity checks, check-in, and a
 * background heartbeat thread. After a successful checkout, the client's state is saved as a
 * string, paired with a machine fingerprint and written to a license state file. Validity checks
 * and check-in read that file back and restore the master, slave and clock-check hfiles from it.
 * Time left is computed from the checkout date plus the granted duration. A cached IlsClient field
 * is shared by the online paths and is rebuilt with the configured overdraft once a checkout has
 * succeeded; checkIn refuses to run while the heartbeat thread exists.
 */
package com.renlerex.licensing.orion;

import com.renlerex.licensing.common.LicenseHandler;
import com.renlerex.licensing.common.LicenseHandlerParams;
import com.renlerex.licensing.common.LicenseHandlerStatus;
import com.renlerex.licensing.common.LicenseValidityResponse;
import com.renlerex.licensing.common.LicenseValidityResponse.CheckoutStatus;
import com.renlerex.licensing.common.LicensingActionHandler;
import com.renlerex.licensing.orion.LicenseFingerprint.FingerprintCheckResult;
import com.vs.ils.client.IlsClient;
import com.vs.ils.client.IlsFingerprint.FingerprintInfo;
import com.vs.ils.crypt.PkCrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of LicenseHandler
 * 
 * 
 * 
 *
 */
public class LicenseHandlerImpl implements LicenseHandler
{
  /**
   * The state file is stored in the license file directory and holds two lines: the saved checkout
   * state first, then the machine fingerprint.
   */
  private static final String LICENSE_STATE_FILE                 = "license_state.dat";
  /**
   * The three hfile names below are appended to the hfile directory and passed together to
   * restoreCheckoutStateMs and dropHfile; the master file also goes to saveCheckoutState, and the
   * slave file to updateHfile.
   */
  private static final String CLOCK_CHECK_FILE                   = "clock_hfile.ihf";
  private static final String SLAVE_FILE                         = "slave_hfile.ihf";
  private static final String MASTER_FILE                        = "master_hfile.ihf";
  /**
   * Caps each heartbeat sleep at 300 seconds, so the updater rechecks at least every five minutes
   * even when the computed renew interval is longer.
   */
  private static final long MAXIMUM_ALLOWED_SLEEP_TIME_SECONDS   = 5L * 60L;
  /**
   * Equals 5,184,000 seconds; extendCheckOut rejects any requested duration above it.
   */
  private static final long MAXIMUM_ALLOWED_EXTENSION_TIME       = 60L * 60L * 24L * 60L; // 60 days
  /**
   * Server message prefix for status 13; the text after it is returned to callers as checkoutInfo.
   */
  private static final String AGILIS_ALREADY_CHECKED_OUT_STRING  = "Already checked out to user on machine:";

  final static Logger LOG = LoggerFactory.getLogger( LicenseHandlerImpl.class );
  private OrionLicenseParams orionParams;
  private LicenseHandlerParams params;
  /**
   * Null whenever no updater is running; startAutomaticLicenseUpdater refuses to start a second
   * one while this is set.
   */
  private Thread updateThread = null;
  /**
   * Loop condition read by the updater thread; stopAutomaticLicenseUpdater clears it.
   */
  private boolean threadLoop = true;

  /**
   * Passed to the IlsClient constructor as the number of points this client consumes.
   */
  private static int points = 1; // number of points that this client will consume
  /**
   * When false, checkValidityAndRenew does not renew a checkout that is near expiry, but it still
   * checks out once the checkout has expired.
   */
  private boolean onlineMode;
  /**
   * Becomes true the first time an online checkout saves its state, and stays true afterwards;
   * checkOutOnline compares it before and after a checkout so that the client is switched to
   * overdraft only once.
   */
  private boolean successfulCheckout = false;
  
  /**
   * Stays null until parseOptions sees a non-null options string; each later parse replaces the
   * whole map.
   */
  private Map<String, String> optionsMap = null;
  /**
   * Lazily created by getIlsClient and discarded by reinitilializeClientToUseOverdraft; the
   * offline activation, validity check and check-in paths use their own local clients instead.
   */
  private IlsClient client;

  /**
   * Only stores the settings; no IlsClient is built until an online method first needs one.
   */
  public LicenseHandlerImpl( LicenseHandlerParams params, OrionLicenseParams orionParams, boolean onlineMode )
  {
    this.params = params;
    this.orionParams = orionParams;

    this.onlineMode = onlineMode;
  }

  /**
   * Proxy host and port are applied only when a host is configured, and credentials only when a
   * username is also set.
   */
  private void setIlsClientProxy( IlsClient client )
  {
    if( orionParams.getProxyHost() != null )
    {
      client.setHttpProxyServer( orionParams.getProxyHost() );
      client.setHttpProxyPort( orionParams.getProxyPort() );

      if( orionParams.getProxyUsername() != null )
      {
        client.setHttpProxyUser( orionParams.getProxyUsername() );
        client.setHttpProxyPassword( orionParams.getProxyPassword() );
      }
    }
  }

  /**
   * Uses the cached client, built without overdraft if it does not exist yet. Saves its checkout
   * state from the master hfile and wraps that state with makeSystemFingerprint for the product
   * and the given seconds. Returns null if the host name cannot be resolved or the state cannot be
   * saved; otherwise returns the ticket, which may itself be null.
   */
  @Override
  public String getOfflineLicenseActivationTicket( int seconds )
  {
    IlsClient client = getIlsClient( false );

    try
    {
      // activateOfflineLicense later compares the machine name restored from a ticket with the
      // local host name, so the name set here must come from the same lookup.
      client.setMachineName( InetAddress.getLocalHost().getHostName() );
    }
    catch( UnknownHostException e )
    {
      return null;
    }

    String state = client.saveCheckoutState( params.getSecret(), orionParams.getHfileDirectory() + MASTER_FILE );
    String ticket = null;

    if( state != null )
    {
      ticket = PkCrypt.makeSystemFingerprint( state, orionParams.getProduct(), params.getSecret(), seconds, "*" );
      LOG.info( "Offline license ticket generated: {}", ticket );

      if( ticket != null )
      {
        // Stamps the slave hfile with the save timestamp, the same step that follows each saved
        // checkout elsewhere; this happens only when a ticket was produced.
        long saveTs = client.getSaveTs();
        client.updateHfile( saveTs, orionParams.getHfileDirectory() + SLAVE_FILE );
      }

      return ticket;
    }
    else
    {
      LOG.error( "Save checkout state failed" );
    }

    return null;
  }

  /**
   * Server contact is skipped while the current checkout still has more than the renewal threshold
   * left. In that case the client is switched to overdraft and the handler gets the existing
   * validity response. Otherwise an online checkout for the configured length is attempted. On
   * failure, the returned response carries the old checkout's expiration and seconds left, so
   * callers still see any checkout that remains valid.
   */
  @Override
  public synchronized LicenseValidityResponse checkOut( String offlineLicenseActivationTicket, LicensingActionHandler handler )
  {
    LOG.info( "Checking out license" );

    LicenseValidityResponse checkResponse = checkValidityAndTimeToExpiration();

    Long secondsLeft = checkResponse.secondsLeft;
    // Worked example: with a checkout length of 3600 and a renew frequency of 0.25, the threshold
    // is 3600 * 0.75 = 2700 seconds. A checkout with 3000 seconds left is kept, and one with 2000
    // left is renewed.
    double minSecondsLeft = getMinSecondsLeft();

    if( secondsLeft != null && secondsLeft > minSecondsLeft )
    {
      // Already have a valid license and a valid checkout, don't check out
      LOG.info( "Already having a valid license checked out, skipping checkout (" + secondsLeft + ")" );

      // Keeps the overdraft client in place for later online calls even though no new checkout was
      // made in this call.
      reinitilializeClientToUseOverdraft();

      handler.licenseExpirationUpdated( checkResponse );

      return checkResponse;
    }

    LicenseValidityResponse response = checkOutOnline( params.getCheckoutLength() );

    if( response.status == LicenseHandlerStatus.SUCCESS )
    {
      // EXTENDED means some time was still left before this checkout; NEW covers an expired
      // checkout and also a null value, which occurs when the state file could not be read or
      // restored.
      response.checkoutStatus = (secondsLeft != null && secondsLeft > 0)
          ? CheckoutStatus.EXTENDED
          : CheckoutStatus.NEW;
      handler.licenseExpirationUpdated( response );
    }
    else
    {
      if( response.status == LicenseHandlerStatus.LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT )
      {
        // Receives only the machine text that follows the already-checked-out prefix in the server
        // message.
        handler.licenseAlreadyCheckedOut( response.checkoutInfo );
      }

      // checkout failed, so report the expiration of the existing checkout
      // (it may have already been done and still be valid)
      response.expirationDate = checkResponse.expirationDate;
      response.secondsLeft = checkResponse.secondsLeft;
    }

    return response;
  }

  /**
   * Renewal threshold in seconds, the part of the checkout length that must still remain to skip
   * renewal; with a renew frequency of 0 it equals the full checkout length.
   */
  private double getMinSecondsLeft()
  {
    return params.getCheckoutLength() * (1 - params.getRenewFrequency());
  }

  /**
   * Activation clears the old hfiles and restores new ones from the ticket, allowing a ticket age
   * of 96 hours. It then requires the restored machine name to equal the local host name. Next it
   * saves the restored state together with a fresh fingerprint into the state file and stamps the
   * slave hfile. Returns null when the local host name cannot be resolved, and a failure response
   * otherwise.
   */
  @Override
  public LicenseValidityResponse activateOfflineLicense( String offlineLicenseActivationTicket )
  {
    // All three hfiles are dropped first so that the restore below starts from the ticket alone
    // rather than from an earlier checkout.
    IlsClient.dropHfile( orionParams.getHfileDirectory() + MASTER_FILE );
    IlsClient.dropHfile( orionParams.getHfileDirectory() + SLAVE_FILE );
    IlsClient.dropHfile( orionParams.getHfileDirectory() + CLOCK_CHECK_FILE );

    // A fresh local client is used, so the cached online client and its overdraft setting are left
    // untouched.
    IlsClient client = new IlsClient();
    boolean retCheck = client.restoreCheckoutStateMs( offlineLicenseActivationTicket,
                                                      params.getSecret(),
                                                      4 * 24, // How long time is the ticket valid after it has been generated (in hours)
                                                      -60, // How much local and checkout server clocks may differ (in minutes)
                                                      orionParams.getHfileDirectory() + MASTER_FILE,
                                                      orionParams.getHfileDirectory() + SLAVE_FILE,
                                                      orionParams.getHfileDirectory() + CLOCK_CHECK_FILE );

    if( retCheck == false )
    {
      LOG.error( "Activation failed with status:" + client.getStatus() + " message " + client.getMsg() );

      LicenseValidityResponse response = new LicenseValidityResponse();
      response.secondsLeft = null;
      response.expirationDate = null;
      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;

      return response;
    }
    
    String localMachineName = "";
    try
    {
      localMachineName = "" + InetAddress.getLocalHost().getHostName();
    }
    catch( UnknownHostException e )
    {
      return null;
    }

    // A ticket is accepted only on a host whose name equals the machine name restored from it; on
    // a mismatch, nothing is written to the state file.
    if( !localMachineName.equals( client.getMachineName() )  )
    {
      LOG.error( "Activation records does not match ticket" );

      LicenseValidityResponse response = new LicenseValidityResponse();
      response.secondsLeft = null;
      response.expirationDate = null;
      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;

      return response;
    }

    if( retCheck )
    {
      // Checkout successful
      LOG.info( "Checking out succeeded" );

      // save the hfile to a string
      String state = client.saveCheckoutState( params.getSecret(), orionParams.getHfileDirectory() + MASTER_FILE );

      if( state != null )
      {
        LOG.debug( "Persisting license state" );

        FingerprintInfo finfo = LicenseFingerprint.generateFingerprint( params.getSecret(), orionParams.getProduct() );
        // A fingerprint error returns before the state file is written, leaving only the restored
        // hfiles behind.
        if( finfo.status < 0 )
          return createFingerprintFailedResponse( finfo );

        // The pairing of state and fingerprint is what checkValidityAndTimeToExpiration later
        // verifies with checkFingerprint.
        boolean persistSuccess = writeLicenseState( new LicenseState( state, finfo.fingerprint ) );

        // update slave hfile with the save timestamp
        long saveTs = client.getSaveTs();
        // The slave hfile is stamped before the persist result is examined, so it is updated even
        // when writing the state file failed.
        retCheck = client.updateHfile( saveTs, orionParams.getHfileDirectory() + SLAVE_FILE );

        if( !persistSuccess )
        {
          LicenseValidityResponse response = new LicenseValidityResponse();
          response.expirationDate = null;
          // Reports zero seconds rather than null, because the restore itself succeeded.
          response.secondsLeft = new Long( 0 );
          response.status = LicenseHandlerStatus.FAILED_PERSISTING_LICENSE_STATE;
          return response;
        }
      }
    }

    LicenseValidityResponse response = new LicenseValidityResponse();
    response.expirationDate = getExpirationDate( client );
    response.secondsLeft = getTimeToExpiration( client );
    response.status = LicenseHandlerStatus.SUCCESS;

    return response;
  }

  /**
   * The flag matters only when no client is cached; an existing client is returned as it is, so
   * after reinitilializeClientToUseOverdraft every call receives the overdraft client. Without
   * overdraft, 0 is passed in place of the configured overdraft.
   */
  private IlsClient getIlsClient( boolean useOverDraft )
  {
    if( client == null )
    {
      LOG.debug( "Creating new client with overdraft = " + useOverDraft );

      client =
          new IlsClient( orionParams.getServerUrl(),
                         orionParams.getServiceName(),
                         orionParams.getMachineName(),
                         (long)1,
                         orionParams.getProduct(),
                         orionParams.getNamedDomain(),
                         orionParams.getUsername(),
                         orionParams.getPassword(),
                         points,
                         1,
                         orionParams.getAppPublicPwd(),
                         useOverDraft
                             ? orionParams.getOverdraft()
                             : 0 );

      setIlsClientProxy( client );
    }

    return client;
  }

  /**
   * Runs one server checkout with the cached client. The state is saved and persisted only when
   * the status is not positive and is not -6; for example, status 0 is saved and reported as
   * SUCCESS, while -6 is not saved but is reported as SUCCESS_OVERDRAFT. Any false result,
   * including a failed slave hfile update, is turned into a failure response by
   * createCheckoutFailedResponse.
   */
  private synchronized LicenseValidityResponse checkOutOnline( long checkoutSeconds )
  {
    IlsClient client = getIlsClient( false );

    LOG.info( "Attempting online checkout for " + checkoutSeconds + " seconds" );

    boolean ret = client.checkout( checkoutSeconds, // prefer to get a checkout which lasts this many seconds
                                   orionParams.getOptions(), // options we want
                                   orionParams.getNestSpec() ); // nested app ctx spec

    String state = null;
    int status = client.getStatus();
    long userExpTs = -1;

    // The value before this checkout is captured so that the client is rebuilt with overdraft only
    // on the first checkout that saves state.
    boolean previousSuccess = successfulCheckout;
    if( ret == true )
    {
      // Checkout successful
      userExpTs = client.getUserExpTs();
      LOG.info( "Checking out succeeded with code: " + status );

      if( !(status > 0) && status != -6 )
      {
        // save the hfile to a string
        state = client.saveCheckoutState( params.getSecret(), orionParams.getHfileDirectory() + MASTER_FILE );

        if( state != null )
        {
          LOG.debug( "Persisting license state" );
          // The flag is set before the fingerprint step, so it stays true even if the fingerprint
          // fails and this call returns an error.
          successfulCheckout = true;
          FingerprintInfo finfo = LicenseFingerprint.generateFingerprint( params.getSecret(), orionParams.getProduct() );
          if( finfo.status < 0 )
            return createFingerprintFailedResponse( finfo );

          writeLicenseState( new LicenseState( state, finfo.fingerprint ) );

          // update slave hfile with the save timestamp
          long saveTs = client.getSaveTs();
          // ret now reflects the slave hfile update, so a failure there turns a successful server
          // checkout into a failure response.
          ret = client.updateHfile( saveTs, orionParams.getHfileDirectory() + SLAVE_FILE );
        }
      }
    }

    if( ret == false )
    {
      LicenseValidityResponse failedResponse = createCheckoutFailedResponse( client, status );
      failedResponse.checkoutLength = checkoutSeconds;
      return failedResponse;
    }

    // Options are parsed only on success; a failed checkout keeps the previously parsed map.
    parseOptions( client.getOptions() );
    LicenseValidityResponse response = new LicenseValidityResponse();
    response.expirationDate = getExpirationDate( client );
    response.secondsLeft = getTimeToExpiration( client );
    response.checkoutLength = checkoutSeconds;
    response.status = status == -6
        ? LicenseHandlerStatus.SUCCESS_OVERDRAFT
        : LicenseHandlerStatus.SUCCESS;
    // The user expiration timestamp is used directly as epoch milliseconds; zero or negative
    // values give null.
    response.userExpirationDate = userExpTs > 0 ? new Date(userExpTs) : null;

    if( previousSuccess == false && successfulCheckout == true )
    {
      reinitilializeClientToUseOverdraft();
    }

    return response;
  }

  /**
   * Drops the cached client and builds an overdraft client at once, so later getIlsClient(false)
   * calls also return the overdraft client.
   */
  private void reinitilializeClientToUseOverdraft()
  {
    client = null;
    getIlsClient( true );
  }

  /**
   * Maps an IlsClient status code to a LicenseHandlerStatus. Expiration is always null and seconds
   * left are 0. Codes not listed, and code 13 without the known prefix, become
   * OTHER_NONSPECIFIED_ERROR.
   */
  private LicenseValidityResponse createCheckoutFailedResponse( IlsClient client, int status )
  {
    LOG.info( "Check out license failed with status " + status + " and message '" + client.getMsg() + "'" );

    LicenseValidityResponse response = new LicenseValidityResponse();
    response.expirationDate = null;
    response.secondsLeft = new Long( 0 );

    switch( status )
    {
    case 5:
      response.status = LicenseHandlerStatus.EXPIRED;
      break;

    case 7:
    case 8:
    case 9:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_INVALID_CHECKOUT_DATA;
      break;

    case 10:
    case 11:
    case 12:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_DISABLED_PRODUCT_DOMAIN_USER;
      break;

    case 13:

      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;

      // Example: a message of "Already checked out to user on machine: hostA" becomes
      // LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT with checkoutInfo "hostA" once the text is
      // trimmed.
      if( client.getMsg() != null && client.getMsg().startsWith( AGILIS_ALREADY_CHECKED_OUT_STRING ) )
      {
        response.status = LicenseHandlerStatus.LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT;

        response.checkoutInfo = client.getMsg().substring( AGILIS_ALREADY_CHECKED_OUT_STRING.length() ).trim();
      }

      break;

    case 17:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_LICENSE_POOL_USER_LIMIT_EXCEEDED;
      break;

    case 18:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_ACCESS_DENIED;
      break;
    case 26:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_LICENSING_FAILED;
      break;

    case 29:
      response.status = LicenseHandlerStatus.LICENSE_SERVER_INACCESSIBLE;
      break;

    default:
      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;
    }

    return response;
  }

  /**
   * Used by the checkout and activation paths when a fingerprint status is negative; the error
   * code is logged and then mapped to a single status.
   */
  private LicenseValidityResponse createFingerprintFailedResponse( FingerprintInfo finfo )
  {
    LOG.error( "Fingerprint generation failed, error code: {}", finfo.status );

    LicenseValidityResponse response = new LicenseValidityResponse();
    response.expirationDate = null;
    response.secondsLeft = new Long( 0 );

    response.status = LicenseHandlerStatus.MACHINE_FINGERPRINT_GENERATION_ERROR;

    return response;
  }

  /**
   * Splits on ";" and then on "=", keeping only pairs with exactly two parts, and a later
   * duplicate key overwrites an earlier one. For example, "a=1;b;c=2=3" yields only {a=1}, and an
   * empty string yields an empty map. A null input leaves the previous map in place.
   */
  private void parseOptions( String optionsStr )
  {
    if( optionsStr != null )
    {
      optionsMap = new HashMap<String, String>();

      String[] splitOptions = optionsStr.split( ";" );

      for( String singleOption : splitOptions )
      {
        String[] optionParts = singleOption.split( "=" );

        if( optionParts.length == 2 )
        {
          optionsMap.put( optionParts[ 0 ], optionParts[ 1 ] );
        }
      }
    }
    else
    {
      LOG.debug( "optionsStr is empty in parseOptions" );
    }
  }

  /**
   * Logs each field of the last server response; string fields are logged only when not null, and
   * numeric fields only when non-negative, or positive for the session id.
   */
  @SuppressWarnings( "unused" )
  private static void reportIlsResponse( IlsClient client )
  {
    {
      LOG.info( "Ils Response:" );
      LOG.info( "  Protocol: " + client.getProtocol() );
      LOG.info( "  Status code: " + client.getStatus() );
      if( client.getMsg() != null )
      {
        LOG.info( "  Message: " + client.getMsg() );
      }
      if( client.getValue() != null )
      {
        LOG.info( "  Value: " + client.getValue() );
      }
      if( client.getOptions() != null )
      {
        LOG.info( "  Options: " + client.getOptions() );
      }
      if( client.getOtherMachine() != null )
      {
        LOG.info( "  Other Machine: " + client.getOtherMachine() );
      }
      if( client.getOtherSessionId() > 0 )
      {
        LOG.info( "  Other Session Id: " + client.getOtherSessionId() );
      }
      if( client.getBalanceQuota() >= 0 )
      {
        LOG.info( "  Balance Quota: " + client.getBalanceQuota() );
      }
      if( client.getQuotaCap() >= 0 )
      {
        LOG.info( "  Quota Cap: " + client.getQuotaCap() );
      }
      if( client.getDuration() >= 0 )
      {
        LOG.info( "  Granted Duration: " + client.getDuration() );
      }
      if( client.getMinDuration() >= 0 )
      {
        LOG.info( "  Minimum Duration: " + client.getMinDuration() );
      }
      if( client.getMaxDuration() >= 0 )
      {
        LOG.info( "  Maximum Duration: " + client.getMaxDuration() );
      }
      if( client.getUserExpTs() >= 0 )
      {
        LOG.info( "  User License Expiration Timestamp: " + client.getUserExpTs() );
      }
      if( client.getAppCtx() != null )
      {
        LOG.info( "  AppCtx: " + client.getAppCtx() );
      }
      if( client.getCustomCtx() != null )
      {
        LOG.info( "  CustomCtx: " + client.getCustomCtx() );
      }
      if( client.getToken() != null )
      {
        LOG.info( "  Token: " + client.getToken() );
      }
      if( client.getParams() != null )
      {
        LOG.info( "  User Params: " + client.getParams() );
      }

      if( client.getSvrTime() >= 0 )
      {
        LOG.info( "  Server-side execution time (ms): " + client.getSvrTime() );
      }
    }
  }

  /**
   * Opening the PrintWriter creates or truncates the file. False is returned only when opening
   * fails; failures during write or close are not reported by the return value. The fingerprint
   * line has no trailing newline, which readLine still reads correctly.
   */
  private boolean writeLicenseState( LicenseState state )
  {
    PrintWriter out = null;

    try
    {
      out = new PrintWriter( orionParams.getLicenseFileDirectory() + LICENSE_STATE_FILE );
    }
    catch( FileNotFoundException e )
    {
      LOG.error( "Error while persisting license", e );
      return false;
    }

    out.write( state.getState() + "\n" );
    out.write( state.getFingerprint() );

    out.close();

    return true;
  }

  /**
   * Returns null when the file is missing, when reading throws, or when either of the two lines is
   * absent, so an empty or one-line file counts as having no state.
   */
  private LicenseState readLicenseState()
  {
    LOG.debug( "Reading persisted state" );
    FileInputStream fis = null;

    try
    {
      fis = new FileInputStream( orionParams.getLicenseFileDirectory() + LICENSE_STATE_FILE );
    }
    catch( FileNotFoundException e )
    {
      LOG.debug( "No persisted state file found" );
      return null;
    }

    BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );

    String state = null;
    String fingerprint = null;

    try
    {
      state = br.readLine();
      fingerprint = br.readLine();
      br.close();
      fis.close();
    }
    catch( IOException e )
    {
      LOG.warn( "No content in state file, assuming no state exists" );
      return null;
    }

    if( state == null || fingerprint == null )
    {
      LOG.error( "State file was incomplete" );
      return null;
    }

    return new LicenseState( state, fingerprint );
  }

  /**
   * Rebuilds the hfiles from the state file without a ticket age limit and then verifies the
   * stored fingerprint. It derives seconds left and the expiration date from the restored
   * checkout. A positive remainder is reported as SUCCESS and EXISTING only if the clock check on
   * the clock-check hfile also passes; zero or less is reported as EXPIRED. When the state file is
   * missing or the restore fails, secondsLeft stays null, and callers read null as no usable
   * checkout.
   */
  @Override
  public synchronized LicenseValidityResponse checkValidityAndTimeToExpiration()
  {
    LicenseValidityResponse response = new LicenseValidityResponse();
    response.secondsLeft = null;
    response.expirationDate = null;

    LOG.info( "Checking validity of license and time left to expiration" );

    LicenseState state = readLicenseState();

    if( state == null )
    {
      LOG.error( "Reading license state failed" );

      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;
      return response;
    }

    IlsClient client = new IlsClient();
    // restore the hfile from the persisted state string
    boolean retCheck = client.restoreCheckoutStateMs( state.getState(),
                                                      params.getSecret(),
                                                      -1, // don't care how long we've had the ticket... we might be reusing it from way before.
                                                      0,
                                                      orionParams.getHfileDirectory() + MASTER_FILE,
                                                      orionParams.getHfileDirectory() + SLAVE_FILE,
                                                      orionParams.getHfileDirectory() + CLOCK_CHECK_FILE );

    if( retCheck == false )
    {
      LOG.error( "Checkout state failed with status:" + client.getStatus() );
      response.status = LicenseHandlerStatus.OTHER_NONSPECIFIED_ERROR;

      return response;
    }

    FingerprintCheckResult fpRes = LicenseFingerprint.checkFingerprint( state.getFingerprint(), params.getSecret(), orionParams.getProduct() );
    // Only an explicit Failure result is rejected; every other check result lets validation
    // continue.
    if( fpRes == FingerprintCheckResult.Failure )
    {
      LOG.error( "Fingerprint does not check out" );

      response.status = LicenseHandlerStatus.MACHINE_FINGERPRINT_CHECKING_ERROR;
      return response;
    }

    // The return code is only logged; the outcome is decided by the computed seconds left and the
    // clock check below.
    int retCode = client.checkWithinCheckoutDuration( 2, // seconds before checkout expiry
                                                      orionParams.getHfileDirectory() + CLOCK_CHECK_FILE,
                                                      true,
                                                      10 ); // # seconds to tolerate sysclk off by some from last check. 

    LOG.info( "Check checkout return code: {}", retCode );

    // Refreshes the options map from the restored state, so getOptions works without contacting
    // the server.
    parseOptions( client.getOptions() );

    response.secondsLeft = new Long( getTimeToExpiration( client ) );
    response.expirationDate = getExpirationDate( client );
    if( response.secondsLeft > 0 )
    {
      // Runs only while time remains; a false result is reported with the fingerprint checking
      // status rather than as expiry.
      if( client.checkInCheckoutDuration( 0, orionParams.getHfileDirectory() + CLOCK_CHECK_FILE, true ) == false )
      {
        LOG.debug( "Possible system clock tampering detected" );

        response.status = LicenseHandlerStatus.MACHINE_FINGERPRINT_CHECKING_ERROR;
        return response;
      }

      response.status = LicenseHandlerStatus.SUCCESS;
      response.checkoutStatus = CheckoutStatus.EXISTING;
    }
    else
    {
      response.status = LicenseHandlerStatus.EXPIRED;
    }

    return response;
  }

  /**
   * Works in whole seconds, with milliseconds truncated. Example: a checkout date of 1,000,000 s,
   * a duration of 3600 and a current time of 1,002,000 s give 1600 seconds; after expiry the
   * result is negative.
   */
  private long getTimeToExpiration( IlsClient client )
  {
    Date currentTime = new Date();
    long secondsLeft = ((client.getCheckoutDate().getTime() / 1000) + client.getDuration()) - (currentTime.getTime() / 1000);

    return secondsLeft;
  }

  /**
   * The duration is in seconds and is scaled to milliseconds before being added to the checkout
   * date.
   */
  private Date getExpirationDate( IlsClient client )
  {
    return new Date( client.getCheckoutDate().getTime() + client.getDuration() * 1000 );
  }

  /**
   * The check result's status is replaced by SUCCESS, and only renewal outcomes change it
   * afterwards. With 0 or more seconds left but fewer than the threshold, a checkout is attempted
   * only in online mode. A null or negative value is treated as expired, and a checkout is
   * attempted regardless of online mode. A checkout that ends in neither SUCCESS nor
   * SUCCESS_OVERDRAFT leaves the original response marked EXPIRED.
   */
  @Override
  public synchronized LicenseValidityResponse checkValidityAndRenew( LicensingActionHandler handler )
  {
    LicenseValidityResponse response = checkValidityAndTimeToExpiration();
    response.status = LicenseHandlerStatus.SUCCESS;

    Long secondsLeft = response.secondsLeft;

    if( secondsLeft != null && secondsLeft >= 0 )
    {
      if( secondsLeft < getMinSecondsLeft() )
      {
        if( onlineMode )
        {
          LOG.info( "License near expiration, fetching new (" + secondsLeft + ")" );

          // checkOut runs its own validity check again and may skip the server if another caller
          // renewed in the meantime.
          LicenseValidityResponse renewResponse = checkOut( null, handler );
          if( renewResponse == null )
          {
            response.status = LicenseHandlerStatus.FAILED_RETRYING;
          }
          else
          {
            response = renewResponse;
          }
        }
        else
        {
          LOG.debug( "License near expiration, not fetching new due to offline mode (" + secondsLeft + ")" );
        }
      }
      else
      {
        LOG.info( "No action needed, " + secondsLeft + " seconds left of license duration" );
      }
    }
    else
    {
      LOG.info( "License has expired, fetching new (" + secondsLeft + ")" );
      LicenseValidityResponse renewResponse = checkOut( null, handler );
      if( renewResponse.status == LicenseHandlerStatus.SUCCESS || renewResponse.status == LicenseHandlerStatus.SUCCESS_OVERDRAFT )
        response = renewResponse;
      else
        response.status = LicenseHandlerStatus.EXPIRED;
    }

    return response;
  }

  /**
   * Starts one daemon thread named Heartbeat that calls checkValidityAndRenew in a loop and
   * converts each result into handler callbacks. It then sleeps for a status-dependent time, never
   * more than 300 seconds, and exits once threadLoop is cleared.
   */
  @Override
  public void startAutomaticLicenseUpdater( final LicensingActionHandler handler )
  {
    if( updateThread != null )
      throw new RuntimeException( "Multiple license processing threads can not be running at the same time" );

    updateThread = new Thread( new Runnable() {

      private LicensingActionHandler actionHandler = handler;

      private LicenseHandlerStatus previousStatus = null;

      @Override
      public void run()
      {
        // Overdraft grace in milliseconds; for example, an overdraft of 3 and a retry time of 600
        // give 1,800,000 ms, which adds 1800 seconds below.
        long totalAllowedOverdraftTime = orionParams.getOverdraft() * params.getOverdraftRetryTime() * 1000L; // this is in milliseconds

        while( threadLoop )
        {
          // Default wait before the next check; for example, 3600 * 0.25 + 1 = 901 seconds, which
          // the cap later lowers to 300.
          long sleepTime = (long)(params.getCheckoutLength() * params.getRenewFrequency()) + 1;

          LicenseValidityResponse response = null;

          boolean userWarnedAboutExpiration = false;

          try
          {
            response = checkValidityAndRenew( handler );

            // Seconds left plus the overdraft grace, so warnings and expiry notices account for
            // overdraft; a null secondsLeft counts as 0.
            long timeUntilExpiration = response.secondsLeft != null
                ? response.secondsLeft + totalAllowedOverdraftTime / 1000
                : 0;

            switch( response.status )
            {
            case EXPIRED:
              sleepTime = params.getCheckoutRetryTime();

              // licenseExpired fires only after the overdraft grace is also used up; before that,
              // the thread only retries sooner.
              if( timeUntilExpiration <= 0 )
              {
                userWarnedAboutExpiration = true;
                actionHandler.licenseExpired();
              }
              break;

            case FAILED_RETRYING:
              sleepTime = params.getCheckoutRetryTime();
              actionHandler.licenseUpdateFailedStillRetrying( response.secondsLeft );
              break;

            case SUCCESS_OVERDRAFT:
              sleepTime = params.getOverdraftRetryTime();
              break;

            case LICENSE_SERVER_LICENSE_ALREADY_CHECKED_OUT:
              actionHandler.licenseAlreadyCheckedOut( response.checkoutInfo );
              break;

            case LICENSE_SERVER_LICENSE_POOL_USER_LIMIT_EXCEEDED:
              actionHandler.poolUserLimitExceeded();
              break;

            default:

              break;
            }

            // The warning threshold is compared with the time that includes overdraft, and no
            // warning is given while secondsLeft is null.
            if( response.secondsLeft != null && timeUntilExpiration < params.getExpirationWarningTime() )
            {
              userWarnedAboutExpiration = true;
              actionHandler.licenseNearingExpiration( timeUntilExpiration );
            }

            // The warned flag is local to each iteration, so licenseActivated fires only when a
            // warning or expiry notice was raised in this same pass and the status has changed to
            // SUCCESS from something else.
            if( previousStatus != null &&
                previousStatus != LicenseHandlerStatus.SUCCESS &&
                response.status == LicenseHandlerStatus.SUCCESS &&
                userWarnedAboutExpiration )
            {
              actionHandler.licenseActivated( response.secondsLeft );
              userWarnedAboutExpiration = false;
            }

            previousStatus = response.status;
          }
          catch( Throwable t )
          {
            LOG.error( "Fatal error encountered", t );
            actionHandler.licensingFatalError( t );
          }

          try
          {
            if( sleepTime > MAXIMUM_ALLOWED_SLEEP_TIME_SECONDS )
            {
              sleepTime = MAXIMUM_ALLOWED_SLEEP_TIME_SECONDS;
            }
            LOG.debug( "Sleeping for " + sleepTime + " seconds" );

            // An interrupt, such as the one sent by stopAutomaticLicenseUpdater, ends the sleep
            // early; the loop condition is then tested again.
            Thread.sleep( sleepTime * 1000 );
          }
          catch( InterruptedException e )
          {
            LOG.debug( "Sleep interrupted, forcing license validity check" );
          }
        }

        updateThread = null;
        LOG.info( "License processing thread stopped" );
      }
    } );

    updateThread.setName( "Heartbeat" );
    updateThread.setDaemon( true );

    updateThread.start();
  }

  /**
   * Clears the loop flag before interrupting, so that a sleeping thread wakes up, sees the flag
   * and exits. Throws if no updater is recorded.
   */
  @Override
  public void stopAutomaticLicenseUpdater()
  {
    LOG.info( "Stopping license processing thread" );

    if( updateThread == null )
      throw new RuntimeException( "No license processing thread found to stop. Stopped already?" );

    threadLoop = false;
    updateThread.interrupt();

    updateThread = null;
  }

  /**
   * Throws while an updater exists, because the updater could check out again while the license is
   * being returned. The status starts as SUCCESS and is replaced only when the server check-in
   * fails.
   */
  @Override
  public LicenseHandlerStatus checkIn()
  {
    LOG.info( "Checking in license" );

    if( updateThread != null )
      throw new RuntimeException( "License processing thread still running. Stop it before checking in license." );

    LicenseValidityResponse response = new LicenseValidityResponse();
    response.status = LicenseHandlerStatus.SUCCESS;

    checkInOnline( response );
    return response.status;
  }

  /**
   * Restores a client from the state file, then drops the hfiles and deletes the state file before
   * contacting the server, so local state is gone whether or not check-in succeeds. Check-in is
   * tried at most twice, 500 ms apart. With no state file it returns false and leaves the response
   * status unchanged.
   */
  private boolean checkInOnline( LicenseValidityResponse response )
  {
    LicenseState state = readLicenseState();

    if( state == null )
      return false;

    IlsClient client = new IlsClient();

    // restore the hfile from the persisted state string
    boolean retCheck = client.restoreCheckoutStateMs( state.getState(),
                                                      params.getSecret(),
                                                      -1, // How long time is the ticket valid after it has been generated (in hours)
                                                      0, // How much local and checkout server clocks may differ (in minutes)
                                                      orionParams.getHfileDirectory() + MASTER_FILE,
                                                      orionParams.getHfileDirectory() + SLAVE_FILE,
                                                      orionParams.getHfileDirectory() + CLOCK_CHECK_FILE );
    // This client is created locally rather than through getIlsClient, so the proxy must be
    // applied to it here.
    setIlsClientProxy( client );

    IlsClient.dropHfile( orionParams.getHfileDirectory() + MASTER_FILE );
    IlsClient.dropHfile( orionParams.getHfileDirectory() + SLAVE_FILE );
    IlsClient.dropHfile( orionParams.getHfileDirectory() + CLOCK_CHECK_FILE );

    File stateFile = new File( orionParams.getLicenseFileDirectory() + LICENSE_STATE_FILE );
    stateFile.delete();

    boolean ret = false;
    if( retCheck == true )
    {
      // invoke checkin and inspect the return value and results
      int i = 0;
      while( !ret && i < 2 )
      {
        ret = client.checkin( null );

        if( ret == true )
        {
          // Checkin successful
          LOG.info( "Checking in license succeeded" );
        }
        else
        {
          LOG.info( "Check in license failed with status " + client.getStatus() + " and message '" + client.getMsg() + "' Sleeping for 500ms" );

          try
          {
            Thread.sleep( 500 );
          }
          catch( InterruptedException e )
          {
            LOG.error( "Checking sleep interrupted", e );
          }
        }

        i++;
      }
    }
    if( !ret )
    {
      // The failure status is mapped through the same table used for checkout failures.
      response.status = createCheckoutFailedResponse( client, client.getStatus() ).status;
    }

    return ret;
  }

  /**
   * Returns the second line of the state file, or null when no complete state is stored.
   */
  @Override
  public String getMachineFingerPrint()
  {
    LicenseState state = readLicenseState();
    if( state == null )
      return null;
    return state.getFingerprint();
  }

  /**
   * The thread counts as running only while it is recorded, alive and not interrupted; after a
   * stop, the field is null.
   */
  @Override
  public boolean isAutomaticLicenseUpdaterRunning()
  {
    if( updateThread != null && updateThread.isAlive() && !updateThread.isInterrupted() )
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the shared map itself, which is null until a checkout or validity check has parsed
   * options.
   */
  @Override
  public Map<String, String> getOptions()
  {
    return optionsMap;
  }

  /**
   * Requests longer than 5,184,000 seconds fail without contacting the server. Otherwise a single
   * online checkout is made for the new duration. The handler is notified only when an expiration
   * date came back, and failure responses always carry a null expiration.
   */
  @Override
  public LicenseValidityResponse extendCheckOut( long newDuration, LicensingActionHandler handler )
  {
    if( newDuration > MAXIMUM_ALLOWED_EXTENSION_TIME )
    {
      LOG.error( "Trying to extend license lease time by {} seconds, maximum extension allowed is {} seconds. Extension rejected.",
                 newDuration,
                 MAXIMUM_ALLOWED_EXTENSION_TIME );
      LicenseValidityResponse response = new LicenseValidityResponse();
      response.expirationDate = null;
      response.secondsLeft = new Long( 0 );
      response.status = LicenseHandlerStatus.FAILED;
      return response;
    }
    LOG.info( "Extend checkout time to {} seconds", newDuration );
    LicenseValidityResponse response = checkOutOnline( newDuration );
    if( response == null || response.expirationDate == null )
    {
      LOG.error( "Extension failed" );
    }
    else
    {
      response.checkoutStatus = CheckoutStatus.EXTENDED;
      handler.licenseExpirationUpdated( response );
      LOG.info( "Extension succeeded" );
    }
    return response;
  }
}
