/*
 * Builds a throwaway PKCS12 keystore with the JDK's keytool and loads it through
 * SignatureGenerator. It checks that the Base64 signature of a requestor id verifies as
 * SHA256withRSA against the loaded certificate's public key. It also checks that loading the same
 * store with a wrong password throws.
 */
package com.prilano.library.adobepass.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theRequestorIdIsSignedWithTheKeystoresKey() throws Exception {
        File keystore = new File(folder.getRoot(), "test.p12");
        // The key password is the same as the store password because getInstance is handed a
        // single password for the whole store.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=test", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
        // Exit code 0 means keytool wrote the store. inheritIO sends keytool's own output to the
        // test log.
        assertEquals(0, keytool.waitFor());

        SignatureGenerator generator;
        try (FileInputStream in = new FileInputStream(keystore)) {
            generator = SignatureGenerator.getInstance(in, "secret1");
        }
        assertTrue(generator.isValid());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(generator.getCertificate().getPublicKey());
        verifier.update("CITY".getBytes(StandardCharsets.UTF_8));
        // generateSignature returns Base64 text, so it is decoded first. verify then compares it
        // with a fresh SHA256withRSA check of the same UTF-8 bytes of "CITY".
        assertTrue(verifier.verify(Base64.decode(generator.generateSignature("CITY"), Base64.NO_WRAP)));

        // A new stream is opened because the first one was read and closed by the try block above.
        try (FileInputStream in = new FileInputStream(keystore)) {
            assertThrows(Exception.class, () -> SignatureGenerator.getInstance(in, "wrong"));
        }
    }
}
