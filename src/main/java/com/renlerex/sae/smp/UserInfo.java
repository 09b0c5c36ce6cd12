package com.renlerex.sae.smp;

import com.renlerex.sae.redox.Session;

import java.io.Serializable;

/**
 * The user info of the current license / trial user. Please consult the enum description for more
 * details.
 */
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 9131852930499046079L;
	private final String userName = Session.getUserName(false);
	private final LicenseType type;
	/**
	 * The current license / trial type of the user.
	 */
	public enum LicenseType
	{
		/**
		 * A user with a Renlerex Universe license.
		 */
		SU,
		/**
		 * A user running a trial of Renlerex Model Checker.
		 */
		SMC_TRIAL,
		/**
		 * A user that is a part of a Renlerex Model Checker paid license.
		 */
		SMC,
		/**
		 * A user that uses the free version of Renlerex Model Viewer
		 */
		SMV_FREE,
		/**
		 * A user that uses the paid version of Renlerex Model Viewer.
		 */
		SMV_PRO;
		/**
		 * @return Whether this license type is part of Renlerex Model Viewer.
		 */
		public boolean isSMV()
		{
			return this.equals(SMV_FREE) || this.equals(SMV_PRO);
		}
	}
	/**
	 * Created once, when the class loads, so the type and user name reflect the Session at that
	 * moment.
	 */
	private static transient UserInfo INSTANCE = new UserInfo();
	public static UserInfo getInstance()
	{
		return INSTANCE;
	}
	/**
	 * Viewer sessions only choose between SMV_PRO and SMV_FREE. Otherwise the 0x10 module bit
	 * takes priority over the trial check, and a trial type of 1 gives SMC_TRIAL.
	 */
	private UserInfo()
	{
		int modules = Session.getModules();

		if (!Session.isViewer())
		{
			// module bit 0x10 marks a Renlerex Universe license
			if ((modules & 0x10) == 16)
			{
				type = LicenseType.SU;
			}
			else
			{
				if (Session.getLicensing().getTrialType() == 1)
				{
					type = LicenseType.SMC_TRIAL;
				}
				else
				{
					type = LicenseType.SMC;
				}
			}
		}
		else
		{
			if (Session.isViewerPro())
				type = LicenseType.SMV_PRO;
			else
				type = LicenseType.SMV_FREE;
		}
	}
	public LicenseType getType()
	{
		return type;
	}

	public String getUserName()
	{
		return userName;
	}
}
