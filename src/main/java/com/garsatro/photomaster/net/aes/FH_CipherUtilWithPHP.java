/*
 * Encrypts bytes with AES in CBC mode under one fixed key and wraps the result in a URL-safe
 * Base64 JSON token holding the IV, ciphertext and an HMAC-SHA256 tag. encrypt draws a fresh
 * 16-byte IV, encrypts, then builds a Message whose constructor Base64-encodes both parts and tags
 * their joined text. decrypt parses the token back into a Message, checks the tag and only then
 * decrypts. The same key is used for AES and HMAC. Caught checked exceptions are printed and turn
 * into a null return.
 */
package com.garsatro.photomaster.net.aes;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FH_CipherUtilWithPHP {
  private final static String TAG = "UpCipherUtilWithPHP";
  /**
   * PKCS5 padding rounds ciphertext up to the next multiple of 16, e.g. 15 bytes become 16 and 16
   * bytes become 32.
   */
  private static final String AES_MODE = "AES/CBC/PKCS5PADDING";
  private static final String base64Key = "REPLACE_WITH_BASE64_AES_KEY";

  /**
   * Shared by AES and HMAC; AES needs 16, 24 or 32 bytes, otherwise aesCipher returns null.
   */
  private byte[] mKey;

  public FH_CipherUtilWithPHP() {
    mKey = decode(base64Key);
  }

  /**
   * The given array is used directly as the key.
   */
  public FH_CipherUtilWithPHP(byte[] key) {
    mKey = key;
  }

  /**
   * Non-static so it can read the outer key when computing and checking the tag.
   */
  public class Message {
    String iv;
    String value;
    String mac;

    public Message(byte[] iv, byte[] value) {
      this.iv = encode(iv);
      this.value = encode(value);
      // The tag covers the Base64 text of the IV followed by the ciphertext, not the raw bytes, so
      // the checker must join them in the same order.
      byte[] bytes = getMAC((this.iv + this.value).getBytes(), FH_CipherUtilWithPHP.this.mKey);
      // Stored as 64 lowercase hex characters, two per HMAC byte.
      this.mac = toLowerCaseHexString(bytes);
    }

    public Message(String iv, String value, String mac) {
      this.iv = iv;
      this.value = value;
      this.mac = mac;
    }

    public String getRequestData() {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("iv", this.iv);
        jsonObject.put("value", this.value);
        jsonObject.put("mac", this.mac);
        // URL-safe flag uses - and _ instead of + and /, and NO_WRAP keeps the token on one line.
        String data = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        return data;
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Reached only after a JSONException.
      return null;
    }

    // Both MACs are re-hashed under a random key before comparing them
    public boolean validMac() {
      // This random value serves only as the key for the second hashing round.
      byte[] bytes = getRandomIV();
      // Recomputes the expected tag from the received iv and value strings with the shared key.
      byte[] bytes1 = getMAC((this.iv + this.value).getBytes(), mKey);
      byte[] bytes2 = getMAC(toLowerCaseHexString(bytes1).getBytes(), bytes);
      // The received mac string is hashed as given, so uppercase hex would not match the lowercase
      // recomputed text.
      byte[] bytes3 = getMAC(mac.getBytes(), bytes);
      return MessageDigest.isEqual(bytes2, bytes3);
    }


  }

  public String encrypt(byte[] data) {
    // Each call gets a new IV, so encrypting the same input twice gives different tokens.
    byte[] randomIV = getRandomIV();
    byte[] bytes = aesCipher(Cipher.ENCRYPT_MODE, data, mKey, randomIV);
    return (new Message(randomIV, bytes)).getRequestData();
  }

  public byte[] decrypt(String value) {
    try {
      // Decodes with the URL-safe flag to match getRequestData; malformed Base64 throws
      // IllegalArgumentException, which this catch does not handle.
      JSONObject jsonObject = new JSONObject(new String(android.util.Base64.decode(value, android.util.Base64.URL_SAFE)));
      // getString throws JSONException if any of the three keys is missing, which leads to a null
      // return.
      Message message = new Message(jsonObject.getString("iv"), jsonObject.getString("value"), jsonObject.getString("mac"));
      // The tag is checked before decryption, so an altered token never reaches the cipher.
      if (message.validMac()) {
        return aesCipher(Cipher.DECRYPT_MODE,
                decode(message.value),
                mKey,
                decode(message.iv));
      }else{
        Log.d(TAG, "decrypt: validMac false");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  private byte[] aesCipher(int encryptMode, byte[] data, byte[] key, byte[] iv) {
    try {
      Cipher cipher = Cipher.getInstance(AES_MODE);
      cipher.init(encryptMode,
              new SecretKeySpec(key, cipher.getAlgorithm()),
              new IvParameterSpec(iv));
      // On decrypt, a wrong key or corrupted data usually surfaces as BadPaddingException and
      // yields null.
      byte[] bytes = cipher.doFinal(data);
      return bytes;
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidAlgorithmParameterException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    return null;
  }

  private byte[] getRandomIV() {
    // 16 bytes matches the AES block size that CBC requires for its IV.
    SecureRandom mSecurityRandom = new SecureRandom();
    byte[] bytes = new byte[16];
    mSecurityRandom.nextBytes(bytes);
    return bytes;
  }

  private byte[] getMAC(byte[] data, byte[] key) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
      byte[] bytes = mac.doFinal(data);
      return bytes;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    return null;
  }

  private String encode(byte[] data) {
    return Base64.encodeToString(data, android.util.Base64.NO_WRAP);
  }

  private byte[] decode(String data) {
    return Base64.decode(data, android.util.Base64.NO_WRAP);
  }

  private String toLowerCaseHexString(byte[] data) {
    // Null input, for example from a failed getMAC, yields an empty string.
    if (data == null) {
      return "";
    }
    StringBuilder hexString = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // Masking turns a negative byte into 0 to 255, e.g. -1 becomes 255, printed as ff.
      int intNum = b & 0xff;
      // Values below 16 get a leading zero so every byte takes exactly two characters, e.g. 10
      // gives 0a.
      if (intNum < 0x10) {
        hexString.append('0');
      }
      hexString.append(Integer.toHexString(intNum));
    }
    return hexString.toString();
  }

}
