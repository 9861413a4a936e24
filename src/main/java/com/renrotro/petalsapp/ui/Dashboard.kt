/*
 * Builds the main signed-in screen as one composable: a heading, a row of workspace toggles, a QR
 * scanner area, a strip of recent and pinned keys, the full key list and a footer. The screen mode
 * comes from the module-level keySet: with fewer than two entries it shows first-time welcome
 * text, otherwise it takes the entry at index 1 as the starting selection. That selection lives in
 * keyNumPrev and workspacePrev, which are passed as MutableState to ShowQR and to each KeyTile,
 * along with scanResult. Sections that must redraw when shared values change sit inside key(...)
 * blocks keyed on those values, and refreshTriggered exists only to give one such block a new key
 * after a pin toggle.
 */
package com.renrotro.petalsapp.ui

import android.app.Activity
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renrotro.petalsapp.R
import kotlin.concurrent.thread

@Composable
fun Dashboard(modifier: Modifier = Modifier, navController: NavController) {
    // Both start empty and are passed on as MutableState; the Spaces list and the status row below
    // are keyed on their values, so any write to them rebuilds those sections.
    val scanResult =  remember { mutableStateOf("") }
    val scanError =  remember { mutableStateOf("") }
    // Holds no meaningful data: only a change of its value matters, because the Recent Spaces
    // block is keyed on it.
    val refreshTriggered = remember { mutableStateOf("") }

    val context = LocalContext.current
    // A safe cast, so when the context is not an Activity the window flag step below is skipped
    // rather than throwing.
    val activity = context as? Activity
    // Block screenshots of this screen
    activity?.window?.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
    )

    val keyNumType: String
    val keySpaceType: String
    val welcome:Boolean

    // With one entry the welcome mode uses index 0; with three entries, for example, index 1
    // supplies the key number and workspace and welcome is false.
    if (keySet.size < 2) {
        keyNumType = keySet.elementAt(0).keyNum
        keySpaceType = keySet.elementAt(0).keySpace
        welcome = true
    } else {
        // Handle if keySet has at least two elements
        keyNumType = keySet.elementAt(1).keyNum
        keySpaceType = keySet.elementAt(1).keySpace
        welcome = false
    }

    // remember keeps these initial values across recompositions, so a later change to keySet does
    // not reset the selection; only writes to these states (from ShowQR or a KeyTile) move it.
    val keyNumPrev = remember { mutableStateOf(keyNumType) }
    val workspacePrev = remember { mutableStateOf(keySpaceType) }

    // Animatable starts at 0.5 and, through the effect below, eases in to 1 over 500 ms.
    val scaleFactor = remember { Animatable(0.5f) }
    // A constant key of true means the animation starts once when the screen enters composition
    // and is not restarted by recompositions.
    LaunchedEffect(true) {
        scaleFactor.animateTo(
            targetValue = 1f, // Target scale value
            animationSpec = tween(
                durationMillis = 500, // Animation duration in milliseconds
                easing = EaseIn
            )
        )
    }

    // On every composition where the selection is not the "+" entry, the selected key number and
    // workspace are copied into the shared key_ object, whose keyWebSpace is later read by the pin
    // handler.
    if(keyNumPrev.value != "+"){
        key_.keyNum = keyNumPrev.value
        key_.keySpace = workspacePrev.value
    }
    // Outer scroll state for the whole screen, separate from the horizontal scroll states of the
    // key strips.
    val scrollState = rememberScrollState()

    // Modifier order matters here: background and the 25% alpha backdrop stretched with FillBounds
    // are drawn first, then the padding and a 16 dp upward offset, and verticalScroll comes last,
    // so the padding stays outside the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .paint(
                painter = painterResource(R.drawable.bgapp),
                alpha = 0.25f,
                contentScale = ContentScale.FillBounds
            )
            .padding(start = 16.dp, top = 36.dp, end = 16.dp, bottom = 16.dp)
            .offset(0.dp, (-16).dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start,
    ){

        // Top section: heading text, the toggle row, the scanner and the selected key label.
        Column (
            modifier = Modifier
                .wrapContentSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Welcome mode greets the user with profilnm and explains the first scan; the other
            // mode shows a scan heading that depends on the selection.
            if (welcome) {
                    StyledSectionTextBig("Hello! " + profilnm.value + ",")
                    StyledSectionTextBig("Let's get started!")
                    SpacingH(8)
                    StyledCaptionTextSmall("Welcome to a passwordless login experience.")
                    SpacingH(4)
                    StyledCaptionTextSmall("On #sampleboard you login with a login key instead of a username/password combination.")
                    SpacingH(8)
                    StyledSectionTextBig("Scan to complete setup")
                    SpacingH(8)
                    StyledCaptionTextSmall("Camera permission is required to scan a QR code")
                    SpacingH(8)



            }else{
                // The literal "Scan to add a new key" as workspace marks the add-key entry, and
                // the heading switches between adding a key and logging in on that value.
                key(workspacePrev.value) {
                    if (workspacePrev.value == "Scan to add a new key") {
                        StyledSectionTextBig("Scan to add a login key")
                    } else {
                        StyledSectionTextBig("Scan to login")
                    }
                }

                // Each composition with a real selection checks runonce: if it reads "true",
                // runOnceTask is started on a new background thread with a Url built from the last
                // conn entry, then runonce is set to "false" so later recompositions do not start
                // it again.
                key(keyNumPrev.value) {
                    if (keyNumPrev.value != "+") {
                        if(runonce.value == "true") {
                            thread { runOnceTask(Url(conn.last().url)) }
                        }
                        // Set to "false" whether or not the task was started in this pass.
                        runonce.value ="false"
                    }
                }
            }

            Row (
                modifier = Modifier
                    .wrapContentSize()
                    .padding(start = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
            // Caption row matching the heading: setup instructions in welcome mode, otherwise a
            // hint that shows the key icon and key number unless the add-key entry is selected.
            if (welcome) {

                StyledCaptionTextSmall("Scan the QR at www.sampleboard.example to add your first login key here. You can add more keys later.")


            }else{
                key(workspacePrev.value) {
                    if (workspacePrev.value == "Scan to add a new key") {

                            StyledCaptionTextSmall("Avoid screen glare/reflection.")
                        } else {
                            // The caption is split around the key icon, so the text, icon and "
                            // <keyNum>. Avoid..." read as one line inside the Row.
                            StyledCaptionTextSmall("with login key ")
                            Icon(
                                painter = painterResource(R.drawable.keyfilled),
                                contentDescription = "",
                                modifier = Modifier
                                    .scale(1.5f)
                                    .padding(top = 2.dp)
                            )
                            StyledCaptionTextSmall(" "+keyNumPrev.value+". Avoid screen glare/reflection.")



                    }
                }


            }
            }/*Row end*/
            Row (
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){

                // The toggle row appears only when a real key is selected; both "+" and an empty
                // or blank key number, after trimming, hide it.
                if (keyNumPrev.value.trim() != "+" && keyNumPrev.value.trim() != "") {
                    SpacingH(24)
                    SpacingW(2)
                    StyledBodyCopy("Configure Workspace")
                    SpacingW(16)

                    // The key block is keyed on the value read during this composition. When
                    // autosaved changes, the block is rebuilt and the other icon, with its own
                    // click handler, is swapped in.
                    key(autosaved.value) {
                        if(autosaved.value == "true") {
                            Icon(
                                painter = painterResource(R.drawable.saveon),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            AutosavedOff()
                                        }
                                    )
                                    .scale(2.0f),
                                tint = Color(103, 80, 164)
                            )
                        } else {
                            Icon(
                                painter = painterResource(R.drawable.saveoff),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            AutosavedOn()
                                        }
                                    )
                                    .scale(2.0f),
                                tint = Color(160, 160, 160)
                            )
                        }
                    }

                    SpacingW(16)
                    // Opens workspace configuration by passing the route name "spaceConfig" with
                    // navController.
                    StyledIcon(R.drawable.settingsfilled, "spaceConfig", navController)
                    SpacingW(16)
                    SpacingH(2)
                    // Same swap pattern as the autosave icon: filled lock in purple when secured
                    // is "true", empty lock in grey otherwise, each calling the opposite setter on
                    // click.
                    key(secured.value) {
                        if(secured.value == "true") {
                            Icon(
                                painter = painterResource(R.drawable.lockfilled),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            SecuredOff()
                                        }
                                    )
                                    .scale(1.5f),
                                tint = Color(103, 80, 164)
                            )
                        } else {
                            Icon(
                                painter = painterResource(R.drawable.lockempty),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            SecuredOn()
                                        }
                                    )
                                    .scale(1.5f),
                                tint = Color(160, 160, 160)
                            )
                        }
                    }

                    SpacingW(16)
                    SpacingH(2)
                    // Both states use the same tv drawable, so only the tint (purple for on, grey
                    // for off) and the click handler tell them apart.
                    key(tvads.value) {
                        if(tvads.value == "true") {
                            Icon(
                                painter = painterResource(R.drawable.tv),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            TvAdsOff()
                                        }
                                    )
                                    .scale(1.2f),
                                tint = Color(103, 80, 164)
                            )
                        } else {
                            Icon(
                                painter = painterResource(R.drawable.tv),
                                contentDescription = "",
                                modifier = modifier
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            TvAdsOn()
                                        }
                                    )
                                    .scale(1.2f),
                                tint = Color(160, 160, 160)
                            )
                        }
                    }

                    SpacingW(16)
                    SpacingH(2)
                    // Pin toggle for the selected key: it builds a Key from the current selection
                    // plus key_.keyWebSpace and passes it to togglePinKey.
                    Icon(
                        painter = painterResource(R.drawable.pinanglefilled),
                        contentDescription = "",
                        modifier = modifier
                            .clickable(
                                enabled = true,
                                onClick = {
                                    val hKey = Key(true, keyNumPrev.value, workspacePrev.value, key_.keyWebSpace)
                                    togglePinKey(hKey)
                                    refreshTriggered.value = Math.random().toString()
                                }
                            )
                            .scale(1.5f),
                        tint = Color(103, 80, 164)
                    )
                }
            }/*Row end*/
            SpacingH(8)
            Column (
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // Haptic feedback is read from the composition local here, where composable reads
                // are allowed, and handed to ShowQR as a plain value.
                val haptic = LocalHapticFeedback.current

                SpacingH(8)
                // A 200 dp square clipped to rounded 16 dp corners; Box draws children in order,
                // so the scanner view is at the bottom with the frame and logo images stacked on
                // top of it.
                Box(
                    modifier = modifier
                        .size(200.dp)
                        .clipToBounds()
                        .clip(RoundedCornerShape(16.dp)),
                    contentAlignment = Alignment.TopStart
                ) {

                    // ShowQR receives the selection states and the scanResult and scanError
                    // holders as MutableState, so whatever it writes there drives the keyed
                    // sections of this screen.
                    ShowQR(Modifier, keyNumPrev, workspacePrev, scanResult, scanError, haptic)

                    // The 170 dp frame image and the 55 dp logo at 0.8 alpha are both centred over
                    // the scanner view.
                    Image(
                        painter = painterResource(R.drawable.qr_code_scan),
                        contentDescription = null,
                        modifier = Modifier
                            .size(170.dp)
                            .align(Alignment.Center)
                    )
                    Image(
                        painter = painterResource(R.drawable.petals_logo_tall),
                        contentDescription = null,
                        modifier = Modifier
                            .size(55.dp)
                            .align(Alignment.Center)
                            .alpha(0.8f)
                    )
                }
                SpacingH(8)
                Row (
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ){

                    Row (
                        modifier = Modifier
                            .wrapContentSize()
                            .padding(start = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column (
                            modifier = Modifier
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                                // Label for the selection: for key "7" and workspace "Team Alpha"
                                // only the first word is kept, giving "7  @ Team"; for the add-key
                                // entry the workspace text is shown in full after the key number.
                                StyledBodyCopy(
                                    keyNumPrev.value + ' ' +
                                            if (workspacePrev.value == "Scan to add a new key") workspacePrev.value else " @ " + workspacePrev.value.split(
                                        " "
                                    )[0]
                                )
                            SpacingH(8)
                            // Rebuilt when scannedDomain changes, showing the domain from the
                            // latest scan under the label.
                            key(scannedDomain.value) {

                                StyledBodyCopy(scannedDomain.value)

                            }
                        }
                    }
                }

            }
        }
        // Recent Spaces is shown only after setup, when keySet has at least two entries.
        if(!welcome) {
            /*Column 2*/
            Column (
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val recentSpacesScrollState = rememberScrollState()
                // All of Recent Spaces is rebuilt whenever refreshTriggered changes. Scroll
                // position survives because recentSpacesScrollState is remembered outside the key.
                key(refreshTriggered.value) {
                    SpacingH(16)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        StyledSectionTextBig("Recent Spaces")
                    }

                    SpacingH(4)
                    Row(
                        modifier = Modifier
                            .padding(4.dp)
                            .horizontalScroll(recentSpacesScrollState),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                        // Tracks whether any tile was drawn in this pass, so the fallback tile
                        // below can be shown when none were.
                        var emptyKeySet = true
                        // Up to three recent keys that are not pinned, then all pinned keys
                        for (index in 1 until 4) {
                            // elementAtOrNull guards the short set: with two keys only index 1
                            // passes, and indices 2 and 3 yield null and are skipped.
                            if (keySet.elementAtOrNull(index) != null && !pinnedKeySet.contains(
                                    keySet.elementAt(index)
                                )
                            ) {
                                KeyTile(
                                    Modifier,
                                    keySet.elementAt(index),
                                    keyNumPrev,
                                    workspacePrev,
                                    scanResult
                                )
                                emptyKeySet = false
                            }
                        }
                        // Every pinned key is shown here with no limit, after the unpinned recent
                        // ones.
                        for (key in pinnedKeySet) {
                            KeyTile(Modifier, key, keyNumPrev, workspacePrev, scanResult)
                            emptyKeySet = false
                        }

                        // If no recent or pinned tile was drawn, the entry at index 0 is shown, so
                        // the strip is never left empty.
                        if (emptyKeySet) {
                            KeyTile(
                                Modifier,
                                keySet.elementAt(0),
                                keyNumPrev,
                                workspacePrev,
                                scanResult
                            )
                        }
                    }
                }
                SpacingH(16)
            }/*Column 2 end*/
        }/*if(!welcome) ends here*/
        /*Column 3*/
        Column (
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Welcome mode shows only a status line; the other mode shows the full key list and a
            // status line that also depends on appId.
            if (welcome) {
                Row(
                    modifier = Modifier
                        .padding(4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ){
                    Image(
                        painter = painterResource(R.drawable.n9m),
                        contentDescription = "",
                        modifier = Modifier
                            .height(16.dp)
                    )
                    SpacingW(4)
                    // Keyed on the appStatus text itself, so a new status rebuilds the line; an
                    // empty status shows the ready message.
                    key(appStatus) {
                        if (appStatus.length == 0) {
                            StyledCaptionTextSmall("\u2611\ufe0f Ready to connect")
                        } else {
                            StyledCaptionTextSmall(appStatus)
                        }
                    }
                }
            } else {
                // The whole Spaces header and list are rebuilt whenever scanResult changes, so a
                // new scan refreshes the count and the tiles.
                key (scanResult.value) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        StyledSectionTextBig(profilnm.value + "'s Spaces")
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            StyledCaptionTextSmall("Buy More")
                            SpacingW(4)
                            // The count leaves out one entry of keySet: with four entries it shows
                            // "| 3 / 100 ".
                            StyledCaptionTextSmall("| " + (keySet.size - 1).toString() + " / 100 ")
                        }
                    }
                    SpacingH(4)
                    // This scroll state is remembered inside the scanResult key block, so the
                    // list's horizontal position resets each time a new scan result rebuilds it,
                    // unlike the Recent Spaces strip.
                    val scrollState = rememberScrollState()
                    Row(
                        modifier = Modifier
                            .padding(4.dp)
                            .horizontalScroll(scrollState),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                    // Every entry of keySet gets a tile here, including index 0, in the set's
                    // iteration order.
                    for (key in keySet) {
                        KeyTile(Modifier, key, keyNumPrev, workspacePrev, scanResult)
                    }
                    }
                }
                SpacingH(16)
                /*Row inside Column*/
                key(scanError.value) {
                    Row(
                        modifier = Modifier
                            .padding(4.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Image(
                            painter = painterResource(R.drawable.l4),
                            contentDescription = "",
                            modifier = Modifier
                                .height(16.dp)
                        )
                        SpacingW(4)
                        // With no appId the row prompts to scan or recover; once appId is set it
                        // shows appStatus, or the ready message when the status is empty.
                        if (appId.length == 0) {
                            StyledCaptionTextSmall("\ud83d\udcf2 Scan a QR code to add a new key or Recover an account from Settings")
                        } else {
                            key(appStatus) {
                                if (appStatus.length == 0) {
                                    StyledCaptionTextSmall("\u2611\ufe0f Ready to connect")
                                } else {
                                    StyledCaptionTextSmall(appStatus)
                                }
                            }
                        }

                    }
                }
                SpacingH(4)
            }
            Row (
                modifier = Modifier
                    .padding(4.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){
                StyledCaptionTextSmall("About: " + URL_APP_VERSION_ID)
                StyledLink("Sign Out","welcome", navController )
            }
            SpacingH(4)
            Row (
                modifier = Modifier
                    .padding(4.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){
                StyledCaptionTextSmall("\u00a9 2025, Example Studio / Jane Doe" )
                StyledLink("Recovery","recovery", navController )
            }
        }/*Column 3 end*/
    }


}
