@file:JvmName("StringValidator")

package io.belriza

// The validators of the SDK. src/unbuilt/java/io/belriza/StringValidator.kt holds the compiler and
// bytecode helpers of other libraries, outside the build.

fun isValidCustomUserId(customUserId: String): Boolean {
  return customUserId.isNotEmpty() && customUserId.length < 4096 && isAsciiString(customUserId)
}

fun isValidShortString(string: String): Boolean {
  // Shorter than 256 characters and printable ASCII only. An empty string passes.
  return string.length < 256 && isAsciiPrintableString(string)
}

fun isValidFirebaseAppInstanceId(firebaseAppInstanceId: String): Boolean {
  return firebaseAppInstanceId.length >= 8 && firebaseAppInstanceId.length < 256 && isAsciiString(firebaseAppInstanceId)
}

fun isAsciiString(string: String): Boolean = string.all { it.code < 128 }

fun isAsciiPrintableString(string: String): Boolean = string.all { it.code in 32..126 }

fun isNullOrEmpty(string: String?): Boolean = string.isNullOrEmpty()

/** Shorter than 256 characters and ISO 8859-1 only. */
fun isValid(string: String): Boolean = string.length < 256 && string.all { it.code < 256 }
