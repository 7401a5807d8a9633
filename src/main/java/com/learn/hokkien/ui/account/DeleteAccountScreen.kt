/*
 * Draws the account-deletion screen from the uiState of DeleteAccountViewModel: a warning card,
 * three numbered steps, a verification-code field with a send button, and a red confirm button.
 * User actions go back to the view model through onVerifyCodeChange, sendEmailCode and
 * confirmDelete. Two one-shot signals in the state, a toast message and the deleteSuccess flag,
 * are acted on and then handed back through consumeToast and consumeDeleteSuccess. While
 * isDeleting is true, the back arrow, the cancel link, the code field and the confirm button all
 * ignore input. DeleteVerifyCodeField and FlowStep hold no state and only draw what they are
 * passed.
 */
package com.learn.hokkien.ui.account

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.learn.hokkien.R
import com.learn.hokkien.ui.components.appBackgroundGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.theme.AppColors

/**
 * Clips and outlines the code input box, and clips the send button next to it, so the two
 * corners match.
 */
private val FieldShape = RoundedCornerShape(10.dp)

/**
 * Applied to both the input box and the send button, so the two sit level in one row.
 */
private val FieldHeight = 44.dp

/**
 * Fill colour of the confirm button. It is drawn at half alpha whenever a tap would be ignored.
 */
internal val DangerRed = Color(0xFFEF4444)

/**
 * onBack and onDeleted are navigation callbacks supplied by the caller. The view model defaults to
 * the one that viewModel() returns for the current ViewModelStoreOwner, so it outlives
 * recomposition.
 */
@Composable
fun DeleteAccountScreen(
    onBack: () -> Unit,
    onDeleted: () -> Unit,
    viewModel: DeleteAccountViewModel = viewModel()
) {
    // collectAsState triggers recomposition on every new state. The delegate always reads the
    // latest value.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The effect is keyed on the message, so it runs again only when the message changes. Handing
    // it back through consumeToast right after showing lets the view model clear it. Otherwise a
    // later identical message would leave the key unchanged and no second toast would appear.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.consumeToast()
        }
    }
    // The flag is consumed before onDeleted navigates away. A relaunch of this effect while the
    // flag is still true would call onDeleted a second time.
    LaunchedEffect(state.deleteSuccess) {
        if (state.deleteSuccess) {
            viewModel.consumeDeleteSuccess()
            onDeleted()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(appBackgroundGradient())
            .statusBarsPadding()
    ) {
        // Top bar. The title is centred across the full width of the Box rather than the space
        // beside the back button, so the button does not push it off-centre.
        Box(Modifier.fillMaxWidth().height(48.dp)) {
            // Disabled during deletion, so the user cannot leave while the delete request is in
            // flight.
            IconButton(
                onClick = onBack,
                enabled = !state.isDeleting,
                modifier = Modifier.align(Alignment.CenterStart)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = AppColors.accent)
            }
            Text(
                stringResource(R.string.account_delete_title),
                color = AppColors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // Everything below the top bar scrolls, so the three cards and the buttons stay reachable
        // on short screens or with the keyboard open.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(top = 8.dp, bottom = 32.dp)
        ) {
            // Warning notice
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF7ED)),
                elevation = CardDefaults.cardElevation(0.dp)
            ) {
                Column(Modifier.padding(16.dp)) {
                    // A symbol is prepended in code to the localized title, so translations of
                    // account_delete_warning_title should not add their own.
                    Text(
                        "\u26A0\uFE0F ${stringResource(R.string.account_delete_warning_title)}",
                        color = AppColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        stringResource(R.string.account_delete_warning_content),
                        color = AppColors.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 22.sp
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // Deletion flow
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.surface),
                elevation = CardDefaults.cardElevation(1.dp)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(
                        stringResource(R.string.account_delete_flow_title),
                        color = AppColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(bottom = 10.dp)
                    )
                    // Step numbers are passed by hand. A new step needs its own next number here,
                    // because nothing counts them.
                    FlowStep(1, stringResource(R.string.account_delete_flow_1))
                    FlowStep(2, stringResource(R.string.account_delete_flow_2))
                    FlowStep(3, stringResource(R.string.account_delete_flow_3))
                }
            }
            Spacer(Modifier.height(16.dp))

            // Verification
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.surface),
                elevation = CardDefaults.cardElevation(1.dp)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(
                        stringResource(R.string.account_delete_verify_section),
                        color = AppColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                    // The field holds no text of its own. Every edit goes through
                    // onVerifyCodeChange, and the field shows whatever state.verifyCode then
                    // holds. It is disabled for the duration of deletion.
                    DeleteVerifyCodeField(
                        value = state.verifyCode,
                        onValueChange = { viewModel.onVerifyCodeChange(it) },
                        countdown = state.countdown,
                        isSending = state.isSendingCode,
                        enabled = !state.isDeleting,
                        onSendCode = { viewModel.sendEmailCode() }
                    )
                }
            }
            Spacer(Modifier.height(24.dp))

            // Delete button
            val canDelete = !state.isDeleting && !state.isSendingCode
            // The row is always clickable. Its handler checks canDelete itself, so taps are
            // dropped while deleting or sending a code, and the half-alpha fill shows this.
            // canDelete does not look at verifyCode, so an empty code still reaches confirmDelete.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(
                        if (canDelete) DangerRed else DangerRed.copy(alpha = 0.5f),
                        RoundedCornerShape(26.dp)
                    )
                    .noRippleClickable { if (canDelete) viewModel.confirmDelete() },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // While deleting, a spinner and the processing label replace the confirm label.
                // The Row's centred arrangement keeps the pair in the middle.
                if (state.isDeleting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                    Text(
                        stringResource(R.string.auth_processing),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                } else {
                    Text(
                        stringResource(R.string.account_delete_confirm_btn),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Calls the same onBack as the arrow. Text has no enabled flag, so the isDeleting
            // check is made inside the click handler.
            Text(
                stringResource(R.string.account_delete_cancel),
                color = AppColors.textSecondary,
                fontSize = 14.sp,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 16.dp)
                    .noRippleClickable { if (!state.isDeleting) onBack() }
            )
        }
    }
}

/**
 * Draws the code input and the send button side by side, with a hint underneath. All state arrives
 * as parameters, and every action leaves through onValueChange and onSendCode.
 */
@Composable
private fun DeleteVerifyCodeField(
    value: String,
    onValueChange: (String) -> Unit,
    countdown: Int,
    isSending: Boolean,
    enabled: Boolean,
    onSendCode: () -> Unit
) {
    // Any one of these conditions blocks sending. For example, with countdown 42 the button reads
    // "42s" and ignores taps. With countdown 0, not sending and enabled true, a tap calls
    // onSendCode.
    val sendDisabled = !enabled || countdown > 0 || isSending

    Column {
        Text(
            stringResource(R.string.auth_verify_code),
            color = AppColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the input box all the width the send button leaves over, whatever
            // the length of the button's label.
            Box(
                Modifier
                    .weight(1f)
                    .height(FieldHeight)
                    .clip(FieldShape)
                    .background(AppColors.fieldBackground)
                    .border(1.dp, AppColors.divider, FieldShape)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.Lock,
                        contentDescription = null,
                        tint = AppColors.textSecondary,
                        modifier = Modifier.size(18.dp)
                    )
                    // Edits are passed straight to onValueChange, so any length or digit filtering
                    // happens in the caller. The keyboard type only asks for a numeric keypad. No
                    // visual transformation is set, so the digits show as typed.
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        enabled = enabled,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        textStyle = TextStyle(color = AppColors.textPrimary, fontSize = 14.sp),
                        cursorBrush = SolidColor(AppColors.accent),
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .fillMaxWidth(),
                        decorationBox = { innerTextField ->
                            if (value.isEmpty()) {
                                // The hint is drawn only while the value is empty. It is placed
                                // before innerTextField, so the cursor draws on top of it.
                                Text(
                                    stringResource(R.string.auth_verify_code_hint),
                                    color = AppColors.textSecondary.copy(alpha = 0.6f),
                                    fontSize = 14.sp
                                )
                            }
                            innerTextField()
                        }
                    )
                }
            }
            // The button always uses the accent background. A blocked state shows only through the
            // dimmed label, and the click handler rechecks sendDisabled.
            Box(
                Modifier
                    .padding(start = 10.dp)
                    .height(FieldHeight)
                    .clip(FieldShape)
                    .background(AppColors.accent)
                    .noRippleClickable { if (!sendDisabled) onSendCode() }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // Sending takes priority over the countdown. A resend started while a countdown is
                // still running shows the sending label, not the seconds.
                val text = when {
                    isSending -> stringResource(R.string.auth_sending_code)
                    countdown > 0 -> "${countdown}s"
                    else -> stringResource(R.string.auth_send_code)
                }
                // The label is drawn at 0.55 alpha whenever sendDisabled is true, including during
                // the countdown.
                Text(
                    text,
                    color = Color.White.copy(alpha = if (sendDisabled) 0.55f else 1f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // A fixed hint under the row. It does not change with countdown or sending state.
        Text(
            stringResource(R.string.account_delete_code_hint),
            color = AppColors.textSecondary,
            fontSize = 12.sp,
            lineHeight = 18.sp,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/**
 * Draws one numbered line of the deletion steps. Top alignment keeps the circular badge level with
 * the first line when the text wraps onto several lines.
 */
@Composable
private fun FlowStep(number: Int, text: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The badge has a fixed size of 22.dp and a faint accent tint, so each step number sits on
        // the same circle whatever the length of the text beside it.
        Box(
            Modifier
                .size(22.dp)
                .background(AppColors.accent.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(number.toString(), color = AppColors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Text(
            text,
            color = AppColors.textSecondary,
            fontSize = 14.sp,
            lineHeight = 22.sp,
            modifier = Modifier.padding(start = 10.dp)
        )
    }
}
