/*
 * Renders a membership agreement as one full-screen, scrollable page whose text comes entirely
 * from string resources. The page has a fixed header with a close button that calls onBack, then a
 * scrolling column of section titles and paragraphs built from the private helpers below, ending
 * with a right-aligned signature block. The page appears in exactly the order the helpers are
 * called, so adding or moving a clause means adding a string resource and placing its call at the
 * matching spot. One paragraph uses the link overload, which splits its text around a label and
 * opens an external web page through an ACTION_VIEW intent when the label is tapped.
 */
package com.learn.hokkien.ui.legal

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.learn.hokkien.R
import com.learn.hokkien.ui.theme.AppColors

/**
 * Stateless apart from scroll position: closing is delegated to the caller through onBack, and the
 * modifier applies only to the outer column so callers can size or pad the whole screen.
 */
@Composable
fun MembershipAgreementScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read here during composition because CompositionLocals cannot be read from inside the click
    // lambda that later starts the browser intent.
    val context = LocalContext.current
    // rememberScrollState saves its position across recompositions and configuration changes, so
    // rotating the device keeps the reader's place in the long text.
    val scrollState = rememberScrollState()

    // statusBarsPadding keeps the header below the system status bar; the grey background shows
    // behind the white header and around the scrolling text.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFF5F7FA))
            .statusBarsPadding()
    ) {
        // The 40dp close box on the left and the 40dp spacer on the right have equal width, so the
        // weighted title between them is centred on the screen rather than in the space left after
        // the button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Clipping to a circle before clickable makes the press ripple round and limits the
            // touch area to the 40dp circle.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center
            ) {
                Text("×", color = Color(0xFF333333), fontSize = 28.sp, fontWeight = FontWeight.Light)
            }
            Text(
                text = stringResource(R.string.membership_agreement_header),
                modifier = Modifier.weight(1f),
                color = Color(0xFF333333),
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // Counterweight to the close box; removing it or changing its size shifts the header
            // title off centre.
            Spacer(Modifier.size(40.dp))
        }

        // Half-pixel-density line that separates the fixed header from the scrolling body.
        HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFE0E0E0))

        // verticalScroll comes before both padding calls, so the 20dp side inset and the 20dp top
        // and 40dp bottom space belong to the scrolled content and move with it instead of staying
        // fixed at the viewport edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp, bottom = 40.dp)
        ) {
            Text(
                text = stringResource(R.string.membership_agreement_main_title),
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF333333),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(R.string.membership_agreement_effective_date),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 20.dp),
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )

            // The opening paragraphs come before any section title, so they sit directly under the
            // effective date with no heading.
            AgreementParagraph(stringResource(R.string.membership_agreement_welcome_1))
            AgreementParagraph(stringResource(R.string.membership_agreement_welcome_2))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_1_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_1_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_1_p2))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_2_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p5))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p6))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p7))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p8))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p9))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p10))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_2_p11))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_3_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_3_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_3_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_3_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_3_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_3_p5))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_4_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p5))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_4_p6))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_5_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p5))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p6))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p7))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_5_p8))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_6_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p5))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p6))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_6_p7))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_7_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_7_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_7_p2))

            // Section 8 is the only clause with a tappable link; every other paragraph uses the
            // plain overload.
            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_8_title))
            // This label has to appear word for word inside the section 8 paragraph text, because
            // the link overload finds it by exact substring search; if a translation changes
            // either string so they no longer match, the paragraph shows as plain text with no
            // link.
            val privacyLabel = stringResource(R.string.auth_privacy)
            AgreementParagraph(
                text = stringResource(R.string.membership_agreement_section_8_p1_prefix),
                linkText = privacyLabel,
                onLinkClick = {
                    runCatching {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://docs.example/privacy.html")
                        )
                        context.startActivity(intent)
                    }
                }
            )
            AgreementParagraph(stringResource(R.string.membership_agreement_section_8_p2))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_9_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p4))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p5))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_9_p6))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_10_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_10_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_10_p2))

            AgreementSectionTitle(stringResource(R.string.membership_agreement_section_11_title))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_11_p1))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_11_p2))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_11_p3))
            AgreementParagraph(stringResource(R.string.membership_agreement_section_11_p4))

            // Alignment.End right-aligns the team name and the date under the last section, set
            // 24dp below it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = stringResource(R.string.membership_agreement_signature_team),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
                Text(
                    text = stringResource(R.string.membership_agreement_signature_date),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.sp
                )
            }
        }
    }
}

/**
 * Section headings: 16 sp bold with 16dp above and 8dp below, so each new section stands further
 * from the previous paragraph than paragraphs stand from each other.
 */
@Composable
private fun AgreementSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
        color = Color(0xFF333333),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Body text at 14 sp with a 24 sp line height; the 8dp bottom padding is the only gap between
 * paragraphs, since the parent column adds no spacing.
 */
@Composable
private fun AgreementParagraph(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = 8.dp),
        color = Color(0xFF333333),
        fontSize = 14.sp,
        lineHeight = 24.sp
    )
}

/**
 * Splits the paragraph into the text before the label, the label itself in the accent colour with
 * its own click handler, and the text after it, keeping the plain paragraph's size, line height
 * and 8dp bottom gap.
 */
@Composable
private fun AgreementParagraph(text: String, linkText: String, onLinkClick: () -> Unit) {
    // indexOf is case-sensitive and returns only the first match, so if the label appears twice
    // only its first occurrence becomes the link.
    val linkStart = text.indexOf(linkText)
    // Without the link text in the paragraph, render it as plain text
    if (linkStart < 0) {
        AgreementParagraph(text)
        return
    }
    // The three pieces sit side by side in a Row with top alignment, so each piece wraps inside
    // its own slot and their first lines line up. The text before the label is weighted, so it
    // takes only the width the label and the text after it leave.
    Row(
        modifier = Modifier.padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Everything before the match; for text "Read our Privacy Policy now" and label "Privacy
        // Policy", linkStart is 9 and this shows "Read our ".
        Text(
            text = text.substring(0, linkStart),
            modifier = Modifier.weight(1f, fill = false),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 24.sp
        )
        // Only this Text is clickable, so taps on the text around it do not open the link.
        Text(
            text = linkText,
            color = AppColors.accent,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 24.sp,
            modifier = Modifier.clickable(onClick = onLinkClick)
        )
        // Skips past the label by its length; in the example above 9 + 14 = 23, which leaves "
        // now".
        Text(
            text = text.substring(linkStart + linkText.length),
            color = Color(0xFF333333),
            fontSize = 14.sp,
            lineHeight = 24.sp
        )
    }
}
