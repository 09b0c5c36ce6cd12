/*
 * Ownership and change record read entirely from indices 0 to 7. In order, these are owning user,
 * owning application, state, change action, last-modified date, last modifying user, last
 * modifying application and creation date.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCOWNERHISTORY extends SuperRoot {
	protected IFCPERSONANDORGANIZATION OwningUser;
	protected IFCAPPLICATION OwningApplication;
	protected IFCSTATEENUM State;
	protected IFCCHANGEACTIONENUM ChangeAction;
	protected IFCTIMESTAMP LastModifiedDate;
	protected IFCPERSONANDORGANIZATION LastModifyingUser;
	protected IFCAPPLICATION LastModifyingApplication;
	protected IFCTIMESTAMP CreationDate;

	/**
	 * Getters exist only for the owning user, the owning application and the two timestamps.
	 * State, ChangeAction and the last modifying user and application have none.
	 */
	public IFCPERSONANDORGANIZATION getOwningUser() {
		return OwningUser;
	}

	public IFCAPPLICATION getOwningApplication() {
		return OwningApplication;
	}

	public IFCTIMESTAMP getLastModifiedDate() {
		return LastModifiedDate;
	}

	public IFCTIMESTAMP getCreationDate() {
		return CreationDate;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		OwningUser = at(a, 0, IFCPERSONANDORGANIZATION.class);
		OwningApplication = at(a, 1, IFCAPPLICATION.class);
		State = at(a, 2, IFCSTATEENUM.class);
		ChangeAction = at(a, 3, IFCCHANGEACTIONENUM.class);
		// The two timestamps are not adjacent: the last-modified date is at index 4 and the
		// creation date is last at index 7.
		LastModifiedDate = at(a, 4, IFCTIMESTAMP.class);
		LastModifyingUser = at(a, 5, IFCPERSONANDORGANIZATION.class);
		LastModifyingApplication = at(a, 6, IFCAPPLICATION.class);
		CreationDate = at(a, 7, IFCTIMESTAMP.class);
	}
}
