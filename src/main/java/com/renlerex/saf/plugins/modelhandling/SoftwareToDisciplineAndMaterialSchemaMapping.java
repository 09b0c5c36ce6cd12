/*
 * Holds a software pattern, a file name pattern, a building industry domain and a material schema
 * file. The private constructor sets catch-all patterns and the architecture domain with that
 * domain's default material file. SoftwareToDomainMapping's promoting constructor copies its
 * software, file name and domain.
 */
package com.renlerex.saf.plugins.modelhandling;

import java.io.File;
import java.io.Serializable;

class SoftwareToDisciplineAndMaterialSchemaMapping implements Serializable {
  private static final long serialVersionUID = 4000409242899248299L;

  
  private String software;
  private String fileName;
  private BuildingIndustryDomains domain;
  private File materialSchemaFile; 
  
  
  private SoftwareToDisciplineAndMaterialSchemaMapping() {
    this.software = "*" ;
    this.fileName = "*.*";
    this.domain = BuildingIndustryDomains.ARCHITECTURE;
    this.materialSchemaFile = domain.getDefaultMaterialFile();
  }
  
  BuildingIndustryDomains getDomain() {
    return domain;
  }
  
  String getFileName() {
    return fileName;
  }
  
  File getMaterialSchemaFile() {
    return materialSchemaFile;
  }
  
  String getSoftware() {
    return software;
  }
}
