/*
 * Decrypts AES-CBC payloads and turns message digests into hex strings, with password material and
 * hex conversion supplied by the native NativeLib helper. decryptPass builds a password string
 * natively from the borrow details and hashes it with SHA-256. It converts that digest to a key
 * and hands the key to decrypt, with the same borrowKey as the cipher text. The SHA helpers and
 * getContentKeyAlgorithm each hash UTF-8 text and return hex, or null if anything throws.
 */
package com.zalvivio.ilibrarycore.utils

import android.util.Base64

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESCrypt {
    private var lib: NativeLib = NativeLib()

    init {
        // Runs on first access to the object, so the native library is loaded before any method
        // can call into lib.
        System.loadLibrary("mocodrm")
    }

    // The first 16 bytes of the decoded input are the IV, the rest is the cipher text
    fun decrypt(key: String, encryptedValue: String?): String? {
        var value: String
        try {
            // Any failure is caught and yields null: for example null or malformed Base64, input
            // shorter than 16 bytes, a key whose UTF-8 length is not a valid AES key size, or bad
            // padding.
            val decoded = Base64.decode(encryptedValue, Base64.DEFAULT)
            val ivBytes = decoded.copyOfRange(0, 16)
            val encryptBytes = decoded.copyOfRange(16, decoded.size)
            val iv = IvParameterSpec(ivBytes)
            val sKeySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv)
            val decrypted = cipher.doFinal(encryptBytes)
            value = String(decrypted, StandardCharsets.UTF_8)
            return value
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun decryptPass(userId: String?, bookId: String?, clientId: String?, borrowKey: String?): String? {
        var hex: String?
        try {
            val sha256 = MessageDigest.getInstance("SHA-256")
            // borrowKey feeds both this native password builder and, below, decrypt as the Base64
            // payload.
            val binaryString = lib.psw(userId, bookId, clientId, borrowKey, "PSW_SALT_PLACEHOLDER")
            val aa = sha256.digest(binaryString.toByteArray(StandardCharsets.UTF_8))
            val key = lib.byteToHexKey(aa)

            hex = decrypt(key, borrowKey)
        } catch (e: Throwable) {
            hex = null
            e.printStackTrace()
        }
        return hex
    }

    fun getContentKeyAlgorithm(singlePDFMode: Boolean, plainText: String): String? {
        // Example: true hashes with SHA-384, a 48-byte digest; false hashes with SHA-256, a
        // 32-byte digest.
        return if (singlePDFMode) {
            SHA384(plainText)
        } else {
            SHA256(plainText)
        }
    }

    fun SHA1(plainText: String): String? {
        var hex: String?
        try {
            val sha1 = MessageDigest.getInstance("SHA-1")
            val aa = sha1.digest(plainText.toByteArray(StandardCharsets.UTF_8))
            hex = lib.byteToHexSHA1(aa)
        } catch (e: Throwable) {
            hex = null
            e.printStackTrace()
        }
        return hex
    }

    fun SHA256(plainText: String): String? {
        var hex: String?
        try {
            val sha256 = MessageDigest.getInstance("SHA-256")
            val aa = sha256.digest(plainText.toByteArray(StandardCharsets.UTF_8))
            hex = lib.byteToHexSHA256(aa)
        } catch (e: Throwable) {
            hex = null
            e.printStackTrace()
        }
        return hex
    }

    fun SHA384(plainText: String): String? {
        var hex: String?
        try {
            val sha384 = MessageDigest.getInstance("SHA-384")
            val aa = sha384.digest(plainText.toByteArray(StandardCharsets.UTF_8))
            hex = lib.byteToHexSHA384(aa)
        } catch (e: Throwable) {
            hex = null
            e.printStackTrace()
        }
        return hex
    }

    fun SHA512(plainText: String): String? {
        var hex: String?
        try {
            val sha512 = MessageDigest.getInstance("SHA-512")
            val aa = sha512.digest(plainText.toByteArray(StandardCharsets.UTF_8))
            hex = lib.byteToHexSHA512(aa)
        } catch (e: Throwable) {
            hex = null
            e.printStackTrace()
        }
        return hex
    }
}
