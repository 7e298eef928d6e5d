/*
 * Stand-in for the outside address engine that ships with the dictionary data and can't be had
 * here. It is built into a jar of its own that only the wrapper's class loader finds. It reads no
 * dictionary: a record is the input with its country resolved and that country's dictionary
 * folders. Nothing is licensed.
 */
package com.pb.spectrum.gav.engine;

import com.pb.spectrum.gav.common.GavEngineInt;
import com.pb.spectrum.gav.data.AddressConfigurationOptions;
import com.pb.spectrum.gav.data.GAVException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GavEngine implements GavEngineInt {

  private HashMap<String, List<String>> countryDictionaryMap;
  private AddressConfigurationOptions preferences;

  public GavEngine() {
    this(new HashMap<String, List<String>>());
  }

  public GavEngine(HashMap<String, List<String>> countryDictionaryMap) {
    this.countryDictionaryMap = countryDictionaryMap;
  }

  /**
   * Lets go of the country map and answers each released country with its dictionary folders.
   */
  public HashMap<String, Object> cleanup(boolean b) {
    HashMap<String, Object> released = new HashMap<String, Object>(countryDictionaryMap);
    countryDictionaryMap = new HashMap<>();
    return released;
  }

  public ArrayList<Map<String, Object>> validateAddress(HashMap<String, String> inputAddress,
      HashMap<String, String> optionAddress) throws GAVException {
    return lookup(inputAddress);
  }

  public ArrayList<Map<String, Object>> dbLookup(HashMap<String, String> optionsMap, HashMap<String, String> inputAddress)
      throws GAVException {
    return lookup(inputAddress);
  }

  private ArrayList<Map<String, Object>> lookup(HashMap<String, String> inputAddress) throws GAVException {
    String country = getValidCountry(inputAddress.get("Country"), false);
    if (!countryDictionaryMap.containsKey(country)) {
      throw new GAVException("Country not configured: " + inputAddress.get("Country"));
    }
    Map<String, Object> record = new HashMap<String, Object>(inputAddress);
    record.put("Country", country);
    record.put("DictionaryPaths", countryDictionaryMap.get(country));
    ArrayList<Map<String, Object>> records = new ArrayList<>();
    records.add(record);
    return records;
  }

  public void setPreferences(AddressConfigurationOptions optionAddress) {
    this.preferences = optionAddress;
  }

  public Map<String, Set<String>> getVersion() {
    Map<String, Set<String>> versionMap = new HashMap<>();
    for (Map.Entry<String, List<String>> entry : countryDictionaryMap.entrySet()) {
      versionMap.put(entry.getKey(), new HashSet<>(entry.getValue()));
    }
    return versionMap;
  }

  public HashMap<String, List<String>> getCountryLicenseList() {
    return new HashMap<>();
  }

  public HashMap<String, Date> getGAMExpirationInfo() {
    return new HashMap<>();
  }

  public ArrayList<String> getGAVConfiguredCountries() {
    return new ArrayList<>(countryDictionaryMap.keySet());
  }

  /**
   * Takes an ISO 3166 two-letter code or an English name; answers the English name when flag is
   * true, else the code, and null for an unknown country.
   */
  public String getValidCountry(String inputCountry, Boolean flag) {
    for (String code : Locale.getISOCountries()) {
      String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
      if (code.equalsIgnoreCase(inputCountry) || name.equalsIgnoreCase(inputCountry)) {
        return flag ? name : code;
      }
    }
    return null;
  }
}
