/*
 * Pins md5 to the known digest of "abc": lowercase and 32 digits long.
 */
package com.pelrorix.lszg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilsTest {
    @Test
    public void md5IsLowerCaseHexOfUtf8Digest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5("abc"));
    }
}
