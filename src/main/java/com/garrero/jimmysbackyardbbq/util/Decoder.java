/*
 * Encrypts and decrypts strings for on-disk storage with AES in CBC mode with PKCS5 padding. It
 * uses one 128-bit key per installation, which getKey creates on first use and keeps in private
 * shared preferences. encryptData puts a fresh random 16-byte IV in front of the cipher text and
 * Base64-encodes the whole; decryptData splits that layout apart again. Both methods turn cipher,
 * padding and Base64 failures into IOException, so callers handle a single exception type.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Encrypts the data the app keeps on disk (AES, CBC) with a key made for this installation and kept in the app's
 * private preferences. The encrypted text is Base64: the random IV followed by the cipher text.
 *
 */
public class Decoder {

    private static final String PREFERENCES = "Decoder";
    private static final String KEY = "DATA_KEY";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_BITS = 128;
    /**
     * 16 bytes is the AES block size, which CBC requires for its IV.
     */
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;

    public Decoder(Context context) {
        this.context = context.getApplicationContext();
    }

    public String encryptData(String data) throws IOException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call makes the same text encrypt differently each time. The IV is
            // stored with the result, so nothing else needs to keep it.
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(UTF8));

            // The layout is IV then cipher text. For example, a 5-byte UTF-8 text pads to 16
            // cipher bytes, giving 32 bytes in all and a 44-character Base64 string.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not encrypt the data", e);
        }
    }

    public String decryptData(String data) throws IOException {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            // At 16 bytes or fewer there is no cipher text after the IV, so the input is rejected
            // before the cipher is used.
            if (bytes.length <= IV_LENGTH) {
                throw new IOException("The data is not encrypted data");
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(bytes, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(decrypted, UTF8);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt the data", e);
        } catch (IllegalArgumentException e) {
            throw new IOException("The data is not Base64", e);
        }
    }

    // the installation's key, made on first use
    private SecretKey getKey() throws GeneralSecurityException {
        // Locked on the class so that two Decoder instances can't each create and store a
        // different key.
        synchronized (Decoder.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), ALGORITHM);
            }

            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(KEY_BITS, new SecureRandom());
            SecretKey key = generator.generateKey();
            // commit writes synchronously, so the key is stored before any data encrypted with it
            // exists. If the preference is lost, a new key is made and data encrypted earlier no
            // longer decrypts.
            prefs.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
    }
}
