/*
 * Stand-in for the outside type-ahead engine that ships with the dictionary data and can't be had
 * here. It is built into the same jar as the address engine stand-in. It reads no dictionary: a
 * suggestion is the input's fields with the SPD that selects its country. Nothing is licensed.
 */
package com.pb.spectrum.gav.engine.autosuggest.api;

import com.pb.spectrum.gav.common.TypeAheadEngineInt;
import com.pb.spectrum.gav.data.DictionaryDataSet;
import com.pb.spectrum.gav.data.DictionaryResource;
import com.pb.spectrum.gav.data.SpdInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeAheadEngine implements TypeAheadEngineInt {

  private final ArrayList<SpdInfo> spdInfos;

  public TypeAheadEngine(DictionaryResource dictionaryResource, ArrayList<SpdInfo> spdInfos) {
    this.spdInfos = spdInfos;
  }

  private static List<String> selectedCountries(SpdInfo spdInfo) {
    return Arrays.asList(spdInfo.getCountryCode().split("\\s*,\\s*"));
  }

  public Map<String, Set<String>> getTypeheadVersionInfo() {
    Set<String> qualifierNames = new HashSet<>();
    for (SpdInfo spdInfo : spdInfos) {
      qualifierNames.add(spdInfo.getQualifierName());
    }
    Map<String, Set<String>> versionInfo = new HashMap<>();
    versionInfo.put("TypeAhead", qualifierNames);
    return versionInfo;
  }

  /**
   * input's Country is already an ISO code. One suggestion for each SPD that selects it.
   */
  public ArrayList<HashMap<String, Object>> suggest(HashMap options, HashMap input) {
    ArrayList<HashMap<String, Object>> suggestions = new ArrayList<>();
    for (SpdInfo spdInfo : spdInfos) {
      if (selectedCountries(spdInfo).contains(input.get("Country"))) {
        HashMap<String, Object> suggestion = new HashMap<String, Object>(input);
        suggestion.put("Spd", spdInfo.getQualifierName());
        suggestions.add(suggestion);
      }
    }
    return suggestions;
  }

  public HashMap<String, List<String>> getDataLicenseCodes() {
    return new HashMap<>();
  }

  public DictionaryDataSet[] getDictionaryInformation() {
    DictionaryDataSet[] dataSets = new DictionaryDataSet[spdInfos.size()];
    for (int i = 0; i < dataSets.length; i++) {
      dataSets[i] = new DictionaryDataSet();
    }
    return dataSets;
  }

  public ArrayList<String> getGTAConfiguredCountries() {
    ArrayList<String> countries = new ArrayList<>();
    for (SpdInfo spdInfo : spdInfos) {
      countries.addAll(selectedCountries(spdInfo));
    }
    return countries;
  }
}
