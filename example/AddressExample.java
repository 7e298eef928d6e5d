/*
 * Builds an address wrapper over two SPD roots, one selecting DE and FR and one US, then calls the
 * address and type-ahead methods in turn and prints each answer. The setup order matters: the
 * wrapper is constructed, given its dictionary, engine-jar and configuration folders, and only
 * then initialized. Validation, lookup and country reports come first, then type-ahead, and
 * cleanup comes last because it releases the configured countries.
 */
import com.pb.spectrum.gav.GavSystemProperties;
import com.pb.spectrum.gav.RemoteAddressGavEngineWrapper;
import com.pb.spectrum.gav.data.AddressConfigurationOptions;
import com.pb.spectrum.gav.data.DictionaryResource;
import com.pb.spectrum.gav.data.GAVException;
import com.pb.spectrum.gav.data.GavResource;
import com.pb.spectrum.gav.data.SpdInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The caller's part: describes the installed data, sets up the wrapper over the sample tree in
 * example/data with the engine stand-ins' jar from target/engine-lib (type-ahead is on: the
 * configuration folder holds gta.properties), and prints what each call answers. Run from the
 * project root as the README says.
 */
public class AddressExample {

  public static void main(String[] args) throws Exception {
    String data = "example/data";
    ArrayList<SpdInfo> spds = new ArrayList<>();
    spds.add(new SpdInfo(data + "/intl", "DE,FR", "GAV_INTL"));
    spds.add(new SpdInfo(data + "/us", "US", "GAV_US_DOM"));
    RemoteAddressGavEngineWrapper wrapper =
        new RemoteAddressGavEngineWrapper(new GavResource(spds), new GavSystemProperties(data + "/conf"), new DictionaryResource());
    wrapper.setDictionaryPathLib(Arrays.asList(data + "/intl"));
    wrapper.setGAVLibDir("target/engine-lib");
    wrapper.setGAVConfDir(data + "/conf");
    // initialize reports an invalid dictionary root as an unchecked exception wrapping
    // GAVException, and it puts the caller's context class loader back afterwards.
    wrapper.initialize();

    HashMap<String, String> address = new HashMap<>();
    address.put("AddressLine1", "Unter den Linden 77");
    address.put("City", "Berlin");
    address.put("Country", "Germany");
    // The wrapper resolves the English name Germany to DE before the lookup, so the record's
    // Country reads DE.
    System.out.println("validateAddress: " + wrapper.validateAddress(address, new HashMap<>()));
    HashMap<String, String> notConfigured = new HashMap<>();
    notConfigured.put("City", "Tokyo");
    notConfigured.put("Country", "JP");
    try {
      // JP is in neither SPD's country list, so this call throws a GAVException naming the country
      // rather than returning an empty list.
      wrapper.validateAddress(notConfigured, new HashMap<>());
    } catch (GAVException e) {
      System.out.println("validateAddress: " + e);
    }
    HashMap<String, String> usAddress = new HashMap<>();
    usAddress.put("PostalCode", "10001");
    usAddress.put("Country", "US");
    // dbLookup takes the options first and the input address second, the reverse of
    // validateAddress.
    System.out.println("dbLookup: " + wrapper.dbLookup(new HashMap<>(), usAddress));
    wrapper.setPreferences(new AddressConfigurationOptions());
    System.out.println("getVersion: " + wrapper.getVersion());
    System.out.println("getGAVConfiguredCountries: " + wrapper.getGAVConfiguredCountries());
    System.out.println("getValidCountry(FR, true): " + wrapper.getValidCountry("FR", true));
    System.out.println("getValidCountry(France, false): " + wrapper.getValidCountry("France", false));
    System.out.println("getCountryLicenseList: " + wrapper.getCountryLicenseList());
    System.out.println("getGAMExpirationInfo: " + wrapper.getGAMExpirationInfo());

    HashMap<String, String> partial = new HashMap<>();
    partial.put("AddressLine1", "Rue de Riv");
    partial.put("Country", "France");
    // suggest rewrites the Country in the map it is given, so partial holds FR afterwards; the
    // intl SPD selects FR, which gives one suggestion.
    System.out.println("suggest: " + wrapper.suggest(new HashMap<>(), partial));
    System.out.println("getTypeheadVersionInfo: " + wrapper.getTypeheadVersionInfo());
    System.out.println("getGTAConfiguredCountries: " + wrapper.getGTAConfiguredCountries());
    System.out.println("getDictionaryInformation: " + wrapper.getDictionaryInformation().length + " data sets");
    System.out.println("getDataLicenseCodes: " + wrapper.getDataLicenseCodes());
    System.out.println("cleanup: " + wrapper.cleanup(true));
  }
}
