// Stand-in for the VuDroid PDF renderer (native code, not on Maven Central): only the members this app calls.
package org.vudroid.pdfdroid.codec;

/** Marks the document kind (PDF) handed to DecodeServiceBase; holds nothing. */
public class PdfContext {
    public PdfContext() {
    }
}
