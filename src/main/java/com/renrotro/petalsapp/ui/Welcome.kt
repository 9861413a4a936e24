/*
 * Renders the welcome screen as a scrolling column over a faded background, with a centered panel
 * that grows in on entry and shows titles, logos and a coupon step. The coupon text lives in the
 * shared ccode state. While the field is shown, a register button is available and the navigation
 * button is disabled. A non-empty code containing "play99" is passed to regCouponCode and the
 * field is hidden, which enables navigation to "userProfile" or "dashboard" depending on whether
 * profilnm is blank.
 */
package com.renrotro.petalsapp.ui

import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
fun Welcome(modifier: Modifier = Modifier, navController: NavController) {
    // The panel starts at scale 0, so nothing shows until the entry animation runs, while the logo
    // starts at half size.
    val scalepanel = remember { Animatable(0f) }
    val scalelogo = remember { Animatable(0.5f) }
    val context = LocalContext.current
    // This runs only on first composition, so later changes to ccode do not bring the field back;
    // only the button handlers below change it.
    val showCcField = remember {
        mutableStateOf(if (ccode.value.isEmpty()) true else false)
    }
    // The constant key makes this run once when the screen enters composition. Because animateTo
    // suspends, the logo waits 350 ms for the panel to reach full size, then grows from 0.5 to 1
    // over 50 ms.
    LaunchedEffect(true) {
        scalepanel.animateTo(
            1f,
            animationSpec = tween(350, easing = LinearEasing)
        )
        scalelogo.animateTo(
            1f,
            animationSpec = tween(50, easing = EaseIn)
        )
    }
    // The remembered scroll state keeps the scroll position across recompositions.
    val state = rememberScrollState()

    // The background drawable is stretched to the column bounds at 30% alpha over white. The
    // scroll modifier comes last, so the background stays put while the content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .paint(
                painterResource(id = R.drawable.bgapp),
                contentScale = ContentScale.FillBounds,
                alpha = 0.3f
            )
            .verticalScroll(state),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The animated scale applies to this whole panel and everything inside it.
        Column(
            modifier = Modifier
                .wrapContentSize(Alignment.Center)
                .scale(scalepanel.value)
                .padding(16.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                StyledTitleTextBig("ProfileSpaces")
                SpacingH(4)
                StyledTitleTextSmall("companion app for #draftbook9")
                SpacingH(44)
                Image(
                    contentDescription = "",
                    painter = painterResource(id = R.drawable.petals_logo_tall),
                    modifier = Modifier
                        .height(144.dp)
                        .scale(scalelogo.value),
                )
                Image(
                    contentDescription = "",
                    painter = painterResource(id = R.drawable.draftbook_m),
                    modifier = Modifier
                        .height(16.dp),
                )
                SpacingH(8)
                StyledTitleTextSmall("by Nimbus Labs")
                SpacingH(48)
                if (showCcField.value == true) {
                    // Prefill the demo coupon code when nothing is stored yet
                    if (ccode.value.isEmpty())
                        // The prefilled text contains "play99", so pressing register without
                        // editing passes the check in the button handler.
                        ccode.value = "play99 - draftbook9 demo coupon code"
                    // Each keystroke is written straight into the shared ccode state, which is
                    // what the register handler reads.
                    TextField(
                        value = ccode.value,
                        onValueChange = { ccode.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = TextStyle(fontSize = 16.sp),
                        singleLine = true,
                        maxLines = 20,
                        minLines = 1,
                    )
                }
                SpacingH(16)

                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The register button exists only while the field is shown, so it disappears
                    // together with the field.
                    if (showCcField.value == true) {
                        Button(
                            onClick = {
                                try {
                                    // An empty code does nothing here: no toast is shown and the
                                    // field stays visible.
                                    if (ccode.value.isNotEmpty()) {
                                        // This is a case-insensitive substring test. For example,
                                        // "PLAY99-x" is accepted, while "demo" leads to the toast.
                                        if (ccode.value.contains(
                                                "play99",
                                                ignoreCase = true
                                            )
                                        ) {
                                            regCouponCode(ccode.value)
                                            // Hiding the field removes the field and this button
                                            // on the next recomposition and enables the navigation
                                            // button.
                                            showCcField.value = false
                                        } else {
                                            Toast.makeText(
                                                context, "Invalid Coupon Code",
                                                Toast.LENGTH_SHORT
                                            )
                                                .show()
                                        }
                                    }
                                } catch (e: Exception) {
                                    // If anything in the handler throws, the code is cleared and
                                    // the field stays shown. Because ccode is then empty, the next
                                    // composition prefills the demo text again.
                                    ccode.value = ""
                                    showCcField.value = true

                                }
                            },
                            content = { Text(text = "Register Coupon Code") },
                        )
                        SpacingW(16)
                    }
                    // This button is enabled only after a code was accepted. A profile name that
                    // is empty or only whitespace sends the user to "userProfile"; any other name
                    // goes to "dashboard".
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (profilnm.value.trim().isEmpty())
                                navController.navigate("userProfile")
                            else
                                navController.navigate("dashboard")
                        },
                        content = { Text(text = getDashButtonText()) },
                        enabled = !showCcField.value
                    )
                }
                SpacingH(8)
                StyledCaptionTextSmall("By tapping Next you agree to the standard app terms and usage policy")
            }
        }
    }
}
