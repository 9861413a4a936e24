/*
 * Provides the shared Compose building blocks for the app's screens: styled text, spacers,
 * navigation links, key tiles and a QR scanner panel. The text composables differ only in color,
 * size, weight and font family, and the link and icon composables navigate to a route on click.
 * KeyTile and ShowQR share the keyNum and keySpace states. A tile click either selects an existing
 * key or clears keyNum. ShowQR then reads keyNum to decide whether a scan adds a new key or signs
 * in with the selected one. Both also write shared values such as appStatus.
 */
package com.renrotro.petalsapp.ui

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renrotro.petalsapp.R
import java.net.URLDecoder
import kotlin.concurrent.thread
import kotlinx.coroutines.launch
import qrscanner.QrScanner

/**
 * Dark blue-gray (hue 204, lightness 0.17) figTree text at 16sp; StyledDropdownText below renders
 * identically.
 */
@Composable
fun StyledBodyCopy(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (16).sp,
        fontWeight = FontWeight.W400,
        fontFamily = figTreeFontFamily,

        )
}

/**
 * Near-white text (lightness 0.99), so it is readable only on a darker background.
 */
@Composable
fun StyledButtonTextSmall(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(0f, 1f, 0.99f),
        fontSize = (16).sp,
        fontWeight = FontWeight.Medium,
        fontFamily = figTreeFontFamily,

        )
}

@Composable
fun StyledDropdownText(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (16).sp,
        fontWeight = FontWeight.W400,
        fontFamily = figTreeFontFamily,

        )
}

@Composable
fun StyledTitleTextSmall(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (24).sp,
        fontWeight = FontWeight.Normal,
        fontFamily = glametrixFontFamily,

        )
}

@Composable
fun StyledTitleTextBig(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (36).sp,
        fontWeight = FontWeight.Normal,
        fontFamily = gugiFontFamily,

        )
}

@Composable
fun StyledSectionTextBig(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (36).sp,
        fontWeight = FontWeight.Bold,
        fontFamily = glametrixFontFamily,

        )
}

/**
 * Uses a saturated deep blue (hue 241) instead of the blue-gray of the other styles; KeyTile uses
 * it for key numbers.
 */
@Composable
fun StyledContentText(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(241f, 0.98f, 0.19f),
        fontSize = (24).sp,
        fontWeight = FontWeight.Bold,
        fontFamily = glametrixFontFamily,

        )
}
@Composable
fun StyledPageTitle(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (40).sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = glametrixFontFamily,

        )
}

@Composable
fun StyledCaptionTextSmall(uicopy: String) {
    Text(    text = uicopy,
        color = Color.hsl(204f, 0.45f, 0.17f),
        fontSize = (12).sp,
        fontWeight = FontWeight.W400,
        fontFamily = figTreeFontFamily,

        )
}


/**
 * Each click calls navigate(route), so repeated clicks push the route onto the back stack again.
 */
@Composable
fun StyledLink(uicopy: String,route:String,navController:NavController) {
    Text(    text = uicopy,
        modifier = Modifier
            .clickable {
                navController.navigate(route)
            },
        color = Color.Blue,
        fontSize = (12).sp,
        fontWeight = FontWeight.W400,
        fontFamily = figTreeFontFamily,
        textDecoration = TextDecoration.Underline,

        )
}

/**
 * The 1.5x scale enlarges the drawn icon without changing its layout size, and the empty
 * contentDescription leaves it without a spoken label.
 */
@Composable
fun StyledIcon(drawableId:Int,route:String,navController:NavController) {
    Icon(painter = painterResource(drawableId), contentDescription = "",
        modifier = Modifier.scale(1.5f).clickable{
            navController.navigate(route)
        },

        tint = Color(103, 80, 164),
    )
}
/**
 * Like StyledLink, this navigates forward to the given route rather than popping the back stack.
 */
@Composable
fun StyledBackLink(uicopy: String,route:String,navController:NavController) {
    Text(    text = uicopy,
        modifier = Modifier
            .clickable {
                navController.navigate(route)
            },
        color = Color.Blue,
        fontSize = (24).sp,
        fontWeight = FontWeight.W400,
        fontFamily = figTreeFontFamily,

        )
}

/**
 * The height is in dp, so SpacingH(4) adds a 4dp vertical gap.
 */
@Composable
fun SpacingH(height:Int) {
    Spacer(modifier = Modifier.height(height.dp))
}
@Composable
fun SpacingW(width:Int) {
    Spacer(modifier = Modifier.width(width.dp))
}

/**
 * Renders one key as a rounded card. A click writes the selection into the shared states that
 * ShowQR reads on the next scan.
 */
@Composable
fun KeyTile(modifier: Modifier = Modifier,
            key: Key,
            keyNum: MutableState<String>,
            keySpace: MutableState<String>,
            dirtyFlag: MutableState<String>
) {

    Column(
            modifier = modifier
                .clickable {
                    // The "+" tile prepares scanning for a new key; any other tile selects that key
                    if(key.keyNum == "+") {

                        keyNum.value = ""
                        // keyNum is emptied so the next scan in ShowQR takes the add-new-key path.
                        keySpace.value =  "Scan to add a new key"

                        // appStatus and scannedDomain are reset so the status line shows the ready
                        // state for the new scan.
                        appStatus = "☑️ Ready to connect "
                        scannedDomain.value = ""

                    }
                    else {
                        // The tile's three fields are copied into key_ and runonce is set to
                        // "true" alongside the keyNum and keySpace states.
                        keyNum.value = key.keyNum
                        keySpace.value = key.keySpace
                        key_.keyNum = key.keyNum
                        key_.keySpace = key.keySpace
                        key_.keyWebSpace = key.keyWebSpace
                        runonce.value = "true"

                        scannedDomain.value = ""
                    }

                }
                .wrapContentSize(align = Alignment.Center)
                .background(
                        color = Color.hsl(0f, 1f, 0.97f, 0.85f),
                        shape = RoundedCornerShape(16.dp)
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
            // Pinned keys show a pin caption before the number, others show the key icon; the text
            // below is the same in both branches.
            if(key.isPinned){
                Row(modifier = Modifier
                    .wrapContentSize(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    StyledCaptionTextSmall("📌")
                StyledContentText(key.keyNum)
                }
                SpacingH(2)
                // Only the first space-separated word is shown, so "Work Laptop" displays as
                // "Work", while the exact text "Add New Key" is shown whole.
                StyledBodyCopy(if(key.keySpace == "Add New Key") key.keySpace  else key.keySpace.split(" ")[0])
                SpacingH(4)
                StyledBodyCopy(key.keyWebSpace)

            }
            else {
                Row(modifier = Modifier
                    .wrapContentSize(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(painter = painterResource(R.drawable.keyfilled), contentDescription = "",
                        modifier = Modifier.scale(1.5f),
                        tint = Color(103, 80, 164)
                    )

                    StyledContentText(key.keyNum)
                }
                SpacingH(2)
                StyledBodyCopy(if(key.keySpace == "Add New Key") key.keySpace  else key.keySpace.split(" ")[0])
                SpacingH(4)
                StyledBodyCopy(key.keyWebSpace)
            }
        }

    }
}

/**
 * Decodes with Base64.DEFAULT, then BitmapFactory; if the bytes are not a decodable image the !!
 * throws NullPointerException to the caller.
 */
fun base64ToImgBtmp(base64Str: String): ImageBitmap {
    val bytearray = Base64.decode(base64Str, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytearray, 0, bytearray.size)!!.asImageBitmap()
}
/**
 * Shows a square QR scanner. Each scan result either adds a new key or starts a sign-in with the
 * selected key, depending on keyNum.
 */
@Composable
fun ShowQR(modifier: Modifier = Modifier,
           keyNum: MutableState<String>,
           keySpace: MutableState<String>,
           dirtyFlag: MutableState<String>,
           refresh:MutableState<String>,
           haptic : HapticFeedback
)
{

    // Holds the last scanned URL. openImagePicker is passed to the scanner and set back through
    // closeImagePicker.
    var qrCodeURL by remember { mutableStateOf("") }
    var scanning by remember { mutableStateOf(false) }
    var openImagePicker by remember {
        mutableStateOf(false)
    }

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Rebuilt on every composition of ShowQR, so it holds the values of avgWaitTime, secured,
    // profilnm, autosaved and tvads as of the latest recomposition.
    ldapPrefs = "Poppins,24px,${avgWaitTime},secured${secured.value},unm${profilnm.value},atd${autosaved.value},ads${tvads.value}"
    // clipToBounds comes before scale(2f), so the scanner view is doubled around its center but
    // still cut to the 200dp square.
    Box(
            contentAlignment = Alignment.TopStart,
            modifier = modifier
                .size(200.dp)
                .clipToBounds()
                .scale(2f)
                .clip(RoundedCornerShape(16.dp))
    ){

        QrScanner(modifier = Modifier.size(200.dp),
            flashlightOn = scanning,
            openImagePicker =  openImagePicker,
            onCompletion = { url ->
                qrCodeURL = url
                if ((keyNum.value.length ==0) or (keyNum.value =="+")   )
                {
                    // Add-new-key path, taken when keyNum is empty or "+". The `or` operator
                    // evaluates both comparisons.
                    try {
                        val uri = Uri.parse(URLDecoder.decode(url, "UTF-8"))

                        // A missing origin becomes an empty string and is stored as the key's web
                        // space.
                        val origin = uri.getQueryParameter("origin") ?: ""
                        val path = uri.path

                        path?.let {
                            // For a path "/a~b:Home Office", the part after "~" is "b:Home Office"
                            // and result is ["b", "Home Office"]. A path without "~" or ":" throws
                            // an index error, which the catch below turns into a toast.
                            val result = it.split("~")[1].split(":")
                            // Pick a key number from 1..100 that is not taken yet
                            val range = 1..100
                            // If keys "1" and "2" exist, the candidates are 3 to 100. With all 100
                            // taken the list is empty, random() throws NoSuchElementException, and
                            // the toast is shown.
                            val filteredList = range
                                .filter { number ->
                                    keySet.none { key -> key.keyNum == number.toString() }
                                }

                            keyNum.value = filteredList.random().toString()
                            keySpace.value = result[1].trim()
                            // The new key is built with false as its first argument, the random
                            // number, the trimmed name and the origin.
                            addNewKey(Key(false,keyNum.value,keySpace.value,origin))
                            // A fresh random string always differs from the previous value, so
                            // observers of dirtyFlag recompose even though the content is
                            // meaningless.
                            dirtyFlag.value = Math.random().toString()


                            // The secret is only read on the first registration, while appId is
                            // still empty.
                            if (appId.isEmpty())
                            {
                                uri.getQueryParameter("secret")?.let {
                                    regAppId(it)
                                }
                                // refresh is bumped whenever appId was empty before this scan, even
                                // if the QR had no "secret" parameter and nothing was registered.
                                refresh.value = Math.random().toString()
                            }
                            // The long-press vibration fires only after the key was added without
                            // an exception.
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                        }

                    } catch (e: Exception) {
                        // Any exception from decoding, parsing, indexing or the number pick ends
                        // here with the same short toast.
                        Toast.makeText(context, "Scan the QR at www.keysite.example", Toast.LENGTH_SHORT).show()
                    }

                }
                else{

                    // Sign-in path for an already selected key.
                    try {
                        appStatus = "SigningIn with 🔑 ${keyNum.value}"
                        // refresh is bumped before parsing, so observers refresh and the status
                        // update shows even when the scan then fails.
                        refresh.value = Math.random().toString()
                        val uri = Uri.parse(URLDecoder.decode(url, "UTF-8"))
                        // Without an origin parameter, the placeholder "domainname" is used for
                        // both the profile image and the sign-in.
                        val origin = uri.getQueryParameter("origin") ?: "domainname"
                        val profileUrl = "https://profiles.keysite.example/"+origin.replace("www.","")+".png"

                        // The token is the third colon-separated piece of the path, so "/x:y:tok"
                        // gives "tok". A null path skips sign-in silently, and fewer than three
                        // pieces throws and shows the toast.
                        uri.path?.split(":")?.get(2)?.let { token ->
                            thread {
                                // The sign-in action is invoked on a new thread instead of the
                                // thread that delivered the scan result.
                                QrSignInAction(keyNum, profileUrl, origin, keySpace, token, refresh, haptic)()
                            }
                        }

                    } catch (e: Exception) {
                        Toast.makeText(context, "Scan the QR at www.keysite.example", Toast.LENGTH_SHORT).show()
                    }

                }
            },
            closeImagePicker = {
                openImagePicker = it
            }
        )
        {
            // The trailing lambda launches a coroutine in the remembered scope and passes the
            // scanner's value, the context and that coroutine scope to ParseFailureToast.
            coroutineScope.launch {
                ParseFailureToast(it, context)(this)

            }
        }
    }


}
