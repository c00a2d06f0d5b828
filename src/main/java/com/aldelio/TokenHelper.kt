/*
 * Writes the messaging token to token.txt in the given directory. The write is skipped when the
 * token exactly matches the trimmed contents of token-sent.txt.
 */
package com.aldelio

import android.util.Log
import java.io.File
import java.io.IOException

object TokenHelper {
    private const val TAG = "TokenHelper"

    @Throws(IOException::class)
    fun saveToken(dir: File?, token: String) {
        if (dir == null) {
            Log.w(TAG, "[saveToken] dir: null")
            return
        }

        // If reading or comparing fails, the error is logged and the token is written anyway.
        // Example: the file contains "abc\n" and the token is "abc", so the comparison matches and
        // nothing is written. Write errors from writeText propagate as IOException.
        try {
            val tokenSentFile = File(dir, "token-sent.txt")
            if (tokenSentFile.exists()) {
                Log.i(TAG, "[saveToken] Comparing token: $tokenSentFile, token: $token")
                val existsToken = tokenSentFile.readText().trim()
                if (token.equals(existsToken, false)) {
                    Log.i(TAG, "[saveToken] Token was already sent: $tokenSentFile, token: $existsToken")
                    return
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "[saveToken] Token comparison failed", e)
        }

        val tokenFile = File(dir, "token.txt")
        Log.i(TAG, "[saveToken] Writing token to the file: $tokenFile, token: $token")
        tokenFile.writeText(token)
    }
}
