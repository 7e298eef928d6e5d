package com.pb.spectrum.gav.spd;

import java.io.File;

public class SpdUtils {

  /**
   * True when the type-ahead (GTA) data is installed: the folder in the config.location system
   * property holds gta.properties.
   */
  public static boolean isGTAAvailable() {
    // When config.location is unset, the parent is null, so gta.properties is looked for in the
    // working directory.
    return new File(System.getProperty("config.location"), "gta.properties").exists();
  }
}
