/*
 * Shows the launch screen: a full-screen gradient background with a centred column on it. The
 * column holds an accent-coloured circular badge with a single character, then the app name and a
 * subtitle from string resources. The screen takes no parameters and holds no state. The preview
 * wraps it in HokkienTheme so theme values resolve as they do in the app.
 */
package com.learn.hokkien.ui.launch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.ui.components.appBackgroundGradient
import com.learn.hokkien.ui.theme.AppColors
import com.learn.hokkien.ui.theme.HokkienTheme

@Composable
fun LaunchScreen() {
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(appBackgroundGradient()),
    contentAlignment = Alignment.Center,
  ) {
    // Arrangement.spacedBy puts 20dp between the badge, name and subtitle, with no extra space at
    // the column's ends.
    Column(verticalArrangement = Arrangement.spacedBy(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      Box(
        modifier = Modifier
          .size(100.dp)
          .background(AppColors.accent, CircleShape),
        contentAlignment = Alignment.Center,
      ) {
        // The glyph is a fixed literal rather than a string resource, so it stays the same in
        // every locale.
        Text("闽", color = Color.White, fontSize = 48.sp, fontWeight = FontWeight.Bold)
      }
      Text(
        text = stringResource(R.string.app_name),
        color = AppColors.accent,
        fontSize = 22.sp,
        fontWeight = FontWeight.Medium,
      )
      Text(
        text = stringResource(R.string.launch_subtitle),
        color = AppColors.textSecondary,
        fontSize = 15.sp,
      )
    }
  }
}

@Preview(showBackground = true)
@Composable
private fun LaunchScreenPreview() {
  HokkienTheme { LaunchScreen() }
}
