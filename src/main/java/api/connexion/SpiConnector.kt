package api.connexion

import android.content.Context
import com.talrerel.osmose.android.maga.R

/**
 * The app's credentials on the SPI connector, sent with its client id to open a session.
 */
object SpiConnector {

    /** The authentication token of the app on the connector, a setting of the app. */
    @JvmStatic
    fun authToken(context: Context): String = context.getString(R.string.spi_auth_token)
}
