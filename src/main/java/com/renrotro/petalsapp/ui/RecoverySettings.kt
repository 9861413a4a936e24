/*
 * A screen with a back link to the dashboard and one button, whose tap asks the backend on a new
 * thread for a recovery image and shows it once decoded. The image lives in remembered Compose
 * state, so it survives recomposition but is gone once the screen leaves the composition. A failed
 * request only sets the shared appStatus text and leaves the screen as it was.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renrotro.petalsapp.R
import kotlin.concurrent.thread

/**
 * Shows this account's recovery QR code, which the backend makes for appId.
 */
@Composable
fun RecoverySettings(modifier: Modifier = Modifier, navController: NavController) {
    // Null until a fetch succeeds, and while it is null no image is drawn.
    val recoveryQr = remember { mutableStateOf<ImageBitmap?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(id = R.drawable.bgapp),
                contentScale = ContentScale.FillBounds,
                alpha = 0.25f
            )
            .padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back link to the "dashboard" route, beside the page title.
            StyledBackLink("⬅️", "dashboard", navController)
            StyledPageTitle("Recovery")
        }
        SpacingH(16)
        // Each tap starts its own thread, and whichever thread finishes last sets the image.
        Button(
            onClick = {
                thread {
                    try {
                        // postAction blocks on HTTP, which is why it runs on a worker thread; it
                        // sends "111@recovery" as da and "111@" plus appId as db, and the trimmed
                        // reply goes to base64ToImgBtmp.
                        recoveryQr.value = base64ToImgBtmp(postAction("recovery", "111@recovery", "111@$appId"))
                    } catch (e: Exception) {
                        // Any exception thrown by the request or the decoding lands here, so an
                        // image fetched earlier stays on screen and only the status text changes.
                        appStatus = "\uD83D\uDCE1\uD83D\uDCF2 Network error"
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Show Recovery QR code")
        }
        SpacingH(16)
        // Drawn 240 dp square, and only after a fetch has succeeded.
        recoveryQr.value?.let {
            Image(bitmap = it, contentDescription = "Recovery QR code", modifier = Modifier.size(240.dp))
        }
    }
}
