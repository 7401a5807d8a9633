/*
 * Full-screen sign-in by email and emailed code, drawn over the main tabs. Sending a code starts a
 * 60 second countdown that blocks resending; signing in checks the email and the code, calls
 * AuthApi, stores the token through TokenStore.save (which tells AuthSession), refreshes the
 * membership and closes. An empty or malformed email, an empty code, and every server or network
 * error are answered with a toast. The field icons come from ComposableSingletonsAuthScreenKt.
 */
package com.learn.hokkien.ui.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.learn.hokkien.R
import com.learn.hokkien.data.SubscriptionManager
import com.learn.hokkien.data.cloud.CloudResult
import com.learn.hokkien.data.cloud.TokenStore
import com.learn.hokkien.data.cloud.api.AuthApi
import com.learn.hokkien.ui.components.DetailTopBar
import com.learn.hokkien.ui.components.appBackgroundGradient
import com.learn.hokkien.ui.components.noRippleClickable
import com.learn.hokkien.ui.theme.AppColors

private val EmailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
/**
 * FieldShape and FieldHeight are shared by the input box and the send-code button, so the two line
 * up at 44dp with the same corners.
 */
private val FieldShape = RoundedCornerShape(10.dp)
private val FieldHeight = 44.dp

/**
 * onClose is called both from the top bar and after a successful sign-in, so the caller removes
 * the overlay in both cases.
 */
@Composable
fun AuthScreen(onClose: () -> Unit) {
    // The context serves both the toast calls and the getString lookups below.
    val context = LocalContext.current
    // Results come back on the main thread, where the toasts and state writes belong.
    val scope = rememberCoroutineScope { Dispatchers.Main.immediate }
    // The typed email and code are saveable, so they survive activity recreation.
    var email by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    // The countdown and the busy flags use plain remember and are lost on recreation: a running
    // countdown comes back as 0, so the send button is enabled again.
    var countdown by remember { mutableIntStateOf(0) }
    var isSending by remember { mutableStateOf(false) }
    var isLoggingIn by remember { mutableStateOf(false) }

    // Shows a short toast from a string resource id.
    fun toast(res: Int) = Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT).show()
    // An Error shows the server's message, or auth_request_failed when that message is blank; any
    // other result, Failure at the call sites here, shows auth_network_error.
    fun toastError(r: CloudResult<*>) {
        val message = if (r is CloudResult.Error) r.message.ifBlank { context.getString(R.string.auth_request_failed) }
        else context.getString(R.string.auth_network_error)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    // The trimmed email, or null after a toast when it is empty or malformed.
    fun checkedEmail(): String? {
        // The email is trimmed again before the pattern check; an empty string fails the pattern,
        // so it gets the same toast as a malformed one.
        val e = email.trim()
        if (EmailPattern.matches(e)) return e
        toast(R.string.auth_email_invalid)
        return null
    }

    val sendCode: () -> Unit = sendCode@{
        // A tap during the countdown or while a request is out is ignored, the same conditions
        // that fade the button label.
        if (countdown > 0 || isSending) return@sendCode
        val e = checkedEmail() ?: return@sendCode
        // isSending is raised before the launch, so a second tap arriving before the request
        // returns is dropped.
        isSending = true
        scope.launch {
            val r = AuthApi.sendEmailCode(e)
            // The flag drops before the result is handled, so on success the label switches
            // straight from sending to the countdown.
            isSending = false
            if (r is CloudResult.Success) {
                toast(R.string.auth_code_sent)
                // Counts 60 down to 0 in one-second steps, so the button reads "60s" through "1s";
                // the loop runs in the composition's scope and stops when the screen leaves.
                countdown = 60
                while (countdown > 0) {
                    delay(1000)
                    countdown--
                }
            } else toastError(r)
        }
    }

    val login: () -> Unit = login@{
        // A second tap while signing in is ignored; then the email must pass the pattern and the
        // code must be present, each failing with its own toast.
        if (isLoggingIn) return@login
        val e = checkedEmail() ?: return@login
        if (code.isBlank()) {
            toast(R.string.auth_code_empty)
            return@login
        }
        isLoggingIn = true
        scope.launch {
            // The code is trimmed once more before it is sent along with the checked email.
            when (val r = AuthApi.loginWithEmail(e, code.trim())) {
                is CloudResult.Success -> {
                    // The token is stored first, so the membership refresh and the success toast
                    // come after the new sign-in is in TokenStore.
                    TokenStore.save(r.data.token, e, r.data.userInfo)
                    SubscriptionManager.refreshFromCloud(true)
                    toast(R.string.auth_login_success)
                    // onClose is called only on success; errors leave the screen open with the
                    // fields filled.
                    onClose()
                }
                is CloudResult.Error -> toastError(r)
                is CloudResult.Failure -> toastError(r)
            }
            // The busy flag drops after every outcome, so a failed attempt re-enables the button.
            isLoggingIn = false
        }
    }

    // The backdrop swallows taps, so nothing under the overlay reacts.
    Box(Modifier.fillMaxSize().background(appBackgroundGradient()).noRippleClickable { }) {
        Column(Modifier.fillMaxSize()) {
            DetailTopBar(stringResource(R.string.auth_title), onClose)
            // verticalScroll comes before the padding, so the padding scrolls with the form
            // instead of staying fixed; the blocks are 20dp apart.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp)
                    .padding(top = 16.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                Text(stringResource(R.string.auth_subtitle), color = AppColors.textSecondary, fontSize = 14.sp)
                // Every edit is trimmed, so spaces cannot be kept at either end of the email.
                AuthField(
                    label = stringResource(R.string.auth_email),
                    value = email,
                    onValueChange = { email = it.trim() },
                    hint = stringResource(R.string.auth_email_hint),
                    icon = ComposableSingletonsAuthScreenKt.emailIcon,
                    keyboardType = KeyboardType.Email
                )
                // Edits keep only digits, at most six: pasting "12a34 567" leaves "123456". The
                // trailing block is the send-code button.
                AuthField(
                    label = stringResource(R.string.auth_verify_code),
                    value = code,
                    onValueChange = { code = it.filter(Char::isDigit).take(6) },
                    hint = stringResource(R.string.auth_verify_code_hint),
                    icon = ComposableSingletonsAuthScreenKt.lockIcon,
                    keyboardType = KeyboardType.NumberPassword
                ) {
                    // sendDisabled only fades the label; the tap still reaches sendCode, which
                    // rejects it under the same conditions.
                    val sendDisabled = countdown > 0 || isSending
                    Box(
                        Modifier
                            .padding(start = 10.dp)
                            .height(FieldHeight)
                            .clip(FieldShape)
                            .background(AppColors.accent)
                            .noRippleClickable(sendCode)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Sending wins over the countdown, which wins over the plain label; with
                        // 42 seconds left it reads "42s".
                        Text(
                            when {
                                isSending -> stringResource(R.string.auth_sending_code)
                                countdown > 0 -> "${countdown}s"
                                else -> stringResource(R.string.auth_send_code)
                            },
                            color = Color.White.copy(alpha = if (sendDisabled) 0.55f else 1f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
                // The button fades to half opacity while signing in but stays clickable; login
                // itself ignores the tap.
                Row(
                    Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .height(52.dp)
                        .background(
                            if (isLoggingIn) AppColors.accent.copy(alpha = 0.5f) else AppColors.accent,
                            RoundedCornerShape(26.dp)
                        )
                        .noRippleClickable(login),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // While signing in, a small spinner and the processing text replace the plain
                    // label.
                    if (isLoggingIn) {
                        CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                        Text(
                            stringResource(R.string.auth_processing),
                            color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 8.dp)
                        )
                    } else {
                        Text(stringResource(R.string.auth_login), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** A labelled single-line input with a leading icon and an optional trailing control. */
@Composable
private fun AuthField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    icon: @Composable () -> Unit,
    keyboardType: KeyboardType,
    trailing: @Composable () -> Unit = {}
) {
    Column {
        Text(
            label,
            color = AppColors.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The input box takes the width left after the trailing control; clip comes before
            // background so the fill keeps the rounded corners, and the border uses the same
            // shape.
            Row(
                Modifier
                    .weight(1f)
                    .height(FieldHeight)
                    .clip(FieldShape)
                    .background(AppColors.fieldBackground)
                    .border(1.dp, AppColors.divider, FieldShape)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // icon comes from the caller; the text field follows 8dp after it and fills the
                // rest of the box.
                icon()
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                    textStyle = TextStyle(color = AppColors.textPrimary, fontSize = 14.sp),
                    cursorBrush = SolidColor(AppColors.accent),
                    modifier = Modifier.padding(start = 8.dp).fillMaxWidth(),
                    decorationBox = { innerTextField ->
                        if (value.isEmpty()) {
                            // The hint is drawn only while the value is empty, and before
                            // innerTextField, so the cursor draws over it.
                            Text(hint, color = AppColors.textSecondary.copy(alpha = 0.6f), fontSize = 14.sp)
                        }
                        innerTextField()
                    }
                )
            }
            // trailing defaults to nothing, so the email field ends with the input box alone.
            trailing()
        }
    }
}
