// Stand-in for NativeLib, the JNI side of the DRM library libmocodrm, which can't be had here. It
// makes no key: every call refuses as the absent native library would, so a DRM book can't be
// opened, while the app's own error path for that runs.
package com.zalvivio.ilibrarycore.utils

/**
 * The DRM key and digest calls of libmocodrm; each throws UnsatisfiedLinkError.
 */
class NativeLib {
    fun psw(userId: String?, bookId: String?, clientId: String?, borrowKey: String?, salt: String): String = refuse()

    fun byteToHexKey(bytes: ByteArray): String = refuse()

    fun byteToHexSHA1(bytes: ByteArray): String = refuse()

    fun byteToHexSHA256(bytes: ByteArray): String = refuse()

    fun byteToHexSHA384(bytes: ByteArray): String = refuse()

    fun byteToHexSHA512(bytes: ByteArray): String = refuse()

    private fun refuse(): Nothing = throw UnsatisfiedLinkError("libmocodrm tidak tersedia")
}
