package com.pb.spectrum.gav.address;

/**
 * The address-engine calls for US data: the same calls as for any other country.
 */
public interface USEngine extends InternationalEngine {
}
