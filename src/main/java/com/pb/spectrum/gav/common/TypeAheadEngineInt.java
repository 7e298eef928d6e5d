/*
 * Declares what a loaded type-ahead engine must offer: suggestions for untyped options and input
 * maps, a version map, licence codes, dictionary data sets and configured countries. Every call
 * except getTypeheadVersionInfo may throw TypeAheadException.
 */
package com.pb.spectrum.gav.common;

import com.pb.spectrum.gav.data.DictionaryDataSet;
import com.pb.spectrum.gav.data.TypeAheadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type-ahead engine, loaded by name from the dictionary data's own jars.
 */
public interface TypeAheadEngineInt {

  Map<String, Set<String>> getTypeheadVersionInfo();

  ArrayList<HashMap<String, Object>> suggest(HashMap options, HashMap input) throws TypeAheadException;

  HashMap<String, List<String>> getDataLicenseCodes() throws TypeAheadException;

  DictionaryDataSet[] getDictionaryInformation() throws TypeAheadException;

  ArrayList<String> getGTAConfiguredCountries() throws TypeAheadException;
}
