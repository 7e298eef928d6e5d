/*
 * Builds, over one or more calls to scanRootDir, a map from country code to the dictionary
 * directories for that country, and a map from country code to full country name. For ordinary
 * SPDs, each subfolder of the root other than lib is checked for a dictionarydesc.properties whose
 * first supportedCountries entry gives the code. The name comes from a GavEngine loaded through
 * the caller's class loader, and the folder is added when that country was selected (or ALL) and
 * holds adr/jdr files. US SPDs instead set the single key US to one root folder. The maps persist
 * between calls, so one instance is fed every SPD and then read through the getters.
 */
package com.pb.spectrum.gav;

import com.pb.spectrum.gav.common.GavEngineInt;
import com.pb.spectrum.gav.data.GAVException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to create the mapping between countries to respective dictionary path list at run time.
 */
public class CountryDataMappingCreator  {

      private static Log log = LogFactory.getLog(CountryDataMappingCreator.class);
      private static final String DICTIONARY_DESC = "dictionarydesc.properties";
      private static final String DICTIONARY_PATH = "DICTIONARY_PATH";
      private static final String US = "US";
      private static final String US_DOMESTIC_FILE = "dpv.db";
      private static final String US_NON_DOMESTIC_FILE = "city.dir";
      private static final String US_DOMESTIC = "GAV_US_DOM";
      private static final String US_NON_DOMESTIC = "GAV_US_NON_DOM";
      /**
       * Country code to list of data directory paths; each list is extended in place as more
       * directories are found, and the US entry always holds one path.
       */
      private HashMap<String, List<String>> countryDictionaryMap;
      /**
       * Paths already added to countryDictionaryMap, so a directory reached by two scans is listed
       * only once.
       */
      private Set<String> configCountryPropertySet;
      /**
       * Country code to a semicolon-joined string of the parent folders of its data directories,
       * e.g. "/d;/e"; filled only inside createMapping.
       */
      private Map<String,String> countryPathMap;
      private boolean isInitDone = false;
      /**
       * Country code to full name from the engine, "World" for codes containing XWG, or null when
       * the reflective lookup failed.
       */
      private Map<String,String> countryCodeMap;

      /**
       * Creates the empty collections; until scanRootDir runs it, the getters return null.
       */
      private void init(){
        countryPathMap = new HashMap<>();
        countryDictionaryMap = new HashMap<>();
        configCountryPropertySet = new HashSet<>();
        countryCodeMap = new HashMap<String, String>();
        isInitDone =true;
      }

      /**
       * Fields are built lazily on the first call, so repeated calls (one per SPD) add to the same
       * maps. A root that cannot be listed returns without change. A US SPD is handled in full by
       * configureUSDBPath and then returns, so its subfolders are never scanned.
       * spdQualifierName must not be null.
       */
      public void scanRootDir(File rootDir, String selectedGAVCountryList, String spdQualifierName, ClassLoader remoteClassLoader)
          throws IOException, GAVException {

        if(!isInitDone) {
          init();
        }

        if(rootDir.listFiles()!=null) {

          if ((spdQualifierName.equals(US_DOMESTIC)) || (spdQualifierName.equals(US_NON_DOMESTIC))) {
            configureUSDBPath(rootDir);
            return;
          }
          for (File file : rootDir.listFiles()) {
            // Only direct children are examined; each one is checked for its own
            // dictionarydesc.properties, and deeper folders are never reached.
            if (file.isDirectory() && !file.getName().equals("lib")) {
              handleDataDir(file, selectedGAVCountryList, remoteClassLoader);
            }
          }
        }
      }

      /**
       * A first US root is accepted only if it holds city.dir, otherwise GAVException is thrown. A
       * later US root replaces the stored one only when the stored root lacks dpv.db and the new
       * one has it: with A holding only city.dir and B holding both, A then B leaves US -> [B],
       * and B then A keeps B.
       */
      private void configureUSDBPath(File rootDir)
              throws GAVException {
        List<String> usDBList = new ArrayList<>(1);
        if (!countryDictionaryMap.containsKey(US)) {
          if(isValidDataDirectory(rootDir, US_NON_DOMESTIC_FILE)) {
            usDBList.add(rootDir.getPath());
            countryDictionaryMap.put(US, usDBList);
          }else {
            throw new GAVException("No valid US dictionary: "+rootDir.getPath());
          }
        } else {
          // If we have dpv.db in our input selection we take it instead of city.dir
          if(!isValidDataDirectory(new File(countryDictionaryMap.get(US).get(0)), US_DOMESTIC_FILE) &&
                  isValidDataDirectory(rootDir, US_DOMESTIC_FILE)) {
            // The old list is emptied and replaced by a fresh one-element list, so US keeps
            // exactly one path.
            countryDictionaryMap.get(US).remove(0);
            List<String> usUpdatedDBList = new ArrayList<>(1);
            usUpdatedDBList.add(rootDir.getPath());
            countryDictionaryMap.put(US, usUpdatedDBList);
          }
        }
      }

      /**
       * True when an entry with that name exists directly inside the directory, whether it is a
       * file or a folder.
       */
      private static boolean isValidDataDirectory(File file, String fileName) {
        return new File(file.getAbsolutePath()+"/"+fileName).exists();
      }

      /**
       * Only plain files are checked. A non-null code read from dictionarydesc.properties is
       * named, recorded in countryCodeMap and passed to createMapping together with the selection
       * list.
       */
      private void handleDataDir(File dataDir,String selectedGAVCountryList, ClassLoader remoteClassLoader) throws GAVException {
        // Check whether this is a valid GAV data directory
        File[] dirContents = dataDir.listFiles();
        String country = null;
        for (File file : dirContents) {
          if (file.isDirectory()) {
            continue;
          }
          String fileName = file.getName();
          if (fileName.equals(DICTIONARY_DESC)) {
            // this is a valid data dir
            country = getCountryCode(file);
            if(country != null) {
              String countryName;
              // Any code containing XWG is named World without loading the engine.
              if(country.contains("XWG")) {
                countryName = "World";
              }else {
                  // Creates a GavEngine from remoteClassLoader and invokes getValidCountry(code,
                  // true) with the context loader switched to that loader, restoring it in
                  // finally. Each reflective exception is printed and leaves countryName null, yet
                  // the entry is still stored and createMapping still runs.
                  ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
                  countryName = null;
                  try {
                  Class gavEngineClass = remoteClassLoader.loadClass("com.pb.spectrum.gav.engine.GavEngine");
                  Class[] paramClasses = new Class[] { String.class, Boolean.class };

                  GavEngineInt gavEngineInt = (GavEngineInt) gavEngineClass.newInstance();
                  Method getFullCountryUtilMethod = gavEngineInt.getClass().getMethod("getValidCountry", paramClasses);
                  Thread.currentThread().setContextClassLoader(remoteClassLoader);
                  countryName = (String) getFullCountryUtilMethod.invoke(gavEngineInt, country, true);
                } catch (ClassNotFoundException e) {
                  e.printStackTrace();
                } catch (IllegalAccessException e) {
                  e.printStackTrace();
                } catch (InstantiationException e) {
                  e.printStackTrace();
                } catch (InvocationTargetException e) {
                  e.printStackTrace();
                } catch (NoSuchMethodException e) {
                  e.printStackTrace();
                } finally {
                  Thread.currentThread().setContextClassLoader(savedLoader);
                }
              }
              countryCodeMap.put(country,countryName);
              createMapping(dataDir, country, selectedGAVCountryList);

            }
          }
        }
        setGetCountryCodeMap(countryCodeMap);
      }

      /**
       * Does nothing when the selection is null. The list is split on commas with any surrounding
       * spaces, so "DEU , AUT" gives [DEU, AUT]. The country is processed when it appears there or
       * when the first entry is ALL.
       */
      private void createMapping(File dataDir, String country, String selectedGAVCountryList) {
        ArrayList<String> dictionary = new ArrayList<>();
        StringBuffer pathStr = new StringBuffer();

        List<String> selectedCountry = null;
        if(selectedGAVCountryList != null){
          selectedCountry = Arrays.asList(selectedGAVCountryList.split("\\s*,\\s*"));

        //check if the user selected this country
        if(selectedCountry.contains(country) || selectedCountry.get(0).equals("ALL")) {

          // if we already have a path for this country then append it to the string
          if (countryPathMap.containsKey(country)) pathStr = pathStr.append(countryPathMap.get(country));

          // check if a dictionary is already listed for the country
          if (countryDictionaryMap.containsKey(country)) {
            // Reuses the stored list, so the add below extends it in place.
            dictionary = (ArrayList) countryDictionaryMap.get(country);
          }

          // Add path to list if it contains .jdr or .adr files
          if (isValidDataDir(dataDir) && !configCountryPropertySet.contains(dataDir.getPath())) {
            dictionary.add(dataDir.getPath());
            configCountryPropertySet.add(dataDir.getPath());
            countryDictionaryMap.put(country, dictionary);
            if(pathStr.length() > 0) pathStr.append(";");
            // Appends the parent of the data directory: DE found in /d/DE1 and then in /e/DE2
            // gives "/d", then "/d;/e".
            pathStr.append(dataDir.getParent());
          }


          // Runs even when no directory was added, writing back the unchanged string, or an empty
          // one for a new country.
          countryPathMap.put(country, pathStr.toString());

        }
    }
      }

      /**
       * Accepts any name ending in adr or jdr, not only those with a dot before the suffix; a
       * directory that cannot be listed counts as invalid.
       */
      private boolean isValidDataDir(File dataDir) {
        FilenameFilter dataFileFilter = new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            if(name.endsWith("adr")||name.endsWith("jdr"))
              return true;
            else
              return false;
          }
        };
        File [] files = dataDir.listFiles(dataFileFilter);
        if(files==null)
          return false;
        else if(files.length>0)
          return true;
        else
          return false;
      }

      /**
       * Returns the first comma-separated entry of supportedCountries, e.g. "DEU,AUT" gives DEU. A
       * missing file is logged and raised as GAVException; any other IOException is printed and
       * yields null, which handleDataDir skips.
       */
      private String getCountryCode(File dictionaryDescFile) throws GAVException {
        String supportedCountries = null;
        InputStream inputStream = null;
        String countryCode = null;
        try {
          inputStream = new FileInputStream(dictionaryDescFile);
          Properties properties = new Properties();
          properties.load(inputStream);

          supportedCountries = properties.getProperty("supportedCountries");

          if(supportedCountries.contains(",")){
            countryCode = supportedCountries.split(",")[0];
          } else {
            countryCode = supportedCountries;
          }
        } catch (FileNotFoundException e) {
          log.error("No dictionary description file for: " + dictionaryDescFile.getPath()
          );
          throw new GAVException("No dictionary description file for: " + dictionaryDescFile.getPath());
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if (inputStream != null) {
              inputStream.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return countryCode;
      }

    /**
     * Returns the live map, so it reflects later scans by the same instance.
     */
    public HashMap<String, List<String>> getCountryDictionaryMap() {
        return countryDictionaryMap;
    }

    public Map<String, String> getGetCountryCodeMap() {return countryCodeMap;}

    public void setGetCountryCodeMap(Map<String, String> countryCodeMap) {this.countryCodeMap = countryCodeMap;}
}
