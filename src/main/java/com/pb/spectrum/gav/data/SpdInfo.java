package com.pb.spectrum.gav.data;

/**
 * One installed dictionary package (SPD): its root folder, the comma list of selected countries
 * (or ALL), and its qualifier name (GAV_US_DOM and GAV_US_NON_DOM mark a US root).
 */
public class SpdInfo {

  private final String spdPath;
  /**
   * Spaces around commas are allowed, as in "DE , XWG ,IT"; ALL selects every country folder under
   * the root.
   */
  private final String countryCode;
  private final String qualifierName;

  public SpdInfo(String spdPath, String countryCode, String qualifierName) {
    this.spdPath = spdPath;
    this.countryCode = countryCode;
    this.qualifierName = qualifierName;
  }

  public String getSpdPath() {
    return spdPath;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getQualifierName() {
    return qualifierName;
  }
}
