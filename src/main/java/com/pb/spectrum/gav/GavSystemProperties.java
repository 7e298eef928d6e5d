package com.pb.spectrum.gav;

/**
 * System settings of the address engine: its configuration folder, which initialize publishes as
 * the config.location system property.
 */
public class GavSystemProperties {

  private final String configLocation;

  public GavSystemProperties(String configLocation) {
    this.configLocation = configLocation;
  }

  /**
   * SpdUtils.isGTAAvailable looks for gta.properties in this folder once it is published.
   */
  public String getConfigLocation() {
    return configLocation;
  }
}
