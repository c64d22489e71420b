/*
 * Encrypts and decrypts byte arrays with AES in counter mode; the caller passes the key and IV on
 * each call, and each function builds a fresh cipher.
 */
package com.selravex.lms.commonPages

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SimpleCrypto {
    object cryptionProcess {

        fun encrypt(key: ByteArray, iv: ByteArray, clear: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(key, "AES")
            // With NoPadding in CTR mode the output is exactly as long as the input, e.g. 5 bytes
            // in give 5 bytes out.
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val ivParameterSpec = IvParameterSpec(iv)

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec)
            val encrypted = cipher.doFinal(clear)
            return encrypted
        }

        fun decrypt(key: ByteArray, iv: ByteArray, encrypted: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val ivParameterSpec = IvParameterSpec(iv)

            // Decrypting CTR output with the same key and IV restores the original bytes.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec)
            val decrypted = cipher.doFinal(encrypted)
            return decrypted
        }

    }

}
