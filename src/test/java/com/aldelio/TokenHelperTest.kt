/*
 * These tests check when TokenHelper.saveToken writes token.txt. It does not write it if
 * token-sent.txt holds the same token, compared ignoring surrounding whitespace but not case, and
 * never for a null directory.
 */
package com.aldelio

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenHelperTest {
    /**
     * JUnit makes a new instance per test, so each test gets an empty directory.
     */
    private val dir = Files.createTempDirectory("files").toFile()

    @Test
    fun tokenAlreadySentIsNotWrittenAgain() {
        File(dir, "token-sent.txt").writeText(" abc:123\n")
        TokenHelper.saveToken(dir, "abc:123")
        assertFalse(File(dir, "token.txt").exists())
    }

    @Test
    fun otherSentTokenIsWrittenAndNullDirWritesNothing() {
        File(dir, "token-sent.txt").writeText("ABC:123")
        TokenHelper.saveToken(dir, "abc:123")
        assertEquals("abc:123", File(dir, "token.txt").readText())
        TokenHelper.saveToken(null, "abc:123")
        assertFalse(File("token.txt").exists())
    }
}
