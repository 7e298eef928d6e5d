/*
 * Declares the address calls offered to callers: validating or looking up one address map, setting
 * preferences, and reporting versions, licences, expiry dates, configured countries and country
 * names. The calls match GavEngineInt's, except that getValidCountry here takes a primitive
 * boolean.
 */
package com.pb.spectrum.gav.address;

import com.pb.spectrum.gav.data.AddressConfigurationOptions;
import com.pb.spectrum.gav.data.GAVException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The address-engine calls.
 */
public interface InternationalEngine {

  HashMap<String, Object> cleanup(boolean b) throws GAVException;

  ArrayList<Map<String, Object>> validateAddress(HashMap<String, String> inputAddress,
      HashMap<String, String> optionAddress) throws GAVException;

  /**
   * Options come first here, the reverse of validateAddress.
   */
  ArrayList<Map<String, Object>> dbLookup(HashMap<String, String> optionsMap, HashMap<String, String> inputAddress)
      throws GAVException;

  void setPreferences(AddressConfigurationOptions optionAddress) throws GAVException;

  Map<String, Set<String>> getVersion() throws GAVException;

  HashMap<String, List<String>> getCountryLicenseList();

  HashMap<String, Date> getGAMExpirationInfo();

  ArrayList<String> getGAVConfiguredCountries();

  String getValidCountry(String inputCountry, boolean flag);
}
