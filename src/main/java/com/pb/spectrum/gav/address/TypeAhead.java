/*
 * Declares the type-ahead calls offered to callers: suggestions for a partial address, version and
 * licence reports, dictionary information, and the countries type-ahead covers. Besides
 * TypeAheadEngineInt's calls it declares updateDictionaryInfos, which maps dictionary paths to
 * dictionary information.
 */
package com.pb.spectrum.gav.address;

import com.pb.spectrum.gav.data.DictionaryDataSet;
import com.pb.spectrum.gav.data.DictionaryInfo;
import com.pb.spectrum.gav.data.DictionaryPath;
import com.pb.spectrum.gav.data.TypeAheadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type-ahead calls.
 */
public interface TypeAhead {

  Map<String, Set<String>> getTypeheadVersionInfo();

  ArrayList<HashMap<String, Object>> suggest(HashMap options, HashMap input) throws TypeAheadException;

  DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] dictionaryPaths) throws TypeAheadException;

  HashMap<String, List<String>> getDataLicenseCodes() throws TypeAheadException;

  DictionaryDataSet[] getDictionaryInformation() throws TypeAheadException;

  ArrayList<String> getGTAConfiguredCountries() throws TypeAheadException;
}
