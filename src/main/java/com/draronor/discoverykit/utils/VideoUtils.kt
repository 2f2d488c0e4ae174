/*
 * Computes a file's SHA-256 digest as lowercase hex: calculateSHA256 streams the file through
 * MessageDigest in 8 KB chunks, then bytesToHex formats the result.
 */
package com.draronor.discoverykit.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class VideoUtils
{
    companion object
    {
        fun bytesToHex(bytes: ByteArray): String
        {
            val sb = StringBuilder()
            for (b in bytes)
            {
                // Negative bytes print unsigned, e.g. -1 as ff, so a 32-byte digest yields 64
                // characters.
                sb.append(String.format("%02x", b))
            }
            return sb.toString()
        }

        fun calculateSHA256(updateFile: File?): String?
        {
            if (updateFile == null)
            {
                return null
            }
            val digest: MessageDigest = try
            {
                MessageDigest.getInstance("SHA-256")
            }
            catch (e: NoSuchAlgorithmException)
            {
                // Without a SHA-256 provider the result is null instead of an exception.
                return null
            }
            // The stream is opened outside the try, so a missing file's FileNotFoundException
            // reaches the caller unwrapped.
            val fis = FileInputStream(updateFile)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            try
            {
                do
                {
                    bytesRead = fis.read(buffer)
                    // Only positive counts feed the digest; -1 marks end of stream and ends the
                    // loop.
                    if (bytesRead > 0)
                    {
                        digest.update(buffer, 0, bytesRead)
                    }
                } while (bytesRead != -1)
                return bytesToHex(digest.digest())
            }
            catch (e: IOException)
            {
                throw RuntimeException("Unable to process file for MD5", e)
            }
            finally
            {
                try
                {
                    fis.close()
                }
                catch (e: IOException)
                {
                    return null
                }
            }
        }
    }
}
