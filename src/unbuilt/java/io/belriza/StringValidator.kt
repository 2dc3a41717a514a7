/*
 * Bytecode helpers. They map a KClass to its boxed Java class, read a file into a string, require
 * that a class was compiled with preview features, and test and merge verifier types for dx
 * frames. mergeLocals and mergeStack both call mergeType for each slot. Each copies its first
 * input only at the first slot that changes, and returns that input itself when no slot changes.
 * isPossiblyAssignableFrom recurses into array component types in the same way mergeType does.
 */
package io.belriza

import com.android.dx.cf.code.OneLocalsArray
import com.android.dx.cf.code.SimException
import com.android.dx.cf.code.SwitchList
import com.android.dx.rop.type.Type
import com.android.dx.rop.type.TypeBearer
import com.android.dx.util.Hex
import com.tapjoy.internal.gp

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.regex.Pattern

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
  // The cast assumes the KClass is class-based so that its backing jClass can be read. For
  // example, Int::class has the primitive jClass "int", which maps to java.lang.Integer. A class
  // that is not primitive is returned as it is.
  val jClass: Class<*> = (this as ClassBasedDeclarationContainer).jClass
  if (!jClass.isPrimitive) {
    return jClass as Class<T>
  }
  return when (jClass.name) {
    "boolean" -> Boolean::class.javaObjectType
    "char" -> Char::class.javaObjectType
    "byte" -> Byte::class.javaObjectType
    "short" -> Short::class.javaObjectType
    "int" -> Int::class.javaObjectType
    "float" -> Float::class.javaObjectType
    "long" -> Long::class.javaObjectType
    "double" -> Double::class.javaObjectType
    "void" -> Void::class.java
    else -> jClass
  } as Class<T>
}

private const val ASM_NATIVE_VECTOR_SCOPE = "net/bytebuddy/jar/asm/"

fun readFile(file: File, charset: Charset): String {
  val inputStream = FileInputStream(file)
  try {
    val inputStreamReader = InputStreamReader(inputStream, charset)
    val destination = StringBuilder()
    // Reads in chunks of up to 2048 characters. Each chunk is flipped before its character count
    // is appended.
    val buffer = CharBuffer.allocate(1024 * 2)
    var numberOfCharsRead: Int
    while (inputStreamReader.read(buffer).also { buffer.flip() }.also { numberOfCharsRead = it } != -1) {
      destination.append(buffer as CharSequence, 0, numberOfCharsRead)
    }
    return destination.toString()
  } finally {
    gp.a(inputStream)
  }
}

fun <T : Any> T.checkAsmExperimental() {
  val javaClass: Class<T> = this.javaClass
  // Converts the binary name to the internal form, for example "a.b.C" becomes "a/b/C". The same
  // string is used for the prefix test and for the resource lookup "a/b/C.class".
  var internalName: String = javaClass.getName().replace('.', '/')
  if (internalName.startsWith(ASM_NATIVE_VECTOR_SCOPE)) {
    // Inside the prefix, classes are exempt if their names contain "Test$" or match the
    // Trace...Visitor or Check...Adapter patterns. The optional (\$.*)? also matches nested
    // classes, so "net/bytebuddy/jar/asm/util/TraceClassVisitor$1" is exempt.
    if (internalName.contains("Test$") || Pattern.matches("net/bytebuddy/jar/asm/util/Trace(Annotation|Class|Field|Method|Module|RecordComponent|Signature)Visitor(\\$.*)?", internalName) || Pattern.matches("net/bytebuddy/jar/asm/util/Check(Annotation|Class|Field|Method|Module|RecordComponent|Signature)Adapter(\\$.*)?", internalName)) {
      return
    }
  }
  // If getClassLoader returns null, the !! throws a NullPointerException. A missing resource
  // throws IllegalStateException.
  val inputStream = javaClass.getClassLoader()!!.getResourceAsStream("$internalName.class") ?: throw IllegalStateException("Bytecode not available, can't check class version")

  var version: Int
  try {
    val dataInputStream = DataInputStream(inputStream)
    try {
      // Skips the four-byte magic number of the class-file header, then reads the unsigned 16-bit
      // minor version.
      dataInputStream.readInt()
      version = dataInputStream.readUnsignedShort()
    } catch (e: Throwable) {
      // A failure while closing is swallowed so that the first exception is the one rethrown.
      try {
        dataInputStream.close()
      } catch (closeException: Throwable) {
        // the original failure is rethrown below
      }
      throw e
    }
    dataInputStream.close()
  } catch (e: IOException) {
    throw IllegalStateException("I/O error, can't check class version", e)
  }
  if (version != 65535) {
    throw IllegalStateException("ASM9_EXPERIMENTAL can only be used by classes compiled with --enable-preview")
  }
}

fun TypeBearer.isPossiblyAssignableFrom(other: TypeBearer): Boolean {
  var thisType: Type = this.getType()
  var otherType: Type = other.getType()
  if (thisType.equals(otherType)) {
    return true
  }
  var thisBt: Int = thisType.getBasicType()
  var otherBt: Int = otherType.getBasicType()
  // Basic type 10 is treated as Type.OBJECT with basic type 9 on either side before the reference
  // rules are applied.
  if (thisBt == 10) {
    thisType = Type.OBJECT
    thisBt = 9
  }
  if (otherBt == 10) {
    otherType = Type.OBJECT
    otherBt = 9
  }
  if (thisBt == 9 && otherBt == 9) {
    // As a target, KNOWN_NULL accepts nothing. As a source, KNOWN_NULL fits any reference target,
    // and Type.OBJECT as a target accepts any reference.
    if (thisType === Type.KNOWN_NULL) {
      return false
    }
    if (otherType === Type.KNOWN_NULL) {
      return true
    }
    if (thisType === Type.OBJECT) {
      return true
    }
    if (thisType.isArray()) {
      if (!otherType.isArray()) {
        return false
      }
      // Strips one array dimension from each side until either side is no longer an array. For
      // example, an Object[] target and a String[][] source become Object and String[], and the
      // recursive call returns true.
      while (true) {
        thisType = thisType.getComponentType()
        otherType = otherType.getComponentType()
        if (!thisType.isArray() || !otherType.isArray()) {
          break
        }
      }
      return thisType.isPossiblyAssignableFrom(otherType as TypeBearer)
    }
    // A non-array target accepts any non-array reference. It accepts an array source only when the
    // target is SERIALIZABLE or CLONEABLE.
    return !(otherType.isArray() && thisType !== Type.SERIALIZABLE && thisType !== Type.CLONEABLE)
  }
  // A pair that is not both references is accepted only when both types are int-like.
  return thisType.isIntlike && otherType.isIntlike
}

fun mergeLocals(oneLocals: OneLocalsArray, another: OneLocalsArray): OneLocalsArray {
  if (oneLocals === another) {
    return oneLocals
  }
  val sz: Int = oneLocals.locals.size
  // Frames with different local counts cannot be merged and raise SimException.
  if (another.locals.size != sz) {
    throw SimException("mismatched maxLocals values")
  }
  var localsArray: OneLocalsArray? = null
  for (i in 0 until sz) {
    val primary: TypeBearer? = oneLocals.locals[i]
    val secondaryType: TypeBearer? = another.locals[i]
    val mergedType: TypeBearer? = mergeType(primary, secondaryType)
    if (mergedType !== primary) {
      if (localsArray == null) {
        localsArray = oneLocals.copy()
      }
      // A null merge leaves the slot unusable. The slot is written directly, after an immutability
      // check, instead of going through set.
      if (mergedType == null) {
        localsArray.throwIfImmutable()
        localsArray.locals[i] = null
      } else {
        localsArray.set(i, mergedType)
      }
    }
  }
  if (localsArray == null) {
    return oneLocals
  }
  localsArray.a = false
  return localsArray
}

fun mergeStack(primary: SwitchList, secondary: SwitchList): SwitchList {
  if (primary === secondary) {
    return primary
  }
  val sz: Int = primary.size()
  // Unequal stack depths raise SimException.
  if (secondary.size() != sz) {
    throw SimException("mismatched stack depths")
  }
  var result: SwitchList? = null
  for (i in 0 until sz) {
    val primaryType: TypeBearer? = primary.peek(i)
    val secondaryType: TypeBearer? = secondary.peek(i)
    val mergedType: TypeBearer? = mergeType(primaryType, secondaryType)
    if (mergedType !== primaryType) {
      if (result == null) {
        result = primary.copy()
      }
      try {
        // Unlike locals, a stack slot that cannot be merged is an error. The context names the
        // index through Hex.u2, so index 3 reads as "stack[0003]".
        if (mergedType == null) {
          throw SimException("incompatible: " + primaryType + ", " + secondaryType)
        }
        result.change(i, mergedType)
      } catch (ex: SimException) {
        ex.addContext("...while merging stack[" + Hex.u2(i) + "]")
        throw ex
      }
    }
  }
  if (result == null) {
    return primary
  }
  // A new result is made immutable before it is returned. An unchanged primary is returned as it
  // is.
  result.setImmutable()
  return result
}

/**
 * Merge rules: KNOWN_NULL yields the other reference type, and two arrays merge their component
 * types. Any other pair of references yields Type.OBJECT. For example, byte with short gives INT,
 * while int with float gives null.
 */
fun mergeType(primaryType: TypeBearer?, secondaryType: TypeBearer?): TypeBearer? {
  // A null primary stays null, and equal bearers return the primary object itself, so callers can
  // detect no change with an identity comparison.
  if (primaryType == null || primaryType == secondaryType) {
    return primaryType
  }
  if (secondaryType == null) {
    return null
  }
  val primary: Type = primaryType.getType()
  val secondary: Type = secondaryType.getType()
  if (primary === secondary) {
    return primary
  }
  if (primary.isReference() && secondary.isReference()) {
    if (primary === Type.KNOWN_NULL) {
      return secondary
    }
    if (secondary === Type.KNOWN_NULL) {
      return primary
    }
    if (primary.isArray() && secondary.isArray()) {
      val componentType: TypeBearer? =
        mergeType(primary.getComponentType(), secondary.getComponentType())
      // If the components cannot be merged, the result is Type.OBJECT. For example, int[] with
      // long[] gives Object, because long is not int-like, while String[] with Integer[] gives
      // Object[].
      return if (componentType == null) Type.OBJECT else (componentType as Type)
        .getArrayType()
    }
    return Type.OBJECT
  }
  if (primary.isIntlike() && secondary.isIntlike()) {
    return Type.INT
  }
  return null
}
