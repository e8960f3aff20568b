/*
 * Builds the sign-in screen with Compose. onCreate loads the sqlcipher native library, starts
 * database setup on a main-thread coroutine scope and sets the content. LoginScreenTopBarAndFields
 * picks the theme and wraps LoginFields in a Scaffold under the app bar. LoginFields keeps the
 * password, autofilled user name and error flag as saveable state and passes those state holders
 * to attemptLogin on a coroutine when Login is tapped. The device-authentication link calls
 * verifyBiometricLogin, sets a flag so that a later composition runs runBiometricPrompt, which
 * assigns the biometricPrompt field, and calls authenticate on that field with promptInfo.
 */
package com.brasazo.impasse

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.Executor

/*
Displays the login screen with the master password field and the buttons to sign up or log in.
When more than one user is saved and one of them is not "testuser", a link to authenticate
with the device credentials is shown as well.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Log tag used by every Log call in this class.
     */
    val tag = "LoginActivity"
    val sessionManager = SessionManager.getInstance()
    /**
     * One helper per activity: onCreate uses it for database setup, and the same instance is
     * handed to the AppBar.
     */
    val databaseHelper = DatabaseHelper()
    /**
     * Dispatchers.Main runs database setup and login attempts on the UI thread unless the called
     * code switches dispatchers. The Job lets onDestroy cancel every child. Because it is a plain
     * Job, an uncaught exception in one child cancels the whole scope, and later launches on it
     * start nothing.
     */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Assigned only in runBiometricPrompt during composition. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var biometricPrompt: BiometricPrompt

    /**
     * Set to the main executor in runBiometricPrompt, so BiometricCallback methods run on the UI
     * thread.
     */
    private lateinit var executor: Executor

    /**
     * Reassigned on each composition of LoginFields to that composition's saveable state, so it
     * exists only after the first composition.
     */
    private lateinit var biometricAuthentication: MutableState<Boolean>

    companion object {
        // Sent with the enrollment intent so that the enrollment screen's result can be told apart
        // from other activity results.
        private const val BIOMETRIC_ENROLL_REQUEST_CODE = 10
    }


    /**
     * The order matters: the native library is loaded before the database coroutine is posted, and
     * Dispatchers.Main only runs that coroutine after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing zero for both animations shows the screen without an enter transition.
        overridePendingTransition(0, 0)
        // Lets the Compose content draw edge to edge instead of being inset by the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Only resolves the path of impasse.db in the app's database folder.
        // DatabaseHelper.onCreate receives this file.
        val databaseFile = this.getDatabasePath("impasse.db")

        System.loadLibrary("sqlcipher")
        coroutineScope.launch {
            try {
                // A failure here is logged and swallowed, so the login screen still appears even
                // if setup did not finish.
                databaseHelper.onCreate(databaseFile)
            } catch (e: Exception) {
                Log.e(tag, "Unable to access database to perform onCreate function.", e)
            }
        }

        setContent {
            // Passes this activity as the context for the themed content.
            LoginThemeContent(databaseFile, this)
        }
    }

    /** Work launched from this screen ends with it. */
    override fun onDestroy() {
        super.onDestroy()
        // After cancel, any launch on this scope, such as a late Login tap, does nothing.
        coroutineScope.cancel()
    }

    /**
     * Public entry that only delegates to the Scaffold builder, which in turn composes
     * LoginFields.
     */
    @Composable
    fun DisplayLoginScreen(databaseFile: File, impasseViewModel: ImpasseViewModel) {
        LoginScreenTopBarAndFields(databaseFile, impasseViewModel)
    }

    /**
     * Uses remember for the spinner, prompt and link flags, so they reset on a configuration
     * change. The password, user name, error and visibility flags use rememberSaveable and survive
     * rotation.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun LoginFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        val focusManager = LocalFocusManager.current
        // The cast holds because LoginActivity is an AppCompatActivity, which extends
        // FragmentActivity. attemptLogin receives it as its context.
        val context = LocalContext.current as FragmentActivity
        val showCircularProgressIndicator = remember { mutableStateOf(false) }
        // Built again on every recomposition. The colors it returns are nullable and are unwrapped
        // with !! below, so a null color throws NullPointerException while the fields are drawn.
        val themesPackageHandler = ThemesPackageHandler(databaseFile)
        val secondaryColor = themesPackageHandler.getSecondaryColor()
        val tertiaryColor = themesPackageHandler.getTertiaryColor()
        val startBiometricPrompt = remember { mutableStateOf(false) }
        // Reading the state here recomposes LoginFields whenever the user list changes, which
        // drives the device-authentication link below.
        val allUsers = impasseViewModel.uiState.collectAsState().value.allUsers
        val biometricLogin = remember { mutableStateOf(false) }

        // Tapping anywhere outside a field clears focus, which also hides the keyboard.
        Row(modifier = Modifier.fillMaxSize().clickable(
                onClick = { focusManager.clearFocus() }
        ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                val masterPassword = rememberSaveable { mutableStateOf("") }
                // Written only by the autofill onFill callback, and passed to attemptLogin as the
                // user name. It stays empty if autofill never fills it.
                val userNameAutoFill = rememberSaveable { mutableStateOf("") }
                val loginError = rememberSaveable { mutableStateOf(false) }
                val isPasswordVisible = rememberSaveable { mutableStateOf(false) }
                biometricAuthentication = rememberSaveable { mutableStateOf(false) }
                val haptic = LocalHapticFeedback.current

                // Registers a Username autofill target. When a service fills it, the value goes
                // into userNameAutoFill rather than into any visible field.
                val autofillNode = AutofillNode(autofillTypes = listOf(AutofillType.Username),
                    onFill = { userNameAutoFill.value = it }
                )

                val autofill = LocalAutofill.current
                // Adds the node to the composition's autofill tree so that an autofill service can
                // find it by id.
                LocalAutofillTree.current += autofillNode

                // Alpha 0 hides the spinner but keeps its space, so the fields do not shift when a
                // login attempt toggles it.
                CircularProgressIndicator(modifier = Modifier.alpha(if (showCircularProgressIndicator.value) 1F else 0F),
                        strokeCap = StrokeCap.Round)

                Text(text = stringResource(id = R.string.please_login),
                        color = if (!isSystemInDarkTheme()) Color.DarkGray else Color.White)

                // The autofill node takes this Spacer's window bounds. When the Spacer gains
                // focus, autofill is requested for the node, and it is cancelled when focus is
                // lost.
                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
                        .onGloballyPositioned { autofillNode.boundingBox = it.boundsInWindow() }
                        .onFocusChanged { focusState ->
                            autofill?.run {
                                if (focusState.isFocused) requestAutofillForNode(autofillNode)
                                else cancelAutofillForNode(autofillNode)
                            }
                        })

                Row(horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                    // Each edit clears loginError, so the "Wrong password" text disappears as soon
                    // as the user types.
                    OutlinedTextField(
                            value = masterPassword.value,
                            onValueChange = {
                                masterPassword.value = it
                                loginError.value = false
                            },
                            enabled = true,
                            singleLine = true,
                            label = { Text(text = "Password") },
                            isError = loginError.value,
                            visualTransformation = if (isPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            trailingIcon = {
                                Text(text = (if (isPasswordVisible.value) "".asShowEye()
                                else "".asHideEye()),
                                        modifier = Modifier.clickable {
                                            // Flips visibility. This switches both the
                                            // transformation and the label: for example, true
                                            // gives plain text and "".asShowEye(), which is
                                            // "Hide".
                                            isPasswordVisible.value = !isPasswordVisible.value
                                        })
                            },
                            shape = AbsoluteRoundedCornerShape(CornerSize(15.dp)),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = tertiaryColor!!,
                                    focusedBorderColor = tertiaryColor))
                }

                // Shown only while loginError is true. That flag is handed to attemptLogin and
                // reset by the next edit.
                if (loginError.value) {
                    Text(text = "Wrong password",
                            modifier = Modifier.padding(start = 16.dp),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.headlineSmall)
                }


                Spacer(modifier = Modifier.padding(top = 8.dp, bottom =  8.dp))

                // Row which contains the button to navigate to the signup page
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // A route failure is caught and logged, so the tap leaves the user on this
                    // screen instead of crashing.
                    Button(onClick = {
                        try {
                            val intent = Intent(this@LoginActivity, NewProfileActivity::class.java)
                            startActivity(intent)
                        } catch (e: IllegalArgumentException) {
                            Log.e(tag, "Unable to navigate due to invalid route given.", e)
                        }
                    },
                            enabled = true,
                            shape = ButtonDefaults.filledTonalShape,
                            colors = ButtonDefaults.buttonColors(containerColor = secondaryColor!!),
                            elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp)) {
                        Text(text = "Sign-up",
                            fontSize = MaterialTheme.typography.labelLarge.fontSize,
                            fontFamily = MaterialTheme.typography.labelLarge.fontFamily,
                            fontWeight = MaterialTheme.typography.labelLarge.fontWeight)
                    }
                    Spacer(modifier = Modifier.padding(start = 5.dp, end = 5.dp))
                    // The button which initiates the login process
                    Button(
                            onClick = {
                                coroutineScope.launch {
                                    // Passes the MutableState objects, not their current values,
                                    // so attemptLogin works with the same state the spinner, field
                                    // and error text display.
                                    attemptLogin(
                                        databaseFile = databaseFile,
                                        haptic = haptic,
                                        loginAttempt = showCircularProgressIndicator,
                                        masterPassword = masterPassword,
                                        userName = userNameAutoFill,
                                        context = context,
                                        textFieldInputIsError = loginError,
                                    )
                                }
                            },
                            enabled = true,
                            shape = ButtonDefaults.filledTonalShape,
                            colors = ButtonDefaults.buttonColors(containerColor = secondaryColor),
                            elevation = ButtonDefaults.buttonElevation(pressedElevation = 5.dp)
                    ) {
                        Text(text = "Login",
                            fontSize = MaterialTheme.typography.labelLarge.fontSize,
                            fontFamily = MaterialTheme.typography.labelLarge.fontFamily,
                            fontWeight = MaterialTheme.typography.labelLarge.fontWeight)
                    }
                }

                Spacer(modifier = Modifier.padding(top = 8.dp, bottom = 8.dp))

                // Runs during composition while the flag is true, so every recomposition builds a
                // new prompt and reassigns the field. The returned prompt is not used here.
                if (startBiometricPrompt.value) { runBiometricPrompt(databaseFile, impasseViewModel) }

                // Example: entries with first values "testuser" and "other" give size 2, and
                // "other" is not "testuser", so the link is shown. A single user never shows it,
                // even if that user is not "testuser". Once true, the flag is never reset here.
                if (allUsers.size > 1) {
                    allUsers.forEach { listOfValues -> if (listOfValues[0] != "testuser") { biometricLogin.value = true } }
                }

                // On tap: availability is checked first (this may open enrollment settings), then
                // the prompt flag is set, then authenticate is called on whatever prompt the field
                // currently holds.
                if (biometricLogin.value) {
                    ClickableText(text = AnnotatedString("Use device authentication",
                            spanStyle = SpanStyle(color = Color.Blue,
                                    textDecoration = TextDecoration.Underline
                            )),
                            onClick = {
                                verifyBiometricLogin()
                                startBiometricPrompt.value = true
                                biometricPrompt.authenticate(promptInfo)
                            })
                }
            }
        }
    }

    /**
     * Theme precedence: a value saved in the THEME_SELECTION preferences overwrites the shared
     * ImpasseViewModel.savedTheme. If no preference is stored and savedTheme is still null, the
     * theme falls back to uiState.selectedTheme.
     */
    @Composable
    private fun LoginScreenTopBarAndFields(databaseFile: File, impasseViewModel: ImpasseViewModel) {

        val themesPackageHandler = ThemesPackageHandler(databaseFile = databaseFile)
        val uiState by impasseViewModel.uiState.collectAsState()

        // Read again on each recomposition, so a theme saved elsewhere takes effect the next time
        // this recomposes.
        val themePreference = applicationContext.getSharedPreferences("com.brasazo.impasse.THEME_SELECTION", Context.MODE_PRIVATE)
                .getString("selectedTheme", null)

        if (themePreference != null) ImpasseViewModel.savedTheme = themePreference

        val savedTheme = ImpasseViewModel.savedTheme ?: uiState.selectedTheme

        Scaffold(topBar = { AppBar(context = this, themesPackageHandler = themesPackageHandler, databaseHelper = databaseHelper, databaseFile = databaseFile, selectedTheme = savedTheme, className = localClassName, applicationContext = applicationContext).DisplayTopAppBar() },
                content = { innerPadding ->
                    Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
                        // Scaffold's innerPadding keeps the fields below the top app bar.
                        LoginFields(databaseFile, impasseViewModel = impasseViewModel)
                    }
                }
        )
    }

    /**
     * Checks the same authenticator set that promptInfo allows. Only BIOMETRIC_ERROR_NONE_ENROLLED
     * leads to an action; every other status is just logged. Nothing is returned, so the caller
     * goes on to authenticate whatever the result.
     */
    private fun verifyBiometricLogin() {
        val biometricManager = BiometricManager.from(applicationContext)

        when (biometricManager.canAuthenticate(BIOMETRIC_WEAK or BIOMETRIC_STRONG or DEVICE_CREDENTIAL)) {
            BiometricManager.BIOMETRIC_SUCCESS -> Log.i(tag, "App can authenticate using biometrics.")
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> Log.e(tag, "Biometric features are currently unavailable.")
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> Log.e(tag, "No biometric features available on this device.")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                // On Android 12 (S) and above, the user is sent to system enrollment settings.
                // Below that level only a log entry is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                        putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BIOMETRIC_WEAK or BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
                    }
                    startActivityForResult(enrollIntent, BIOMETRIC_ENROLL_REQUEST_CODE)
                } else {
                    Log.i(tag, "Device API level is lower than required level to initiate biometric enrollment prompt")
                }
            }
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> Log.e(tag, "No biometric features available security update required.")
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> Log.e(tag, "No biometric features available on this device and unsupported.")
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> Log.e(tag, "No biometric features available status is unknown.")
        }
    }

    /**
     * Builds a prompt bound to this activity. Its callback gets the user list as it stood at this
     * composition, along with the file, context and haptics.
     */
    @Composable
    fun runBiometricPrompt(databaseFile: File, impasseViewModel: ImpasseViewModel): BiometricPrompt {
        val context = LocalContext.current
        val haptic = LocalHapticFeedback.current

        val uiState = impasseViewModel.uiState.collectAsState()
        val allUsers = uiState.value.allUsers

        // The main executor keeps authentication callbacks on the UI thread.
        executor = ContextCompat.getMainExecutor(context)
        biometricPrompt = BiometricPrompt(this@LoginActivity, executor, BiometricCallback(context = context, loginActivity = this@LoginActivity, allUsers = allUsers, databaseFile = databaseFile, haptic = haptic))

        return biometricPrompt
    }

    /**
     * Built once, when the activity is constructed. Because DEVICE_CREDENTIAL is allowed, the
     * builder must not be given negative button text, and the system supplies the PIN or pattern
     * fallback instead.
     */
    private val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("Biometric login for Impasse")
        .setSubtitle("Log in using your biometric credential")
        .setAllowedAuthenticators(BIOMETRIC_WEAK or BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
        .build()

}

// Labels of the password field's eye toggle: each names what a tap does.
private fun String.asShowEye(): String = this + "Hide"
/**
 * Both helpers are called on an empty string, so the label is just the word. For example,
 * "".asHideEye() gives "Show", displayed while the password is masked.
 */
private fun String.asHideEye(): String = this + "Show"
