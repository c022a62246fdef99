// Stand-in for the repackaged commons-codec copy org.apaches.commons.codec, which is not served; it hands on
// to the served commons-codec (org.apache.commons.codec.binary.Base64).
package org.apaches.commons.codec.binary;

public class Base64 {

    /** Standard alphabet, no line breaks. */
    public static String encodeBase64String(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(binaryData);
    }
}
