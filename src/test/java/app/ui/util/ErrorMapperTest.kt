/*
 * Checks how ErrorMapper.mapError turns a failure into an event holding a message from string
 * resources and a skipButton flag. A login failure gets its own message and can be skipped, a lack
 * of space gets its own message, and anything unknown gets the generic one. A CodedException can
 * be skipped, with the cache message, only when retryable; otherwise it gets the auto-retry
 * message and no skip.
 */
package app.ui.util

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.talrerel.osmose.android.maga.R
import errors.CodedException
import errors.LoginException
import errors.NotEnoughSpaceException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A failure becomes the error event the splash screen or the download shows. */
@RunWith(RobolectricTestRunner::class)
class ErrorMapperTest {

    /**
     * The application context resolves the same strings the mapper reads.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun knownFailuresGetTheirOwnMessageAndUnknownOnesTheGenericOne() {
        // The exception's own text is not shown; the message comes from the resource.
        val login = ErrorMapper.mapError(LoginException("refused"), context)
        assertEquals(context.getString(R.string.sentence_fail_login), login.message)
        assertTrue(login.skipButton)

        assertEquals(context.getString(R.string.error_not_enough_space),
                ErrorMapper.mapError(NotEnoughSpaceException("full"), context).message)
        assertEquals(context.getString(R.string.error_generic),
                ErrorMapper.mapError(IllegalStateException("?"), context).message)
    }

    @Test
    fun aCodedErrorCanBeSkippedOnlyWhenItIsRetryable() {
        val retryable = CodedException("busy").apply { code = 503; retryable = true }
        val event = ErrorMapper.mapError(retryable, context)
        assertEquals(context.getString(R.string.sentence_error_cache), event.message)
        assertTrue(event.skipButton)

        // retryable keeps its default here, and the event must not offer a skip.
        val fatal = ErrorMapper.mapError(CodedException("gone").apply { code = 410 }, context)
        assertEquals(context.getString(R.string.sentence_auto_retry), fatal.message)
        assertFalse(fatal.skipButton)
    }
}
