package com.zenlatra.fishing2;

import android.content.Context;
import android.util.Base64;

import com.zenlatra.fishing1.R;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the reports to the game server: AES of the text under the key in R.string.cipher_key,
 * as Base64 text.
 */
public class Cipher {

    public static String encrypt(Context context, String text) {
        try {
            byte[] key = context.getString(R.string.cipher_key).getBytes(StandardCharsets.UTF_8);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
