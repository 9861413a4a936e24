/*
 * Renders a scrolling settings screen for the current space as four cards that fade in one after
 * another. The description card edits the text stored for key_.keyNum. It is seeded from
 * memSpaceDescStringSet, replaced by the matching shared-preferences entry when one exists, saved
 * through updateKeyNote and restored from the in-memory set by Reset. The note card UTF-8 encodes
 * its text, converts it to Base64 and hands it to syncNotes on a background thread, together with
 * the sync button's enabled state. The last two cards show a read-only API location and a
 * wait-time dropdown labelled from the shared avgWaitTimeIndx. Separate remembered flags gate the
 * Update and Sync buttons and the Reset link, and user actions move them between enabled and
 * disabled.
 */
package com.renrotro.petalsapp.ui

import android.app.Activity
import android.util.Base64
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renrotro.petalsapp.R
import kotlin.concurrent.thread

/**
 * Reads and writes state defined elsewhere (key_, memSpaceDescStringSet, shrdPreferences,
 * appStatus, avgWaitTimeIndx), so what it shows depends on those being set before the screen
 * opens; navController is used only by the back link.
 */
@Composable
fun SpaceConfig(modifier: Modifier = Modifier, navController:NavController) {
    // Remembered so the scroll position survives recompositions; the outer Column attaches it with
    // verticalScroll.
    val scrollState = rememberScrollState()

    // The description is taken from the memSpaceDescStringSet entry that starts with
    // "<key_.keyNum>@", in the form "<keyNum>@<text>"; everything after the first "@" is kept, so
    // the text may hold "@" itself. With no match the placeholder text is shown.
    var desc =  remember{ mutableStateOf(memSpaceDescStringSet.filter { it.startsWith(key_.keyNum + "@") }.firstOrNull()?.split("@", limit = 2)?.get(1)?:"Add a description, tag, or a label") }
    // The starting value is real field content, not a hint, so the user edits or deletes it rather
    // than typing into an empty field.
    var notesDesc =  remember{ mutableStateOf("Add a note to sync across in \u0928\u092e\u0938\u094d\u0924\u0947 | \u0b28\u0b2e\u0b38\u0b4d\u0b15\u0b3e\u0b30 | \u0ab9\u0ac7\u0ab2\u0acb | \u09b9\u09cd\u09af\u09be\u09b2\u09cb | \u0bb5\u0ba3\u0b95\u0bcd\u0b95\u0bae\u0bcd | \u0c39\u0c32\u0c4b | \u0a38\u0a24 \u0a38\u0a4d\u0a30\u0a40 | \u0d39\u0d32\u0d47\u0d3e | \u0a05\u0a15\u0a3e\u0a32 | \u09a8\u09ae\u09b8\u09cd\u0995\u09be\u09f0 | \u0928\u092e\u0938\u094d\u0915\u093e\u0930")}
    val context = LocalContext.current
    // Controls whether the Reset link is shown: set true after a successful Update and false once
    // Reset is tapped.
    val showUndoFlag = remember { mutableStateOf(false)}
    // Starts false, so Update stays disabled until the description is edited or reset.
    val updtBtnEnabld = remember { mutableStateOf(false)}
    // Starts false and is only switched on by typing in the note field while appStatus is
    // non-empty; the same state object is passed to syncNotes.
    val syncBtnEnabld = remember { mutableStateOf(false)}
    // Shown in a field with enabled = false, so user input never reaches its onValueChange and the
    // text stays as set here.
    val ldapLoc = remember { mutableStateOf("AWS, India")}
    // Handed to onWaitTimeSelected along with the tapped index; the dropdown label itself is read
    // from avgWaitTimeIndx, not from this value.
    val selectIndx = remember { mutableStateOf(2)  }
    val waitTimeMenuExpanded = remember { mutableStateOf(false) }
    // Ten labels indexed by avgWaitTimeIndx, so that index must stay between 0 and 9 or the label
    // lookup throws IndexOutOfBoundsException.
    val waitTimes = listOf("250","500","1000","1500","2000","2500","3000","3500","4000","4500")
    // Read the stored description straight from shared preferences as well. If shrdPreferences is
    // null, or no entry starts with "<keyNum>@", this is null and the in-memory value from above is
    // used.
    val prefDesc = shrdPreferences?.getStringSet("space_desc", mutableSetOf<String>())?.filter { it.startsWith(key_.keyNum + "@") }?.firstOrNull()
    // The cast gives null when the composition's context is not an Activity, and the window call
    // below is then skipped rather than failing.
    var act: Activity? = context as? Activity
    // Allow screenshots on this screen
    act?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    // The three cards start at different opacities (0.4, 0.3 and 0.1), so the lower cards begin
    // fainter and take longer to appear.
    val descriptionCardAlpha = remember { Animatable(0.4f) }
    val noteCardAlpha = remember { Animatable(0.3f) }
    val lowerCardsAlpha = remember { Animatable(0.1f) }
    // The constant key runs the effect once per entry into composition. Each animateTo suspends
    // until it ends, so the fades run in sequence: 500 ms, then 900 ms, then 1200 ms, about 2.6 s
    // before the lower cards are fully opaque.
    LaunchedEffect(true) {
        descriptionCardAlpha.animateTo(1f, tween(durationMillis = 500, easing = EaseIn))
        noteCardAlpha.animateTo(1f, tween(durationMillis = 900, easing=EaseIn))
        lowerCardsAlpha.animateTo(1f, tween(durationMillis = 1200, easing=EaseIn))
    }
    // A stored preference entry takes priority over the in-memory value. Its text after the first
    // "@" becomes the field's starting value, so "7@notes@home" shows "notes@home", and later
    // edits stay in that remembered state.
    if(prefDesc != null){
        desc =  remember{ mutableStateOf(prefDesc.split("@", limit = 2)[1])}

    }
    // Paints the bgapp drawable stretched to the full size at 25% opacity behind everything. The
    // padding comes before verticalScroll, so it stays fixed around the scrolling area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .paint(
                painterResource(id = R.drawable.bgapp),
                contentScale = ContentScale.FillBounds,
                alpha = 0.25f
            )
            .padding(16.dp).verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween separates the group of cards from the footer logo and version text below
        // it.
        Column(
            modifier = Modifier.fillMaxSize().padding(start = 0.dp, top=16.dp, end=0.dp, bottom=0.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The back link sends the user to the "dashboard" route through navController.
                    StyledBackLink ("⬅️","dashboard", navController )
                    StyledPageTitle("Space Settings")

                }
                SpacingH(16)
                // The background is applied after alpha, so the card fill fades together with its
                // content. The hsl values (hue 0, saturation 1, lightness 0.97) give a very pale
                // pink at 95% opacity, and the other cards reuse the same fill.
                Column(
                    modifier = Modifier.wrapContentSize(Alignment.Center ,false).alpha(descriptionCardAlpha.value)
                        .background(
                            color =Color.hsl(hue=0f,  saturation=1f,  lightness=0.97f,  alpha=0.95f),
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Column(
                        modifier = Modifier.wrapContentSize(Alignment.Center ,false).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        SpacingH(4)

                        // The heading uses the same "<keyNum>@" prefix that identifies this
                        // space's entries in the description sets.
                        StyledSectionTextBig("${key_.keyNum}@${key_.keySpace} ")
                        StyledBodyCopy("Description")
                        SpacingH(4)
                        // Any keystroke enables Update. maxLines 20 caps the field's height, and
                        // longer text scrolls inside it.
                        TextField(
                            value = desc.value,
                            onValueChange = {
                                desc.value=it
                                updtBtnEnabld.value = true
                            },
                            modifier = Modifier
                                .fillMaxWidth(),
                            textStyle = TextStyle(fontSize = 16.sp),
                            singleLine = false,
                            maxLines = 20,
                            minLines = 1

                        )
                        SpacingH(4)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ){
                            // Keyed on the enabled flag, so the Button's composition is restarted
                            // each time Update switches between enabled and disabled.
                            key(updtBtnEnabld.value) {
                                // The order on tap is: save through updateKeyNote, reveal Reset,
                                // disable Update until the next edit, then confirm with a toast.
                                Button(
                                    onClick = {
                                        updateKeyNote(desc.value, key_)
                                        showUndoFlag.value = true
                                        updtBtnEnabld.value = false
                                        Toast.makeText(context,"Successfully updated!",Toast.LENGTH_LONG).show()
                                    },
                                    enabled = updtBtnEnabld.value
                                )   {
                                    StyledBodyCopy("Update")
                                }
                            }
                            // The link exists only after an Update in this visit, because
                            // showUndoFlag starts false.
                            key(showUndoFlag.value) {
                                if (showUndoFlag.value) {
                                    Text(
                                        "Reset changes",
                                        modifier = Modifier
                                            .clickable {
                                                // Reset hides itself and re-enables Update so the
                                                // restored text can be saved again.
                                                showUndoFlag.value = false
                                                updtBtnEnabld.value = true
                                                // Restores from memSpaceDescStringSet only, not from
                                                // shared preferences, and falls back to the same
                                                // placeholder when no "<keyNum>@" entry is found.
                                                desc.value = memSpaceDescStringSet.filter { it.startsWith(key_.keyNum + "@") }.firstOrNull()?.split("@", limit = 2)?.get(1)?:"Add a description, tag, or a label"
                                            },
                                        color = Color.Blue,
                                        fontSize = 12.sp,
                                        fontFamily = figTreeFontFamily,
                                        fontWeight = FontWeight(400),
                                        textDecoration = TextDecoration.Underline
                                    )
                                }
                            }

                        }


                    }
                }

                SpacingH(24)
                // The note card fades with noteCardAlpha, which starts once the description card's
                // 500 ms fade has finished.
                Column(
                    modifier = Modifier.wrapContentSize(Alignment.Center ,false).alpha(noteCardAlpha.value)
                        .background(
                            color = Color.hsl(hue=0f,  saturation=1f,  lightness=0.97f,  alpha=0.95f),
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Column(
                        modifier = Modifier.wrapContentSize(Alignment.Center ,false).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            StyledSectionTextBig("Sync a Note")
                            Image(
                                painter = painterResource(id = R.drawable.currency),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                                    .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp)
                            )

                        }
                        SpacingH(2)
                        StyledCaptionTextSmall("Syncing works only when you are loggedIn", )
                        SpacingH(4)

                        // The check runs on each edit. If appStatus is empty when the user types,
                        // the text still changes but the Sync button stays as it was.
                        TextField(
                            value = notesDesc.value,
                            onValueChange = {
                                notesDesc.value=it
                                if(appStatus.length > 0)
                                    syncBtnEnabld.value = true
                            },
                            modifier = Modifier
                                .fillMaxWidth(),
                            textStyle = TextStyle(fontSize = 16.sp),
                            singleLine = false,
                            minLines = 1

                        )
                        SpacingH(4)

                        // Keyed on the sync flag, so the button is recomposed whenever
                        // syncBtnEnabld flips, including when the flag changes outside this
                        // screen.
                        key(syncBtnEnabld.value) {
                            Button(
                                onClick = {
                                    val base64 =  Base64.encodeToString(notesDesc.value.toByteArray(charset("UTF-8")), Base64.DEFAULT)

                                    thread {
                                        syncNotes(base64,syncBtnEnabld)         }

                                },
                                modifier = Modifier
                                    .fillMaxWidth(),
                                enabled = syncBtnEnabld.value
                            )   {
                                StyledBodyCopy("Sync to cloud")
                            }
                        }
                        SpacingH(4)
                        StyledCaptionTextSmall("Draftbook9 > Sidebar > Notes > Tap on ↓ to refresh your synced note in the app", )

                    }
                }

                SpacingH(24)
                // The API card and the hardware card share lowerCardsAlpha, so both fade in
                // together as the last step of the sequence.
                Column(
                    modifier = Modifier.wrapContentSize(Alignment.Center ,false).alpha(lowerCardsAlpha.value)
                        .background(
                            color = Color.hsl(hue=0f,  saturation=1f,  lightness=0.97f,  alpha=0.95f),
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Column(
                        modifier = Modifier.wrapContentSize(Alignment.Center ,false).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            StyledSectionTextBig("API Localization")
                            Image(
                                painter = painterResource(id = R.drawable.currency),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                                    .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 0.dp)
                            )

                        }
                        SpacingH(4)
                        // Disabled, so the location is displayed but cannot be edited or focused
                        // here.
                        TextField(
                            value = ldapLoc.value,
                            onValueChange = {
                                ldapLoc.value = it
                            },
                            modifier = Modifier
                                .fillMaxWidth(),
                            enabled = false,
                            textStyle = TextStyle(fontSize = 16.sp),
                            singleLine = true,
                            minLines = 1

                        )

                        SpacingH(4)
                        StyledCaptionTextSmall("Draftbook9 uses serverless APIs to provide Login & Text Sync functionalities.", )
                        SpacingH(4)
                        StyledCaptionTextSmall("To change API Server, consult your admin.", )

                    }
                }

                SpacingH(24)
                // Holds the wait-time setting, which the caption below says applies across all
                // spaces, unlike the description above.
                Column(
                    modifier = Modifier.wrapContentSize(Alignment.Center ,false).alpha(lowerCardsAlpha.value)
                        .background(
                            color = Color.hsl(hue=0f,  saturation=1f,  lightness=0.97f,  alpha=0.95f),
                            shape = RoundedCornerShape(16.dp)
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Column(
                        modifier = Modifier.wrapContentSize(Alignment.Center ,false).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        StyledSectionTextBig("Hardware Compatibility")
                        SpacingH(4)
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ) {

                            // The Box anchors the DropdownMenu to the clickable row, so the menu
                            // opens at the label's position.
                            Box(
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Tapping anywhere in the row (label or chevron) opens the menu by
                                // setting waitTimeMenuExpanded to true.
                                Row(
                                    modifier = Modifier.clickable(onClick = { waitTimeMenuExpanded.value = true }),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // Shows the label at the shared avgWaitTimeIndx; for example,
                                    // an index of 2 shows "1000".
                                    StyledDropdownText( waitTimes[avgWaitTimeIndx])
                                    SpacingW(16)
                                    Image(
                                        painter = painterResource(id = R.drawable.chevron_down),
                                        contentDescription = "DropDown Icon"
                                    )
                                }
                                DropdownMenu(
                                    expanded = waitTimeMenuExpanded.value,
                                    onDismissRequest = { waitTimeMenuExpanded.value = false },
                                ) {
                                    // Each entry's list index is passed on along with its label.
                                    // onWaitTimeSelected is expected to close the menu through
                                    // waitTimeMenuExpanded and record the index.
                                    waitTimes.mapIndexed { index, s ->
                                        DropdownMenuItem(
                                            text = { waitTimeItemText(s) },
                                            onClick = { onWaitTimeSelected(waitTimeMenuExpanded, selectIndx, index, s) })
                                    }
                                }
                            }
                        }

                        SpacingH(4)
                        StyledCaptionTextSmall("For older desktop devices, increase the wait time to more than 3 secs to avoid #draftbook9 app crashes when opening large sized PDF files.", )
                        SpacingH(4)
                        StyledCaptionTextSmall("Changes apply across all the defined spaces.", )

                        SpacingH(24)
                    }
                }
            }


            SpacingH(16)

            SpacingW(4)

            // Only the height is fixed at 16 dp, so the footer logo's width follows its drawable's
            // aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.l4),
                contentDescription = "",
                modifier = Modifier
                    .height(16.dp),
            )
            SpacingH(4)
            // Shows URL_APP_VERSION_ID as a small caption at the foot of the scrolled content.
            StyledCaptionTextSmall(URL_APP_VERSION_ID, )
            SpacingH(8)
        }
        SpacingH(4)


    }
}
