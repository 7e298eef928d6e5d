/*
 * Presents a GAV engine and an optional type-ahead engine, both loaded at run time through their
 * own class loader, as one InternationalEngine, TypeAhead and USEngine. Callers set the dictionary
 * path list, the module lib and conf folders and the SDK flag, then call initialize. Initialize
 * builds the class loader, turns the GavResource SPD list into a country-to-dictionary map through
 * CountryDataMappingCreator, and constructs the engines by reflection. Most later calls switch the
 * thread context class loader to the remote loader for the delegated call and restore the caller's
 * loader in finally. Methods that reach gavEngineInt need initialize to have completed; most
 * type-ahead methods check for a missing engine themselves.
 */
package com.pb.spectrum.gav;

import com.pb.spectrum.gav.address.InternationalEngine;
import com.pb.spectrum.gav.address.TypeAhead;
import com.pb.spectrum.gav.address.USEngine;
import com.pb.spectrum.gav.common.GavEngineInt;
import com.pb.spectrum.gav.common.TypeAheadEngineInt;
import com.pb.spectrum.gav.data.AddressConfigurationOptions;
import com.pb.spectrum.gav.data.DictionaryDataSet;
import com.pb.spectrum.gav.data.DictionaryInfo;
import com.pb.spectrum.gav.data.DictionaryPath;
import com.pb.spectrum.gav.data.DictionaryResource;
import com.pb.spectrum.gav.data.GAVException;
import com.pb.spectrum.gav.data.GavResource;
import com.pb.spectrum.gav.data.SpdInfo;
import com.pb.spectrum.gav.data.TypeAheadException;
import com.pb.spectrum.gav.spd.SpdUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Engine fields stay null until initialize; one instance serves address validation, lookup and
 * type-ahead suggestions.
 */
public class RemoteAddressGavEngineWrapper implements InternationalEngine, TypeAhead, USEngine {

  private static Log log = LogFactory.getLog(RemoteAddressGavEngineWrapper.class);
  private CountryDataMappingCreator mappingCreator = null;
  /**
   * Instance of the remotely loaded GavEngine, built in initialize from countryDictionaryMap; null
   * before that.
   */
  private GavEngineInt gavEngineInt;
  /**
   * Remotely loaded TypeAheadEngine; stays null when there is no dictionary resource or SpdUtils
   * reports type-ahead unavailable.
   */
  private TypeAheadEngineInt typeAheadEngineInterface;
  private HashMap<String, List<String>> countryDictionaryMap;
  private HashMap<String, String> usDictionaryMap;
  /**
   * When true, the remote loader's parent is the caller's context loader; otherwise
   * URLClassLoader's default parent is used.
   */
  private boolean sdk;
  private final GavResource gavResource;
  private final GavSystemProperties gavSystemProperties;
  private DictionaryResource dictionaryResource;
  /**
   * Only the first entry is used, as the folder whose lib subfolder heads the remote class path.
   */
  private List<String> dictionaryPathLib;
  /**
   * Loader for the engine classes; it is also handed to CountryDataMappingCreator to resolve
   * country names.
   */
  private ClassLoader remoteClassLoader;
  Method getFullCountryUtilMethod;
  private String moduleLibPath;
  private String moduleConfPath;

  /**
   * Without a dictionary resource, initialize never creates a type-ahead engine.
   */
  public RemoteAddressGavEngineWrapper(GavResource gavResource, GavSystemProperties gavSystemProperties)  {
    super();
    this.gavResource = gavResource;
    this.gavSystemProperties = gavSystemProperties;
  }

  /**
   * Creates a wrapper that also holds a dictionary resource for the type-ahead engine.
   */
  public RemoteAddressGavEngineWrapper(GavResource gavResource, GavSystemProperties gavSystemProperties, DictionaryResource dictionaryResource) {
    super();
    this.gavResource = gavResource;
    this.gavSystemProperties = gavSystemProperties;
    this.dictionaryResource = dictionaryResource;
  }

  /**
   * Delegates without switching the context class loader.
   */
  public HashMap<String, Object> cleanup(boolean b) throws GAVException {
    return gavEngineInt.cleanup(b);
  }

  /**
   * Method to validate an address.
   * Delegates to the remotely loaded engine.
   */
  public ArrayList<Map<String, Object>> validateAddress(HashMap<String, String> inputAddress,
      HashMap<String, String> optionAddress) throws GAVException {

    // Saving the current loader lets finally restore it even when the engine throws, so the
    // caller's thread is left as it was found.
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      return this.gavEngineInt.validateAddress(inputAddress, optionAddress);
    } finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * Method to look up an address in the data.
   * Delegates to the remotely loaded engine.
   */
  public ArrayList<Map<String, Object>> dbLookup(HashMap<String, String> optionsMap, HashMap<String, String> inputAddress)
      throws GAVException {

    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      return this.gavEngineInt.dbLookup(optionsMap, inputAddress);
    } finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  public void setPreferences(AddressConfigurationOptions optionAddress) throws GAVException {

    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      this.gavEngineInt.setPreferences(optionAddress);
    } finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * Returns the engine's version information, including the type-ahead engine's when present.
   */
  public Map<String, Set<String>> getVersion() throws GAVException {
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      // The engine's map is extended in place; type-ahead keys equal to engine keys replace the
      // engine's entries.
      Map<String, Set<String>> versionMap = gavEngineInt.getVersion();
      if (typeAheadEngineInterface != null) {
        if(typeAheadEngineInterface.getTypeheadVersionInfo() != null) {
          versionMap.putAll(typeAheadEngineInterface.getTypeheadVersionInfo());
        }
      }
      return versionMap;
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * Calls the type-ahead engine directly, so it must exist, and the context loader is not
   * switched.
   */
  public Map<String, Set<String>> getTypeheadVersionInfo() {
    return this.typeAheadEngineInterface.getTypeheadVersionInfo();
  }

  /**
   * Needs a non-empty setDictionaryPathLib, setGAVLibDir and setGAVConfDir first, and setSdk must
   * precede it to affect the loader parent. Checked failures are rethrown as RuntimeException, and
   * the caller's context loader is restored after each phase.
   */
  public void initialize() {

    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    List<URL> urlList = new ArrayList<>();
    File dataLibDir = new File(
            dictionaryPathLib.get(0) + File.separator + "lib");
    File moduleLibDir = new File(moduleLibPath);
    File moduleConfDir = new File(moduleConfPath);
    try {
      // The lib folder itself is on the path, so loose classes and resources there are found,
      // followed by every file in the three folders.
      urlList.add( dataLibDir.toURI().toURL() );
      addJarsToPath( urlList, dataLibDir );
      addJarsToPath( urlList, moduleLibDir );
      addJarsToPath( urlList, moduleConfDir );
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
    URL[] urls = new URL[urlList.size()];
    urls = urlList.toArray(urls);
    // In SDK mode, classes missing from these URLs are sought through the caller's context loader;
    // otherwise through the system class loader as default parent.
    if (sdk) {
      remoteClassLoader = URLClassLoader.newInstance(urls, savedLoader);
    } else {
      remoteClassLoader = URLClassLoader.newInstance(urls);
    }

    mappingCreator = null;
    // Process-wide property, set before the engine classes are loaded below; it always ends with a
    // separator.
    System.setProperty("config.location", gavSystemProperties.getConfigLocation()+File.separator);
    ArrayList<SpdInfo> gavSPDProperty = gavResource.getbuildGAVProp();
    //Building dictionary path map

    try {
      // Built before the context loader switch below, but scanRootDir still uses remoteClassLoader
      // to resolve country names.
      mappingCreator = createCountryToDictionaryMapping(gavSPDProperty);
      countryDictionaryMap = mappingCreator.getCountryDictionaryMap();

      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      Class gavEngineClass = remoteClassLoader.loadClass("com.pb.spectrum.gav.engine.GavEngine");
      Class[] constructorParamClasses = new Class[] { HashMap.class };
      Constructor constructor = gavEngineClass.getConstructor(constructorParamClasses);
      // The engine is given the same map instance that the wrapper keeps in countryDictionaryMap.
      gavEngineInt = (GavEngineInt) constructor.newInstance(countryDictionaryMap);

    } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
    } catch (InstantiationException e) {
        throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
    } catch (GAVException e) {
        throw new RuntimeException(e);
    } catch (IOException e) {
        throw new RuntimeException(e);
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }

  //create the TypeAheadEngineInt when type-ahead is available
    try {
      // Type-ahead needs both a dictionary resource and SpdUtils.isGTAAvailable(); otherwise
      // typeAheadEngineInterface stays null.
      if (dictionaryResource != null && SpdUtils.isGTAAvailable()) {
        Thread.currentThread().setContextClassLoader(remoteClassLoader);
        Class gtaEngineClass = remoteClassLoader.loadClass("com.pb.spectrum.gav.engine.autosuggest.api.TypeAheadEngine");
        Class[] paramClasses = new Class[] {DictionaryResource.class, ArrayList.class};
        Constructor constructor = gtaEngineClass.getConstructor(paramClasses);
        // Receives the same SPD list that was used to build the dictionary map.
        typeAheadEngineInterface = (TypeAheadEngineInt)constructor.newInstance(dictionaryResource , gavSPDProperty);
      }

    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * Adds every non-directory entry, not only jars; libDir must exist and be listable.
   */
  private void addJarsToPath( List<URL> urlList, File libDir ) throws MalformedURLException {

    for( File file : libDir.listFiles() ) {
      if ( file.isDirectory() ) {
        continue;
      } else {
        urlList.add( file.toURI().toURL() );
      }
    }
  }

  public void setGAVLibDir(String moduleLibPath) {
    this.moduleLibPath = moduleLibPath;
  }

  public void setGAVConfDir(String moduleConfPath) {
    this.moduleConfPath = moduleConfPath;
  }

  /**
   * Create a mapping between countries and respective dictionary paths by looking at the property file.
   */
  private CountryDataMappingCreator createCountryToDictionaryMapping(ArrayList<SpdInfo> buildGAVProp) throws IOException, GAVException {

    // A fresh creator is used per call. SPDs are scanned in list order, which matters for US,
    // whose first SPD must hold city.dir.
    CountryDataMappingCreator mappingCreator = new CountryDataMappingCreator();
    for(SpdInfo spdInfo : buildGAVProp) {
      String path = spdInfo.getSpdPath();
      String selectedGAVCountryList = spdInfo.getCountryCode();
      String spdQualifierName = spdInfo.getQualifierName();
      mappingCreator.scanRootDir(new File(path), selectedGAVCountryList,spdQualifierName, remoteClassLoader);
    }

    return mappingCreator;
  }

  public HashMap<String, List<String>> getCountryLicenseList() {
    return gavEngineInt.getCountryLicenseList();
  }

  public HashMap<String, Date> getGAMExpirationInfo() {
    return gavEngineInt.getGAMExpirationInfo();
  }

  /**
   * Sets the boolean to indicate SDK usage mode.
   */
  public void setSdk(boolean sdk) {
    this.sdk = sdk;
  }

  /**
   * The input map is changed in place: its Country value is replaced by getValidCountry(value,
   * false) before the type-ahead engine sees it.
   */
  public ArrayList<HashMap<String, Object>> suggest(HashMap options, HashMap input) throws TypeAheadException {

    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      // Checked after the loader switch; finally still restores the caller's loader when this
      // throws.
      if (typeAheadEngineInterface == null) {
        throw new TypeAheadException("TypeAhead engine not initialized.");
      }
      String inputCountry = (String)input.get("Country");
      String isoCountry = getValidCountry(inputCountry, false);
      input.put("Country",isoCountry);
      return typeAheadEngineInterface.suggest(options,input);
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }

  }

  public void setDictionaryPathLib(List<String> dictionaryPathLib) {
    this.dictionaryPathLib = dictionaryPathLib;
  }

  /**
   * Returns null for any input; nothing reaches the type-ahead engine.
   */
  public DictionaryInfo[] updateDictionaryInfos(DictionaryPath[] dictionaryPaths)throws TypeAheadException{
    return null;
  }

  public HashMap<String, List<String>> getDataLicenseCodes() throws TypeAheadException{
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      if (typeAheadEngineInterface == null) {
        throw new TypeAheadException("TypeAhead engine not initialized.");
      }
      return typeAheadEngineInterface.getDataLicenseCodes();
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  public DictionaryDataSet[] getDictionaryInformation() throws TypeAheadException{
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      if (typeAheadEngineInterface == null) {
        throw new TypeAheadException("TypeAhead engine not initialized.");
      }
      return typeAheadEngineInterface.getDictionaryInformation();
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  public ArrayList<String> getGAVConfiguredCountries() {
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      return gavEngineInt.getGAVConfiguredCountries();
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * Returns null, rather than throwing like getDataLicenseCodes, when no type-ahead engine exists.
   */
  public ArrayList<String> getGTAConfiguredCountries() throws TypeAheadException {
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      if (typeAheadEngineInterface == null) {
        return null;
      } else {
        return typeAheadEngineInterface.getGTAConfiguredCountries();
      }
    }finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }

  /**
   * The flag is passed through unchanged: name resolution during mapping passes true to the
   * engine, while suggest uses false.
   */
  public String getValidCountry(String inputCountry, boolean flag) {
    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(remoteClassLoader);
      return gavEngineInt.getValidCountry(inputCountry, flag);
    } finally {
      Thread.currentThread().setContextClassLoader(savedLoader);
    }
  }
}
