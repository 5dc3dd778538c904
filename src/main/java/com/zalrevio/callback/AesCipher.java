/*
 * Encrypts text with AES in CBC mode under a key and IV built once in the constructor and returns
 * the ciphertext as hex text in bytes. It also decrypts such hex text back to raw bytes. The
 * cipher runs without padding, so encrypt first pads the text with spaces to a 16-byte multiple,
 * and decrypt hands those spaces back as part of the plaintext. toHex and hexToBytes are the two
 * halves of the hex encoding that link the two directions.
 */
package com.zalrevio.callback;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private IvParameterSpec ivSpec;

    private SecretKeySpec keySpec;
    private String ivText;
    private String keyText;
    private Cipher cipher;

    /**
     * If the transformation is unavailable the exception is only printed and cipher stays null, so
     * encrypt then fails with an "[encrypt]" exception and decrypt returns null.
     */
    public AesCipher() {
        this.ivText = "IV_PLACEHOLDER16";
        this.keyText = "KEY_PLACEHOLDER_";

        // Both texts become bytes with the platform default charset and must encode to 16 bytes,
        // the IV size AES requires.
        this.ivSpec = new IvParameterSpec(ivText.getBytes());
        this.keySpec = new SecretKeySpec(keyText.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密
     */
    public byte[] encrypt(String plainText) throws Exception {

        if (plainText == null || plainText.length() == 0) {
            throw new Exception("Empty string");
        }

        byte[] encrypted = null;
        try {
            // The one Cipher object is re-initialised with the same key and IV on every call, so
            // calls on one instance must not overlap.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // NoPadding 需要16字节对齐，先补空格
            encrypted = cipher.doFinal(padTo16(plainText).getBytes());
            // Output is hex text, twice the ciphertext length: one 16-byte block becomes 32
            // characters.
            return toHex(encrypted).getBytes();
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    /**
     * 解密，失败时返回null
     */
    public byte[] decrypt(String codeText) {

        byte[] decrypted = null;
        if (codeText == null || codeText.length() == 0) {
            return decrypted;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Bad hex, null from hexToBytes, or a length that is not a multiple of 16 bytes all
            // make this throw, and the empty catch turns that into a null result.
            decrypted = cipher.doFinal(hexToBytes(codeText));
        } catch (Exception e) {
        }
        return decrypted;
    }

    /**
     * 转16进制
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return null;
        String result = "";
        int size = buf.length;
        for (int i = 0; i < size; i++) {
            // Masking gives 0..255, and values below 0x10 get a leading zero so every byte is two
            // characters, e.g. 10 becomes "0a" and 255 becomes "ff".
            if ((buf[i] & 0xff) < 0x10)
                result += "0" + Integer.toHexString(buf[i] & 0xff);
            else
                result += Integer.toHexString(buf[i] & 0xff);

        }
        return result;
    }

    /**
     * 16进制转byte数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (null == hexString || hexString.length() < 2)
            return null;
        // An odd-length string drops its last character, e.g. "abc" gives the single byte 0xab.
        byte[] buffer = new byte[hexString.length() / 2];
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = (byte) Integer.parseInt(
                    hexString.substring(i * 2, i * 2 + 2), 16);

        return buffer;
    }

    private static String padTo16(String str) {
        // A multiple of 16 still gets a full block, e.g. 5 bytes adds 11 spaces to reach 16, and
        // 16 bytes adds 16 to reach 32.
        int space = 16 - str.getBytes().length % 16;

        for (int i = 0; i < space; i++) {
            str = str + " ";
        }

        return str;
    }
}
