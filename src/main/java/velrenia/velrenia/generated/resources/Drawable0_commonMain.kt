/*
 * Declares every drawable as an extension property on Res.drawable and pairs each with an init
 * function that builds its DrawableResource. Each getter reads from CommonMainDrawable0, whose
 * lazy delegates call the matching init function once. Each resource has a "drawable:<name>" id
 * and a single ResourceItem. That item points to "<name>.xml" under the shared composeResources
 * prefix that Res also uses. Adding a drawable means keeping the name, the id and the file path in
 * step across both files.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package velrenia.velrenia.generated.resources

import org.jetbrains.compose.resources.DrawableResource

/**
 * Delegates to the cached instance, so repeated reads return the same object.
 */
internal val Res.drawable.flip_horizontal: DrawableResource
  get() = CommonMainDrawable0.flip_horizontal

/**
 * Called only from the lazy delegate. The id string and file name must match the property name.
 */
internal fun init_flip_horizontal(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:flip_horizontal",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/flip_horizontal.xml", -1, -1),
    )
)

internal val Res.drawable.flip_vertical: DrawableResource
  get() = CommonMainDrawable0.flip_vertical

internal fun init_flip_vertical(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:flip_vertical",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/flip_vertical.xml", -1, -1),
    )
)

internal val Res.drawable.ic_camera: DrawableResource
  get() = CommonMainDrawable0.ic_camera

internal fun init_ic_camera(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:ic_camera",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/ic_camera.xml", -1, -1),
    )
)

internal val Res.drawable.ic_images: DrawableResource
  get() = CommonMainDrawable0.ic_images

internal fun init_ic_images(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:ic_images",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/ic_images.xml", -1, -1),
    )
)

internal val Res.drawable.ic_resize: DrawableResource
  get() = CommonMainDrawable0.ic_resize

internal fun init_ic_resize(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:ic_resize",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/ic_resize.xml", -1, -1),
    )
)

internal val Res.drawable.rotate_left: DrawableResource
  get() = CommonMainDrawable0.rotate_left

internal fun init_rotate_left(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:rotate_left",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/rotate_left.xml", -1, -1),
    )
)

internal val Res.drawable.rotate_right: DrawableResource
  get() = CommonMainDrawable0.rotate_right

internal fun init_rotate_right(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:rotate_right",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "composeResources/velrenia.velrenia.generated.resources/drawable/rotate_right.xml", -1, -1),
    )
)
