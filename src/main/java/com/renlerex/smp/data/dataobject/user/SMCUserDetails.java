/*
 * Serializable holder for a user's alias, company name and user name, set and read through plain
 * accessors with no checks.
 */
package com.renlerex.smp.data.dataobject.user;

import java.io.Serializable;

public class SMCUserDetails implements Serializable {

  /**
   * Fixed serialization id; changing it makes earlier serialized instances unreadable.
   */
  private static final long serialVersionUID = 8937852633005003238L;

  private String bcfAlias;
  private String companyName;
  private String userName;

  public String getBcfAlias() {
    return bcfAlias;
  }

  public String getCompanyName() {
    return companyName;
  }

  public String getUserName() {
    return userName;
  }

  public void setBcfAlias(String bcfAlias) {
    this.bcfAlias = bcfAlias;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
}
