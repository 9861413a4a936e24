/*
 * Declares the app's Material typography, overriding only the large body style, plus three font
 * families that map weights to bundled font resources.
 */
package com.renrotro.petalsapp.ui

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.renrotro.petalsapp.R

// Set of Material typography styles to start with
val Typography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)

/**
 * Seven weights each map to one figtree resource, so a weight not listed, such as Thin, has no
 * dedicated file.
 */
val figTreeFontFamily = FontFamily(
    Font(R.font.figtree_extrabold, FontWeight.ExtraBold),
    Font(R.font.figtree_bold, FontWeight.Bold),
    Font(R.font.figtree_semibold, FontWeight.SemiBold),
    Font(R.font.figtree_medium, FontWeight.Medium),
    Font(R.font.figtree_black, FontWeight.Black),
    Font(R.font.figtree_light, FontWeight.Light),
    Font(R.font.figtree_regular, FontWeight.Normal)
)

/**
 * Only Normal, Bold and Light are covered.
 */
val glametrixFontFamily = FontFamily(
    Font(R.font.glametrix, FontWeight.Normal),
    Font(R.font.glametrixbold, FontWeight.Bold),
    Font(R.font.glametrixlight, FontWeight.Light),
    )
/**
 * Only a Normal face is declared, so every other weight lacks its own file.
 */
val gugiFontFamily = FontFamily(
    Font(R.font.gugi_regular, FontWeight.Normal),
    )
