package com.aldelio

import android.util.Log
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException

object TokenHelper {
    private const val TAG = "TokenHelper"

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun saveToken(dir: File?, token: String) {
        if (dir == null) {
            Log.w(TAG, "[saveToken] dir: null")
            return
        }

        try {
            val existsTokenSenFileOnDevice = File(dir, "token-sent.txt")
            if (existsTokenSenFileOnDevice.exists()) {
                Log.i(TAG, "[saveToken] Comparing token: $existsTokenSenFileOnDevice, token: $token")
                val existsToken = existsTokenSenFileOnDevice.readText().trim()
                // Case-sensitive match against the trimmed file text. This method only reads
                // token-sent.txt and never writes it.
                if (token.equals(existsToken, false)) {
                    Log.i(TAG, "[saveToken] Token was already sent: $existsTokenSenFileOnDevice, token: $existsToken")
                    return
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "[saveToken] Token comparison failed", e)
        }

        val existsTokenFileOnDevice = File(dir, "token.txt")
        Log.i(TAG, "[saveToken] Writing token to the file: $existsTokenFileOnDevice, token: $token")
        existsTokenFileOnDevice.writeText(token)
    }
}
