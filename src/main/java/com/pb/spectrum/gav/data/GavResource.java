package com.pb.spectrum.gav.data;

import java.util.ArrayList;

/**
 * The installed dictionary packages (SPDs) the engine is built from.
 */
public class GavResource {

  private final ArrayList<SpdInfo> buildGAVProp;

  public GavResource(ArrayList<SpdInfo> buildGAVProp) {
    // The caller's list itself is kept, not a copy, and the getter returns it.
    this.buildGAVProp = buildGAVProp;
  }

  public ArrayList<SpdInfo> getbuildGAVProp() {
    return buildGAVProp;
  }
}
