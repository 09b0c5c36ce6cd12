/*
 * Serializable bundle of startup licensing settings: a named domain, anonymous domains, a support
 * expiration date, a relaxed-licensing flag, service URLs, a help token, a password and company
 * identifiers. Values go in through setters, and the anonymous domain list can also be grown one
 * entry at a time through addAnonDomain, which creates the list on first use. No field is derived
 * or validated, so getters return exactly what was stored, including null.
 */
package com.renlerex.smp.data.dataobject.startup;

import com.renlerex.smp.data.dataobject.user.SMPAnonDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SMPLicensing implements Serializable {

  /**
   * Fixed serialization id; changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = 1120533735272541639L;

  private String namedDomain;
  /**
   * Null until setAnonDomainList or the first addAnonDomain call. setAnonDomainList keeps the
   * caller's own list, so later adds go into that same list.
   */
  private List<SMPAnonDomain> anonDomainList;
  /**
   * The Date is stored and returned as the same reference, so mutating it elsewhere changes this
   * object's value.
   */
  private Date supportExpirationDate;
  /**
   * Boxed, so it has three states: true, false, and null when never set. Unboxing a null into a
   * boolean throws.
   */
  private Boolean relaxedLicensing;
  private String licensingUrl;
  private String onlineHelpUrl;
  private String onlineHelpToken;
  private String password;
  private String smcWebContentUrl;
  private String bcfAlias;
  private String companyName;

  public String getNamedDomain() {
    return namedDomain;
  }

  public void setNamedDomain(final String namedDomain) {
    this.namedDomain = namedDomain;
  }

  public List<SMPAnonDomain> getAnonDomainList() {
    return anonDomainList;
  }

  public void setAnonDomainList(final List<SMPAnonDomain> anonDomainList) {
    this.anonDomainList = anonDomainList;
  }

  /**
   * Creates an ArrayList on the first call only. A fresh object with no domains therefore returns
   * null, not an empty list, from getAnonDomainList. Two calls on a new object leave a two-element
   * list, and duplicates are kept.
   */
  public void addAnonDomain(final SMPAnonDomain smpAnonDomain) {
    if (this.anonDomainList == null) {
      this.anonDomainList = new ArrayList<>();
    }
    this.anonDomainList.add(smpAnonDomain);
  }

  public Date getSupportExpirationDate() {
    return supportExpirationDate;
  }

  public void setSupportExpirationDate(final Date supportExpirationDate) {
    this.supportExpirationDate = supportExpirationDate;
  }

  public Boolean getRelaxedLicensing() {
    return relaxedLicensing;
  }

  public void setRelaxedLicensing(final Boolean relaxedLicensing) {
    this.relaxedLicensing = relaxedLicensing;
  }

  public String getLicensingUrl() {
    return licensingUrl;
  }

  public void setLicensingUrl(final String licensingUrl) {
    this.licensingUrl = licensingUrl;
  }

  public String getOnlineHelpUrl() {
    return onlineHelpUrl;
  }

  public void setOnlineHelpUrl(final String onlineHelpUrl) {
    this.onlineHelpUrl = onlineHelpUrl;
  }

  public String getOnlineHelpToken() {
    return onlineHelpToken;
  }

  public void setOnlineHelpToken(final String onlineHelpToken) {
    this.onlineHelpToken = onlineHelpToken;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  public String getSmcWebContentUrl() {
    return smcWebContentUrl;
  }

  public void setSmcWebContentUrl(final String smcWebContentUrl) {
    this.smcWebContentUrl = smcWebContentUrl;
  }

  public String getBcfAlias() {
    return bcfAlias;
  }

  public void setBcfAlias(final String bcfAlias) {
    this.bcfAlias = bcfAlias;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(final String companyName) {
    this.companyName = companyName;
  }
}
