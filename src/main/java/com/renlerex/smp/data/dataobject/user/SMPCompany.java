/*
 * Serializable description of a company: identity, registration country, account and VAT numbers,
 * support provider, anonymous domains, and blocked and trial flags. Instances come from the empty
 * constructor with setters, or from the two-argument constructor, which sets only the id and name.
 * The anonymous domain list stays null until it is set or until addAnonDomain creates it. No value
 * is validated or copied.
 */
package com.renlerex.smp.data.dataobject.user;

import com.renlerex.smp.data.dataobject.system.SMPCountry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SMPCompany implements Serializable {

  /**
   * Fixed serialization id; changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = 6622804961716070829L;

  /**
   * Boxed Long, so a company built with the empty constructor has a null id rather than 0.
   */
  private Long id;
  private String name;
  private SMPCountry registrationCountry;
  private String accountNumber;
  private String vatId;
  private SMPSupportProvider supportProvider;
  private List<SMPAnonDomain> anonDomainList;
  /**
   * Both flags are boxed, so null means unset and is distinct from false.
   */
  private Boolean blocked;
  private Boolean trial;

  public SMPCompany() {
  }

  /**
   * Every other field, including both flags and the domain list, stays null.
   */
  public SMPCompany(Long id, String name) {
    this.id = id;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getAccountNumber() {
    return accountNumber;
  }

  public void setAccountNumber(final String accountNumber) {
    this.accountNumber = accountNumber;
  }

  public SMPCountry getRegistrationCountry() {
    return registrationCountry;
  }

  public void setRegistrationCountry(final SMPCountry registrationCountry) {
    this.registrationCountry = registrationCountry;
  }

  public String getVatId() {
    return vatId;
  }

  public void setVatId(final String vatId) {
    this.vatId = vatId;
  }

  public SMPSupportProvider getSupportProvider() {
    return supportProvider;
  }

  public void setSupportProvider(final SMPSupportProvider supportProvider) {
    this.supportProvider = supportProvider;
  }

  public List<SMPAnonDomain> getAnonDomainList() {
    return anonDomainList;
  }

  public void setAnonDomainList(final List<SMPAnonDomain> anonDomainList) {
    this.anonDomainList = anonDomainList;
  }

  /**
   * Creates an ArrayList on the first call, then appends. Duplicates and null entries are kept as
   * given.
   */
  public void addAnonDomain(final SMPAnonDomain anonDomain) {
    if (this.anonDomainList == null) {
      this.anonDomainList = new ArrayList<>();
    }
    this.anonDomainList.add(anonDomain);
  }

  public Boolean getBlocked() {
    return blocked;
  }

  public void setBlocked(final Boolean blocked) {
    this.blocked = blocked;
  }

  public Boolean getTrial() {
    return trial;
  }

  public void setTrial(final Boolean trial) {
    this.trial = trial;
  }
}
