/*
 * Checks the AES and 3DES helpers, and how an HNAKey's request and response types choose the
 * cipher that HNAUtil uses on sent params and received results.
 */
package com.drabera.mobile.android.frameworks.service.encryanddecry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.net.ReportBodyUtil;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

import java.security.InvalidKeyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesPadsOrCutsTheKeyTo32AndRoundTrips() {
        String secret = AESHelper.encrypt("<Params>中文</Params>", "key");
        // "key" and "key" padded with '0' to 32 characters give the same cipher text. The next
        // line shows that a 40-character key acts like its first 32.
        assertEquals(secret, AESHelper.encrypt("<Params>中文</Params>", "key00000000000000000000000000000"));
        assertEquals(AESHelper.encrypt("x", "k".repeat(32)), AESHelper.encrypt("x", "k".repeat(40)));
        assertEquals("<Params>中文</Params>", AESHelper.decrypt(secret, "key"));
        // A wrong key gives null rather than an exception.
        assertNull("a wrong key decrypts to nothing", AESHelper.decrypt(secret, "other"));
        // An empty key returns the input unchanged.
        assertEquals("no key leaves the text as it is", secret, AESHelper.decrypt(secret, ""));
    }

    @Test
    public void des3RoundTripsAndNeeds24ByteKeys() throws Exception {
        String key = "0123456789abcdefghijklmn";
        String secret = DES3Helper.encrypt(key, "<Params/>");
        assertNotEquals("<Params/>", secret);
        assertEquals("<Params/>", DES3Helper.decrypt(key, secret));
        try {
            // A five-character key is rejected with InvalidKeyException, because 3DES takes a
            // 24-byte key.
            DES3Helper.encrypt("short", "x");
            fail();
        } catch (InvalidKeyException expected) {
        }
    }

    @Test
    public void keyTypesChooseTheCipherOfParamsAndResults() throws Exception {
        HNAKey key = new HNAKey();
        key.setRequestType("3DES");
        key.setResponseType("3DES");
        String desKey = "0123456789abcdefghijklmn";
        // Both key fields hold the 3DES key AES-encrypted under ReportBodyUtil.mKey, so HNAUtil
        // decrypts them before using them.
        key.setPublicKey1(AESHelper.encrypt(desKey, ReportBodyUtil.mKey));
        key.setPrivateKey1(key.getPublicKey1());
        String sent = HNAUtil.getEncryptParam(key, "<Params/>");
        assertEquals("<Params/>", DES3Helper.decrypt(desKey, sent));
        assertEquals("<Params/>", HNAUtil.getDecryptResult(key, sent));
        // A 3DES result that fails to decrypt becomes an error ResultCode element instead of an
        // exception.
        assertEquals("<ResultCode>3DES解密异常</ResultCode>", HNAUtil.getDecryptResult(key, "AAAA"));

        key.setResponseType("AES");
        // With the response type switched to AES, the 3DES text no longer decrypts, and the result
        // is an empty string.
        assertEquals("an AES result that does not decrypt is empty", "", HNAUtil.getDecryptResult(key, sent));
    }
}
