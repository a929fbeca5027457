/*
 * Encrypts and decrypts byte data with an RSA public key and carries it as Base64. Both public
 * methods decode the X.509-encoded key, set up an "RSA/ECB/PKCS1Padding" cipher and pass the data
 * to processInBlocks. processInBlocks cuts the input into slices no longer than a fixed size and
 * joins the doFinal output of each slice. Each public method logs any failure and returns null
 * instead of throwing. splitStringToListByByte and subByte are standalone chunking helpers.
 */
package com.obvivan.framework.utils.cryptEx;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAEncryptDecrypt {

    private static String cipherMode = "AES/ECB/PKCS5Padding";

    /**
     * Largest plaintext slice handed to doFinal when encrypting, so longer input turns into
     * several concatenated RSA blocks.
     */
    private static int RSA_PRIVATE_ENCRYPT_MAX_SIZE = 245;
    /**
     * Ciphertext is consumed in 256-byte slices, so each slice must be exactly one RSA block; this
     * matches only a key whose modulus is 256 bytes long.
     */
    private static int RSA_PRIVATE_DECRYPT_MAX_SIZE = 256;

    /**
     * rsa公钥加密
     *
     * @param publicKey Base64 编码的公钥
     * @param data 明文
     * @return Base64 编码的密文，失败时返回 null
     */
    public static byte[] publicRSAEncrypt(byte[] publicKey, byte[] data) {
        // Null and zero-length arguments are rejected up front and give null rather than an
        // exception.
        if (publicKey == null || data == null || publicKey.length == 0 || data.length == 0) {
            Log.e("publicRSAEncrypt", "args are invalid.");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key bytes are Base64 text that decodes to an X.509 SubjectPublicKeyInfo
            // structure; malformed Base64 throws IllegalArgumentException and ends in the generic
            // catch.
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            cipher.init(Cipher.ENCRYPT_MODE, (RSAPublicKey) pubKey);
            byte[] rsaData = processInBlocks(cipher, data, RSA_PRIVATE_ENCRYPT_MAX_SIZE);
            // The concatenated RSA blocks are Base64-encoded as a whole, and the encoded bytes are
            // returned rather than a String.
            return Base64.encode(rsaData, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e("publicRSAEncrypt", "rsa instance error, " + e.getMessage());
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e("publicRSAEncrypt", "rsa key error, " + e.getMessage());
        } catch (Exception e) {
            Log.e("publicRSAEncrypt", "rsa encrypt error, " + e.getMessage());
        }
        return null;
    }

    /**
     * 公钥解密
     *
     * @param publicKey Base64 编码的公钥
     * @param rsa_data Base64 编码的密文
     * @return 明文，失败时返回 null
     */
    public static byte[] publicKeyRSADecrypt(byte[] publicKey, byte[] rsa_data) {
        if (publicKey == null || publicKey.length == 0 || rsa_data == null || rsa_data.length == 0) {
            Log.e("publicKeyRSADecrypt", "args are invalid.");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            cipher.init(Cipher.DECRYPT_MODE, (RSAPublicKey) pubKey);
            // The Base64 layer is removed before splitting, so block boundaries are counted on raw
            // ciphertext bytes.
            byte[] data = Base64.decode(rsa_data, Base64.DEFAULT);
            return processInBlocks(cipher, data, RSA_PRIVATE_DECRYPT_MAX_SIZE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            Log.e("publicKeyRSADecrypt", "rsa cipher instance error, " + e.getMessage());
        } catch (InvalidKeyException | InvalidKeySpecException e) {
            Log.e("publicKeyRSADecrypt", "rsa key error, " + e.getMessage());
        } catch (Exception e) {
            Log.e("publicKeyRSADecrypt", "rsa decrypt error, " + e.getMessage());
        }
        return null;
    }

    /**
     * Runs doFinal once per slice, so each slice is a complete RSA operation, and collects the
     * results in order. For example, 600 bytes with max_size 245 give slices at offsets 0, 245 and
     * 490 of lengths 245, 245 and 110, and the three outputs are joined. Cipher exceptions
     * propagate to the caller's catch blocks.
     */
    private static byte[] processInBlocks(Cipher cipher, byte[] data, int max_size) throws Exception {
        int dataLength = data.length;
        int offSet = 0;
        int remaining;
        int cache_size;
        int i = 0;
        byte[] cache;
        byte[] encodedData = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String encodeStr = new String(data);
        while ((remaining = dataLength - offSet) > 0) {
            if (remaining > max_size) {
                cache_size = max_size;
            } else {
                cache_size = remaining;
            }
            cache = cipher.doFinal(data, offSet, cache_size);
            byte[] cache_data = subByte(data, offSet, cache_size);
            String cache_str = new String(cache_data);
            out.write(cache, 0, cache.length);
            i++;
            // Computing the offset as i * max_size equals a running sum, because only the final
            // slice can be shorter than max_size.
            offSet = i * max_size;
        }
        encodedData = out.toByteArray();
        out.close();
        return encodedData;
    }

    /**
     * Splits str into pieces whose getBytes() length, in the default charset, is at most byte_len.
     * Each piece starts at byte_len characters and loses one character at a time until it fits.
     * For example, "abcdef" with byte_len 4 gives ["abcd", "ef"]. An empty str gives a list
     * holding one empty string, and a null str throws NullPointerException.
     */
    public static List<String> splitStringToListByByte(String str, int byte_len) {
        List<String> list = new ArrayList<String>();
        int str_length = str.length();
        int from = 0;
        int end = byte_len > str_length ? str_length : byte_len;
        String cache = str.substring(from, end);

        while (end <= str.length()) {
            // shrink the chunk until its encoded bytes fit into byte_len
            while (cache.getBytes().length > byte_len) {
                end--;
                cache = str.substring(from, end);
            }
            list.add(cache);
            from = end;
            end += byte_len;
            end = end > str_length ? str_length : end;
            // Stops once the end is clamped to the string length and no characters are left to
            // take.
            if (from == end) {
                break;
            }
            cache = str.substring(from, end);
        }
        return list;
    }

    /**
     * Copies length bytes from startIndex into a new array; a range outside input throws from
     * System.arraycopy, and a negative length throws NegativeArraySizeException.
     */
    public static byte[] subByte(byte[] input, int startIndex, int length) {
        byte[] bt = new byte[length];
        System.arraycopy(input, startIndex, bt, 0, length);
        return bt;
    }
}
