/*
 * Checks RemoteAddressGavEngineWrapper end to end against the engine jar in target/engine-lib.
 * Each test builds an SPD root and a conf folder in a temporary folder, sets the wrapper up as a
 * caller does, and calls initialize. The tests then check validation, lookup, version and country
 * reports, cleanup, SDK mode, and type-ahead both with and without gta.properties in conf.
 */
package com.pb.spectrum.gav;

import static com.pb.spectrum.gav.CountryDataMappingCreatorTest.ENGINE_LIB;
import static com.pb.spectrum.gav.CountryDataMappingCreatorTest.folder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.gav.data.DictionaryResource;
import com.pb.spectrum.gav.data.GAVException;
import com.pb.spectrum.gav.data.GavResource;
import com.pb.spectrum.gav.data.SpdInfo;
import com.pb.spectrum.gav.data.TypeAheadException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoteAddressGavEngineWrapperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by the one-root helper to the DE folder's path, which the records and version maps are
   * compared against.
   */
  private String dePath;

  /** A wrapper over one root with a DE folder, set up as a caller does, before initialize. */
  private RemoteAddressGavEngineWrapper wrapper(DictionaryResource dictionaryResource, String... confFiles) throws Exception {
    // newFolder fails when intl already exists, so each test can call this helper only once.
    File root = tmp.newFolder("intl");
    folder(root, "lib");
    dePath = folder(root, "de", "dictionarydesc.properties:supportedCountries=DE", "de.adr").getPath();
    return wrapper(new SpdInfo(root.getPath(), "DE", "GAV_INTL"), dictionaryResource, confFiles);
  }

  /** A wrapper over one SPD root, set up as a caller does, before initialize. */
  private RemoteAddressGavEngineWrapper wrapper(SpdInfo spd, DictionaryResource dictionaryResource, String... confFiles) throws Exception {
    // Files named in confFiles go into conf, and a gta.properties among them turns type-ahead on.
    File conf = folder(tmp.getRoot(), "conf", confFiles);
    RemoteAddressGavEngineWrapper wrapper = new RemoteAddressGavEngineWrapper(new GavResource(new ArrayList<>(Arrays.asList(spd))),
        new GavSystemProperties(conf.getPath()), dictionaryResource);
    wrapper.setDictionaryPathLib(Arrays.asList(spd.getSpdPath()));
    wrapper.setGAVLibDir(ENGINE_LIB);
    wrapper.setGAVConfDir(conf.getPath());
    return wrapper;
  }

  private static HashMap<String, String> address(String country) {
    HashMap<String, String> address = new HashMap<>();
    address.put("City", "Berlin");
    address.put("Country", country);
    return address;
  }

  @Test
  public void validatesOnlyConfiguredCountries() throws Exception {
    // A null DictionaryResource is passed here; conf holds no gta.properties, so type-ahead stays
    // off.
    RemoteAddressGavEngineWrapper wrapper = wrapper(null);
    wrapper.initialize();
    List<Map<String, Object>> records = wrapper.validateAddress(address("Germany"), new HashMap<>());
    assertEquals(1, records.size());
    assertEquals("DE", records.get(0).get("Country"));
    assertEquals("Berlin", records.get(0).get("City"));
    // The record keeps the input's fields, with Country resolved from Germany to DE and the DE
    // folder listed under DictionaryPaths.
    assertEquals(Arrays.asList(dePath), records.get(0).get("DictionaryPaths"));
    try {
      wrapper.validateAddress(address("FR"), new HashMap<>());
      fail("FR is not configured");
    } catch (GAVException expected) {
      assertTrue(expected.getMessage().contains("FR"));
    }
  }

  @Test
  public void dbLookupPassesTheInputAddress() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(null);
    wrapper.initialize();
    assertEquals("DE", wrapper.dbLookup(new HashMap<>(), address("DE")).get(0).get("Country"));
  }

  @Test
  public void reportsVersionAndCountries() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(null);
    wrapper.initialize();
    // Without type-ahead, the version map holds only DE mapped to its folder and has no TypeAhead
    // key.
    assertEquals(Collections.singletonMap("DE", Collections.singleton(dePath)), wrapper.getVersion());
    assertEquals(Arrays.asList("DE"), wrapper.getGAVConfiguredCountries());
    // true answers the English name, and false answers the ISO code.
    assertEquals("Germany", wrapper.getValidCountry("DE", true));
    assertEquals("DE", wrapper.getValidCountry("Germany", false));
  }

  @Test
  public void cleanupReleasesTheCountries() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(null);
    wrapper.initialize();
    // cleanup answers a map keyed by the released countries, and afterwards no country is
    // configured.
    assertEquals(Collections.singleton("DE"), wrapper.cleanup(true).keySet());
    assertTrue(wrapper.getGAVConfiguredCountries().isEmpty());
  }

  @Test
  public void initializeFailsOnAUsRootWithoutCityDir() throws Exception {
    File us = folder(tmp.getRoot(), "us", "dpv.db");
    folder(us, "lib");
    RemoteAddressGavEngineWrapper wrapper = wrapper(new SpdInfo(us.getPath(), "US", "GAV_US_DOM"), null);
    try {
      // initialize reports the invalid root as an unchecked exception whose cause is GAVException,
      // so its callers have to catch RuntimeException.
      wrapper.initialize();
      fail("a US root without city.dir is no valid dictionary");
    } catch (RuntimeException expected) {
      assertTrue(expected.getCause() instanceof GAVException);
    }
  }

  @Test
  public void initializesInSdkMode() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(null);
    // setSdk is called before initialize, and validation gives the same answer in SDK mode.
    wrapper.setSdk(true);
    wrapper.initialize();
    assertEquals("DE", wrapper.validateAddress(address("DE"), new HashMap<>()).get(0).get("Country"));
  }

  @Test
  public void suggestsWithTypeAheadOn() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(new DictionaryResource(), "gta.properties");
    ClassLoader callerLoader = Thread.currentThread().getContextClassLoader();
    wrapper.initialize();
    assertSame("initialize puts the caller's loader back", callerLoader, Thread.currentThread().getContextClassLoader());
    HashMap<String, String> input = address("Germany");
    List<HashMap<String, Object>> suggestions = wrapper.suggest(new HashMap<>(), input);
    // suggest rewrites the Country in the caller's own input map from Germany to DE.
    assertEquals("DE", input.get("Country"));
    assertEquals(1, suggestions.size());
    assertEquals("GAV_INTL", suggestions.get(0).get("Spd"));
    // With type-ahead on, getVersion also carries a TypeAhead key holding the SPD qualifier names.
    assertEquals(Collections.singleton("GAV_INTL"), wrapper.getVersion().get("TypeAhead"));
  }

  @Test
  public void typeAheadIsOffWithoutGtaProperties() throws Exception {
    RemoteAddressGavEngineWrapper wrapper = wrapper(new DictionaryResource());
    wrapper.initialize();
    // With type-ahead off, getGTAConfiguredCountries answers null, while getDataLicenseCodes and
    // getDictionaryInformation throw TypeAheadException.
    assertNull(wrapper.getGTAConfiguredCountries());
    try {
      wrapper.getDataLicenseCodes();
      fail("no type-ahead engine");
    } catch (TypeAheadException expected) {
    }
    try {
      wrapper.getDictionaryInformation();
      fail("no type-ahead engine");
    } catch (TypeAheadException expected) {
    }
  }
}
