/*
 * Empty value type that updateDictionaryInfos answers in an array.
 */
package com.pb.spectrum.gav.data;

public class DictionaryInfo {
}
