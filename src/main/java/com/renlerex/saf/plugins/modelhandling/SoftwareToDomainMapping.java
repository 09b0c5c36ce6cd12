/*
 * Maps wildcard patterns for a model's application name and imported file name to a building
 * industry domain, and picks the best-fitting mapping for a given model. getMatchingDomainMapping
 * reads the model's application name and the first external file with a recognised role, tests
 * every mapping against both, and keeps the match whose patterns hold the most literal characters.
 * If the given array yields no match, the search is repeated once against DEFAULT_MAPPINGS. The
 * literal-character counts are computed lazily, cached in transient fields and cleared by the
 * pattern setters. Equality and hashing look only at the two patterns, never at the domain.
 */
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.redox.ExternalFile;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.io.Serializable;

/**
 * Simple wrapper for a mapping from product model's software fields and imported product component
 * file names's to the corresponding building industry domains.
 * 
 * Both the software field and file name properties are supposed to be wildcard patterns and
 * are matched to the field of the same name in product model.
 */
public final class SoftwareToDomainMapping implements Serializable {
  private static final long serialVersionUID = 4000409242899248299L;
  
  /**
   * Default mappings for a few major CAD programs.
   */
  
  public final static SoftwareToDomainMapping [] DEFAULT_MAPPINGS = { 
    new SoftwareToDomainMapping("*Allplan*",
			 										  "*.*",
			 										  BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*ArchiCAD*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Architect*",
			 										  "*.*",
			 										  BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Autodesk Architectural Desktop*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*AutoCAD Civil*",
			 										  "*.*",
			 									    BuildingIndustryDomains.LANDSCAPE),
    new SoftwareToDomainMapping("*AutoCAD MEP*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),	
    new SoftwareToDomainMapping("*bocad*",
			 										  "*.*",
			 										  BuildingIndustryDomains.STRUCTURAL_ELEMENTS),				
    new SoftwareToDomainMapping("*Building Services*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*CadDuct*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*CADEWA*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*CadPipe*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*CADWe*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*CIS/2*",
			 										  "*.*",
			 										  BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Electric*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ELECTRICAL),
    new SoftwareToDomainMapping("*ESA PT*",
			 										  "*.*",
			 									    BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*DDS*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Ductwork*",
			 										  "*.*",
			 									    BuildingIndustryDomains.VENTILATION),    
    new SoftwareToDomainMapping("*Duct*",
			 										  "*.*",
			 									    BuildingIndustryDomains.VENTILATION),
    new SoftwareToDomainMapping("*GLOOBE*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*MagiCAD-R*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*MagiCAD-E*",
                                            "*.*",
                                          BuildingIndustryDomains.ELECTRICAL),
    new SoftwareToDomainMapping("*MagiCAD*",
								                    "*.*",
								                  BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*Parabuild*",
			 										  "*.*",
			 										  BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Pipe*",
                                          "*.*",
                                          BuildingIndustryDomains.PLUMBING),
    new SoftwareToDomainMapping("*QuickPen*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*RAM*",
			 										  "*.*",
			 									    BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Rebro*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),								
    new SoftwareToDomainMapping("*Revit Architecture*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Revit MEP*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
    new SoftwareToDomainMapping("*Revit Structural*",
			 										  "*.*",
			 									    BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Revit Structure*",
			 										  "*.*",
			 							 		      BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Revit*",
			 										  "*.*",
			 								  	    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Rhino*", 
			 										  "*.*",
			 								  	    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*Scia Engineer*", 
			 										  "*.*",
                                          BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*ScaleCAD*",
			 										  "*.*",
			 									    BuildingIndustryDomains.STRUCTURAL_ELEMENTS),		
    new SoftwareToDomainMapping("*SDS/2*",
			 										  "*.*",
			 										  BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*Tekla Structures*",
			 										  "*.*", 
			 										  BuildingIndustryDomains.STRUCTURAL_ELEMENTS),
    new SoftwareToDomainMapping("*TP-PLANNER*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
    new SoftwareToDomainMapping("*TriForma*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ARCHITECTURE),
     new SoftwareToDomainMapping("*CADiE*",
			 										  "*.*",
			 									    BuildingIndustryDomains.ELECTRICAL),
     new SoftwareToDomainMapping("*CADS PLANNER HEPAC*",
			 										  "*.*",
			 									    BuildingIndustryDomains.BUILDING_SERVICES),
     new SoftwareToDomainMapping("*Vectorworks*",
                                "*.*",
                              BuildingIndustryDomains.ARCHITECTURE),
     new SoftwareToDomainMapping("*AECOsim Building Designer*",
        "*.*",
      BuildingIndustryDomains.ARCHITECTURE)
  
    };
  
	/**
	 * Matched against the model's application name; it must not be null, because equals and
	 * hashCode dereference it.
	 */
	private String software; 
	/**
	 * Matched against the imported file name; it must not be null, for the same reason as the
	 * software pattern.
	 */
	private String fileName;
	private BuildingIndustryDomains domain;
	/**
	 * Cached count of literal characters in the software pattern; null means it has not been
	 * computed yet. Being transient, it comes back null after deserialization and is recomputed on
	 * first use.
	 */
	private transient Integer softwareComplexity = null;
	/**
	 * Cached literal-character count of the file name pattern, with the same null-means-stale rule
	 * as the software count.
	 */
	private transient Integer fileNameComplexity = null;
	
	/**
   * Default
   *
   */
  public SoftwareToDomainMapping() {
    // Catch-all patterns: "*" has complexity 0 and "*.*" has complexity 1 (only the dot counts),
    // so any more specific matching mapping outranks this one.
    this.software = "*" ;
    this.fileName = "*.*";
    this.domain = BuildingIndustryDomains.ARCHITECTURE;
  }
  
  /**
   * @param software Soft package name wildcard pattern
   * @param fileName Imported file name wildcard pattern  
   * @param domain the corresponding INDUSTRY ontology domain
   */
  public SoftwareToDomainMapping(String software, String fileName, BuildingIndustryDomains domain) {
  	// Values are stored as given; the complexity caches start null and are filled on demand.
  	this.software = software;
  	this.fileName = fileName;
  	this.domain = domain;
  }

  /**
   * Copy constructor
   * @param src source to copy from
   */
  public SoftwareToDomainMapping(SoftwareToDomainMapping src) {
    // Copies only the patterns and the domain; the copy's complexity caches start empty and are
    // recomputed when it is first ranked.
    this.software = src.getSoftware();
    this.fileName = src.getFileName();
    this.domain = src.getDomain();
  }
  
  /**
   * Promoted mapping from the old one
   * @param old old turned to new   
   */
  SoftwareToDomainMapping(SoftwareToDisciplineAndMaterialSchemaMapping old) {
    // Keeps the software pattern, file name pattern and domain of the older mapping; its material
    // schema file is not carried over.
    this.software = old.getSoftware();
    this.fileName = old.getFileName();
    this.domain = old.getDomain();
  }
  
  /**
   * @param obj 
   * @return true if the parameter is a mapping with the same software and file name patterns
   */
  public boolean equals(Object obj) {
    // The domain is ignored, so two mappings with the same patterns but different domains are
    // equal; a hash-based set keeps whichever was added first.
    if (obj instanceof SoftwareToDomainMapping ) {
      SoftwareToDomainMapping other = (SoftwareToDomainMapping) obj; 
      return software.equals(other.software) && fileName.equals(other.fileName);
    } else {
      return false; 
    }
  }
  
  /**
   *
   * @return hash code of the software and file names
   */
  public int hashCode() {
    // Built from the same two fields that equals compares, so equal mappings always share a hash
    // code.
    return software.hashCode() + 31 * fileName.hashCode();
  }
  
  /**
   * @return the corresponding INDUSTRY ontology domain
   */
  public BuildingIndustryDomains getDomain() {
    return domain;
  }
  
  /**
   * @param domain set the new INDUSTRY ontology domain
   */
  public void setDomain(BuildingIndustryDomains domain) {
    // The complexity caches are left alone because they depend only on the two patterns.
    this.domain = domain;
  }
  
  /**
   * @return imported file's wildcard pattern
   */
  public String getFileName() {
    return fileName;
  }
  
  /**
   * @param fileName set a new imported file pattern  
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
    // Clears the cache so the next ranking recounts the new pattern.
    fileNameComplexity = null;
  }
  
  /**
   * @return the software wildcard pattern
   */
  public String getSoftware() {
    return software;
  }
  
  /**
   * @param software set this as software wildcard pattern
   */
  public void setSoftware(String software) {
    this.software = software;
    // Clears the cache so the next ranking recounts the new pattern.
    softwareComplexity = null;
  }
  
  /**
   * Counts the characters that are not the wildcards '*' or '?', as a measure of how specific a
   * pattern is; for example "*ab?c*" gives 3 and a null pattern gives 0.
   */
  private Integer getComplexity(String string) {
    int complexity = 0;
    if (string != null) {
      int length = string.length();
      for (int i = 0; i < length; i++) {
        char ch = string.charAt(i);
        if (ch != '*' && ch != '?') {
          complexity++;
        }
      }
    }
    
    return new Integer(complexity);
  }
  
  private int getFileNameComplexity() {
    // Computes the count on first use and reuses it until setFileName clears it.
    if (fileNameComplexity == null) {
      fileNameComplexity = getComplexity(fileName);
    }
    return fileNameComplexity.intValue();
  }
  
  private int getSoftwareComplexity() {
    // Computes the count on first use and reuses it until setSoftware clears it.
    if (softwareComplexity == null) {
      softwareComplexity = getComplexity(software);
    }
    return softwareComplexity.intValue();
  }

  /**
   * @param smodel 
   * @return the matching imported file name or null if no matches
   */
  private static String getImportedFile(SModel smodel) {
    // Expects a non-null array; an empty array leads straight to the null result.
    ExternalFile [] externalFiles = smodel.getExternalFiles();
    
    for (int i = 0; i < externalFiles.length; i++) {
       String role = externalFiles[i].getRole();
       // Only the first external file whose role contains either substring is used, and the test
       // is case-sensitive; each role must be non-null for indexOf to be called.
       if (role.indexOf("ArchiCad") >= 0 || role.indexOf("IFC") >= 0) {
         return externalFiles[i].getFileName(); 
       }
    }
    // A null result tells the caller that the file name pattern should not restrict the match.
    return null;
  }
  
  /**
   * Find matching domain mapping
   * @param smodel
   * @param mappings customized mappings; the defaults are tried if none of them match
   * @return matching software-to-domain mapping or null if no match
   */
  public static SoftwareToDomainMapping getMatchingDomainMapping(
      SModel smodel, 
      SoftwareToDomainMapping [] mappings) {
    
    // Stays null until a mapping matches on both the software and the file name.
    SoftwareToDomainMapping best = null;
    String applicationName = smodel.getApplicationName();
    String importedFile = getImportedFile(smodel);
    
    for (int i = 0; i < mappings.length; i++) {
        SoftwareToDomainMapping mapping = mappings[i];
        // Tests the model's application name against this mapping's software wildcard pattern.
        boolean swMatches = Operators.MATCHES.accept(applicationName, mapping.getSoftware());
        // When the model has no imported file, every file name pattern counts as matching, so only
        // the software pattern decides.
        boolean fileMatches = 
          importedFile == null ? true : Operators.MATCHES.accept(importedFile, mapping.getFileName());

        if (swMatches && fileMatches) {
          if (best == null) {
            best = mapping;
          } else {
            // The combined literal-character count decides; for patterns "*Foo*" with "*.*" (3 + 1
            // = 4) and "*Foo-E*" with "*.*" (5 + 1 = 6), the second wins. The comparison is
            // strict, so on a tie the earlier mapping in the array is kept and array order
            // matters.
            if (best.getSoftwareComplexity() + best.getFileNameComplexity() <
                mapping.getSoftwareComplexity() + mapping.getFileNameComplexity()) {
              
              best = mapping;
            }
          }
        }
    }

    // The identity check ends the recursion: the fallback call passes DEFAULT_MAPPINGS itself, so
    // it does not fall back again. A separate array with the same contents is still searched and
    // then falls back once, as is an empty custom array.
    if (best == null && mappings != DEFAULT_MAPPINGS) {
      /* 
       * Fall back to matching against the default mappings. 
       */
      best = getMatchingDomainMapping(smodel, DEFAULT_MAPPINGS);
    } 
    
    // May be null when neither the given mappings nor the defaults match. The returned object is
    // an element of the searched array, so changing it changes that array entry.
    return best;
  }

}
