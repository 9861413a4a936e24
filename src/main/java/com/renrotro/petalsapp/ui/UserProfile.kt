/*
 * Shows a one-time name entry screen: a white background with a faint drawable, and a centred
 * panel that scales in when the screen first composes. The user's name is typed into `profilnm`,
 * which the field can edit only while `acceptname` is true. Pressing Next goes to "dashboard" if
 * the trimmed name is not empty, calling `regProfilName` first when `acceptname` allows it. A
 * blank name keeps the user here and shows a Toast instead.
 */
package com.renrotro.petalsapp.ui

import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renrotro.petalsapp.R

@Composable
fun UserProfile(modifier: Modifier = Modifier, navController: NavController) {
    //////////////////// Transition declarations ///////////////

    val scalepanel = remember { Animatable(0f) }
    val scalelogo = remember { Animatable(0.5f) }

    val ctx = LocalContext.current
    // Read only once, on first composition, because `remember` has no key, so a later change to
    // `ccode.value` does not re-enable or disable the Next button.
    val bcodeempty = remember { mutableStateOf(ccode.value.isEmpty()) }

    //////////////////// Scaling transition code ///////////////

    LaunchedEffect(true) {
        // The constant `true` key means the effect runs once each time this screen enters
        // composition; the panel grows from scale 0 to 1 over 350 ms at a linear rate.
        scalepanel.animateTo(
            targetValue = 1.0f,
            animationSpec = tween(
                durationMillis = 350,
                delayMillis = 0,
                easing = LinearEasing
            )
        )

        // `animateTo` suspends until the panel animation finishes, so this 50 ms ease-in from 0.5
        // to 1 starts only after the panel reaches full size.
        scalelogo.animateTo(
            targetValue = 1.0f,
            animationSpec = tween(
                durationMillis = 50,
                delayMillis = 0,
                easing = EaseIn
            )
        )
    }

    //////////////////// Scrolling behaviour code ///////////////

    val scrollState = rememberScrollState()

    // Fills the screen and draws the drawable stretched over the white background at 30% opacity.
    // The vertical scroll keeps the panel reachable when it is taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .paint(
                painterResource(id = R.drawable.bgapp),
                contentScale = ContentScale.FillBounds,
                alpha = 0.3f
            )
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        /////////////////// Main registration panel ///////////////////////
        Column(
            modifier = Modifier
                .wrapContentSize(Alignment.Center)
                .scale(scalepanel.value)
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Title && description

                StyledTitleTextBig(uicopy = "hello!")
                SpacingH(4)
                StyledTitleTextSmall(uicopy = "What's your name?")
                SpacingH(44)

                // Text input field

                TextField(
                    value = profilnm.value,
                    onValueChange = { profilnm.value = it },
                    enabled = acceptname,
                    textStyle = TextStyle(fontSize = 16.sp),
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    maxLines = 1,
                    minLines = 1
                )

                // Secondary textfield description

                SpacingH(8)
                StyledCaptionTextSmall(uicopy = "That's it. We don't ask for more. Also, you won't be able to set your name again!")

                SpacingH(48)

                // Complete setup button

                /////////////////////////// Navigation logic ////////////////////////////////////////

                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        if (profilnm.value.trim().isNotEmpty()) {
                            // When names are not accepted, the field is disabled and nothing is
                            // registered, but the check above still needs a non-blank `profilnm`
                            // value before navigation proceeds.
                            if (acceptname) {
                                // Passes the untrimmed text, so "  Ana " is registered with its
                                // spaces; trimming is used only for the emptiness check.
                                regProfilName(profilnm.value)
                            }
                            // A plain `navigate` with no pop options, so "dashboard" is pushed on
                            // top of this screen in the back stack.
                            navController.navigate("dashboard")
                        } else {
                            // Reached for an empty or whitespace-only entry such as "   ", because
                            // `trim()` reduces it to an empty string.
                            Toast.makeText(ctx, "Please enter a name to finish setup!", Toast.LENGTH_LONG).show()
                        }
                    },
                    enabled = !bcodeempty.value
                ) {
                    StyledButtonTextSmall("Next")
                }
            }
        }
    }
}
