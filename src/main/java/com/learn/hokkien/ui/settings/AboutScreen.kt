/*
 * Renders a scrollable About page: a top bar that pops the navigator, then a header with a
 * circular accent badge, the app name and the installed version, then three titled text cards.
 * AboutScreen reads the version once from the package manager. It passes each title and body
 * string-resource pair to the private AboutCard, which applies the shared card styling.
 */
package com.learn.hokkien.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.learn.hokkien.R
import com.learn.hokkien.ui.components.DetailTopBar
import com.learn.hokkien.ui.components.appLightBackgroundGradient
import com.learn.hokkien.ui.main.AppNavigator
import com.learn.hokkien.ui.theme.AppColors

@Composable
fun AboutScreen(navigator: AppNavigator) {
    val context = LocalContext.current
    // remember runs the lookup only on first composition; if getPackageInfo throws or versionName
    // is null, the header falls back to "1.0.0".
    val versionName = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull() ?: "1.0.0"
    }

    Column(Modifier.fillMaxSize().background(appLightBackgroundGradient()), Arrangement.Top, Alignment.Start) {
        // navigator.pop is passed as the back action rather than invoked here.
        DetailTopBar(stringResource(R.string.about), navigator.pop)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(top = 20.dp, bottom = 40.dp),
            Arrangement.spacedBy(30.dp),
            Alignment.CenterHorizontally,
        ) {
            Column(Modifier, Arrangement.spacedBy(16.dp), Alignment.CenterHorizontally) {
                Box(Modifier.size(100.dp).background(AppColors.accent, CircleShape), Alignment.Center) {
                    Text("闽", color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.Bold)
                }
                Text(stringResource(R.string.app_name), color = AppColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                // app_version is a format string whose argument is filled by versionName.
                Text(stringResource(R.string.app_version, versionName), color = AppColors.textSecondary, fontSize = 15.sp)
            }
            // The cards appear in call order, separated by the outer column's 30 dp spacing.
            AboutCard(stringResource(R.string.about_app), stringResource(R.string.app_description))
            AboutCard(stringResource(R.string.company_name_label), stringResource(R.string.company_name))
            AboutCard(stringResource(R.string.development_team), stringResource(R.string.team_description))
        }
    }
}

@Composable
private fun AboutCard(title: String, body: String) {
    // shadow precedes background with the same 15 dp shape so the shadow follows the rounded
    // corners, and padding comes last so the text is inset within the drawn surface.
    Column(
        Modifier.fillMaxWidth().shadow(3.dp, RoundedCornerShape(15.dp))
            .background(AppColors.surface, RoundedCornerShape(15.dp))
            .padding(horizontal = 20.dp, vertical = 16.dp),
        Arrangement.spacedBy(16.dp),
    ) {
        Text(title, color = AppColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(body, color = AppColors.textSecondary, fontSize = 16.sp, lineHeight = 24.sp)
    }
}
