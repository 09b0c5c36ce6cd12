/*
 * Serializable licensing bundle for startup: user name, alias, a list of license strings, a
 * statistics flag, company name, password and a web content URL. Licenses are set as a whole list
 * or appended one at a time through addLicense, which creates the list on first use. Nothing is
 * validated or derived.
 */
package com.renlerex.smp.data.dataobject.startup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SMPSMVLicensing implements Serializable {

  /**
   * Fixed serialization id; changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = 1604269742489144277L;

  private String username;
  private String bcfAlias;
  /**
   * Null until setLicenses or the first addLicense call. After setLicenses, appends go into the
   * caller's own list.
   */
  private List<String> licenses;
  /**
   * Boxed, so null means never set and is distinct from false.
   */
  private Boolean sendStatistics;
  private String companyName;
  private String password;
  private String smvWebContentUrl;

  public String getUsername() {
    return username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  public String getBcfAlias() {
    return bcfAlias;
  }

  public void setBcfAlias(final String bcfAlias) {
    this.bcfAlias = bcfAlias;
  }

  public List<String> getLicenses() {
    return licenses;
  }

  public void setLicenses(final List<String> licenses) {
    this.licenses = licenses;
  }

  /**
   * Keeps order and duplicates: adding the same string twice to a new object yields a two-element
   * list.
   */
  public void addLicense(final String license) {
    if (this.licenses == null) {
      this.licenses = new ArrayList<>();
    }
    this.licenses.add(license);
  }

  public Boolean getSendStatistics() {
    return sendStatistics;
  }

  public void setSendStatistics(final Boolean sendStatistics) {
    this.sendStatistics = sendStatistics;
  }

  public String getCompanyName() {
    return companyName;
  }

  public void setCompanyName(final String companyName) {
    this.companyName = companyName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  public void setSmvWebContentUrl(final String smvWebContentUrl) {
    this.smvWebContentUrl = smvWebContentUrl;
  }

  public String getSmvWebContentUrl() {
    return smvWebContentUrl;
  }
}
