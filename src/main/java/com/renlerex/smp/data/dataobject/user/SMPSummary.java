/*
 * Serializable summary that groups a company, its account administrators, a set of platforms and a
 * language. The admin list and the platform set are each created lazily by their add methods, so
 * both read as null until something is added or set. Administrators are held in the inner class
 * SMPAccountAdmin, whose instances are bound to a summary instance.
 */
package com.renlerex.smp.data.dataobject.user;

import com.renlerex.smp.data.dataobject.system.SMPLanguage;
import com.renlerex.smp.data.dataobject.system.SMPPlatform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMPSummary implements Serializable {

  /**
   * Fixed serialization id; changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = 4920197652681227883L;

  private SMPCompany company;
  private List<SMPAccountAdmin> accountAdminList;
  /**
   * Held as a Set, so adding an equal platform twice leaves one entry. Equality comes from
   * SMPPlatform's equals and hashCode.
   */
  private Set<SMPPlatform> platformSet;
  private SMPLanguage language;

  public SMPCompany getCompany() {
    return company;
  }

  public void setCompany(final SMPCompany company) {
    this.company = company;
  }

  public List<SMPAccountAdmin> getAccountAdminList() {
    return accountAdminList;
  }

  public void setAccountAdminList(final List<SMPAccountAdmin> accountAdminList) {
    this.accountAdminList = accountAdminList;
  }

  /**
   * Creates an ArrayList on the first call. Unlike platforms, the same admin added twice appears
   * twice.
   */
  public void addAccountAdmin(SMPAccountAdmin accountAdmin) {
    if (this.accountAdminList == null) {
      this.accountAdminList = new ArrayList<>();
    }
    this.accountAdminList.add(accountAdmin);
  }

  public Set<SMPPlatform> getPlatformSet() {
    return platformSet;
  }

  public void setPlatformSet(Set<SMPPlatform> platformSet) {
    this.platformSet = platformSet;
  }

  public void addPlatform(final SMPPlatform platform) {
    if (this.platformSet == null) {
      // Created on the first call only. A HashSet does not keep insertion order, so iteration
      // order may differ from the order of the add calls.
      this.platformSet = new HashSet();
    }
    this.platformSet.add(platform);
  }

  public SMPLanguage getLanguage() {
    return language;
  }

  public void setLanguage(final SMPLanguage language) {
    this.language = language;
  }

  /**
   * Non-static inner class, so each instance must be created from an SMPSummary, as in summary.new
   * SMPAccountAdmin(), and keeps a hidden reference to that summary. Serializing an admin
   * therefore also serializes its enclosing summary.
   */
  public class SMPAccountAdmin implements Serializable {

    private static final long serialVersionUID = 7639061912906221729L;

    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;

    public String getFirstName() {
      return firstName;
    }

    public void setFirstName(final String firstName) {
      this.firstName = firstName;
    }

    public String getLastName() {
      return lastName;
    }

    public void setLastName(final String lastName) {
      this.lastName = lastName;
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(final String email) {
      this.email = email;
    }

    public String getPhoneNumber() {
      return phoneNumber;
    }

    public void setPhoneNumber(final String phoneNumber) {
      this.phoneNumber = phoneNumber;
    }
  }

}
