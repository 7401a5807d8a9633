/*
 * Sets up the app's shared managers when the activity is created, then draws a Compose UI that
 * depends on privacy consent. Until consent is given, a white backdrop sits under the consent
 * dialog. Accepting changes the observed consent state, which loads subscription plans, refreshes
 * them from the cloud and shows the launch screen for 1500 ms before the main tabs. Audio stops
 * whenever the activity pauses, and subscription data is refreshed from the cloud on resume, but
 * only once consent exists.
 */
package com.learn.hokkien

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.learn.hokkien.data.AudioManager
import com.learn.hokkien.data.DataManager
import com.learn.hokkien.data.FavoritesManager
import com.learn.hokkien.data.PromotionManager
import com.learn.hokkien.data.RatingManager
import com.learn.hokkien.data.SearchHistoryManager
import com.learn.hokkien.data.SettingsManager
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.cloud.AuthSession
import com.learn.hokkien.data.cloud.CloudApiClient
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.legal.PrivacyConsentStore
import com.learn.hokkien.ui.launch.LaunchScreen
import com.learn.hokkien.ui.legal.PrivacyConsentDialog
import com.learn.hokkien.ui.legal.finishAppOnDecline
import com.learn.hokkien.ui.main.MainTabScreen
import com.learn.hokkien.ui.theme.HokkienTheme
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge enabled
        enableEdgeToEdge()

        // The consent store is set up before anything else, because setContent collects its
        // hasAccepted state and onResume reads its current value.
        PrivacyConsentStore.init(applicationContext)

        // Initialize managers
        DataManager.init(applicationContext)
        FavoritesManager.init(applicationContext)
        SettingsManager.init(applicationContext)
        SearchHistoryManager.init(applicationContext)
        TokenStore.init(applicationContext)
        CloudApiClient.init(applicationContext)
        AuthSession.refresh()
        SubscriptionManager.init(applicationContext)
        RatingManager.init(applicationContext)
        PromotionManager.init(applicationContext)
        AudioManager.init(applicationContext)

        setContent {
            HokkienTheme {
                val context = LocalContext.current
                val hasPrivacyConsent by PrivacyConsentStore.hasAccepted.collectAsState()
                // rememberSaveable keeps this flag across configuration changes, so rotating the
                // screen after the launch screen has ended does not show it again for another 1500
                // ms.
                var showLaunchScreen by rememberSaveable { mutableStateOf(true) }

                // Keyed on the consent value, so this effect runs again whenever consent changes;
                // it does the plan load and cloud refresh only while consent is true.
                LaunchedEffect(hasPrivacyConsent) {
                    if (hasPrivacyConsent) {
                        SubscriptionManager.loadPlans()
                        SubscriptionManager.refreshFromCloud()
                    }
                }

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (hasPrivacyConsent) {
                        if (showLaunchScreen) {
                            LaunchScreen()

                            // Show the launch screen for 1.5 seconds before the main app
                            LaunchedEffect(Unit) {
                                delay(1500)
                                showLaunchScreen = false
                            }
                        } else {
                            MainTabScreen()
                        }
                    } else {
                        // A blank white backdrop fills the screen so no app content shows behind
                        // the consent dialog.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White)
                        )
                    }

                    // The dialog comes after the content in the same Box, so it is drawn on top.
                    // The safe cast passes null to finishAppOnDecline when the context is not an
                    // Activity.
                    if (!hasPrivacyConsent) {
                        PrivacyConsentDialog(
                            onAgree = { PrivacyConsentStore.accept() },
                            onDecline = { finishAppOnDecline(context as? Activity) }
                        )
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        
        // Stop audio playback when app goes to background
        AudioManager.stopAudio()
    }

    override fun onResume() {
        super.onResume()
        // This reads .value directly because it runs outside composition; without consent,
        // returning to the foreground does no cloud refresh.
        if (PrivacyConsentStore.hasAccepted.value) {
            SubscriptionManager.refreshFromCloud()
        }
    }
}
