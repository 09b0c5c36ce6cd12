package com.renlerex.smp.integration;

import com.renlerex.licensing.common.LicensingActionHandler;
import com.renlerex.smp.data.dataobject.startup.SMCPlugin;
import com.renlerex.smp.proxy.ProxySetting;

import java.util.List;
import java.util.Map;

/**
 * What the application gives the integration: logins, dialogs, error display and the options of
 * a checked-out licence.
 */
public interface IntegrationCallBackHandler extends LicensingActionHandler {

	/**
	 * @return the login, or null when the user gave up
	 */
	IntegrationLoginDetails getUsernameAndPasswordOrOffline();

	IntegrationLoginDetails getEmailAndLicenseKey();

	IntegrationLoginDetails showRegisterDialog(boolean createUser);

	void errorHandler(IntegrationError error);

	String getApplicationVersion();

	List<SMCPlugin> getApplicationModules();

	void registerOptions(String productId, Map<String, String> optionsMap);

	boolean isOfflineLicense();

	void setRelaxedLicensing(boolean relaxedLicensing);

	ProxySetting getProxySetting();

	/**
	 * Shows the viewer dialog; the user's choice is left in data.
	 */
	SMVLoginData showSMVRegistrationDialog(SMVLoginData data);

	/**
	 * @return the parameters of the product switched to
	 */
	ApplicationIntegrationParameters switchToProduct(String product);
}
