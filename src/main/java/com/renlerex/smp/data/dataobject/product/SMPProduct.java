/*
 * Read-only JSON model that Jackson fills through the annotated private fields, since the class
 * has no setters. IntegrationHandler reads it from the product listing and the detail request, and
 * it puts getProductId into the detail and download paths. Properties the service sends that match
 * no field here are ignored by the shared mapper.
 */
package com.renlerex.smp.data.dataobject.product;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.renlerex.smp.data.dataobject.user.SMPCompany;
import com.renlerex.smp.integration.ProductType;

import java.util.List;

/**
 * A product of the marketplace, as the service describes it.
 */
public class SMPProduct {

  /**
   * Numeric identifier, separate from the string productId that the request paths use.
   */
  @JsonProperty
  private Long id;
  @JsonProperty
  private String productId;
  @JsonProperty
  private String name;
  @JsonProperty
  private String shortDescription;
  /**
   * Raw image bytes; getLogo returns this same array rather than a copy.
   */
  @JsonProperty
  private byte[] logo;
  @JsonProperty
  private SMPCompany developer;
  @JsonProperty
  private ProductType type;
  @JsonProperty
  private List<SMPVersion> versionList;

  public Long getId() {
    return id;
  }

  public String getProductId() {
    return productId;
  }

  public String getName() {
    return name;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public byte[] getLogo() {
    return logo;
  }

  public SMPCompany getDeveloper() {
    return developer;
  }

  public ProductType getType() {
    return type;
  }

  /**
   * Newest version first.
   */
  public List<SMPVersion> getVersionList() {
    return versionList;
  }
}
