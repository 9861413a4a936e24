/*
 * Holds one lazily built DrawableResource per drawable, so each is created by its init function on
 * first access and then reused.
 */
package velrenia.velrenia.generated.resources

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object CommonMainDrawable0 {
  /**
   * The same lazy-delegate pattern repeats for every drawable below.
   */
  public val flip_horizontal: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_flip_horizontal() }

  public val flip_vertical: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_flip_vertical() }

  public val ic_camera: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_ic_camera() }

  public val ic_images: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_ic_images() }

  public val ic_resize: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_ic_resize() }

  public val rotate_left: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_rotate_left() }

  public val rotate_right: org.jetbrains.compose.resources.DrawableResource by 
      lazy { init_rotate_right() }
}
