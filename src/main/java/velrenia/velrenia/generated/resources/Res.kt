/*
 * Entry point for bundled resources. Raw file reads and URI lookups prefix the given relative path
 * with this module's composeResources directory. The nested objects are anchors for generated
 * extension properties.
 */
package velrenia.velrenia.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object Res {
  /**
   * Suspends while reading, so call it from a coroutine. For example, "drawable/ic_camera.xml"
   * reads the same file that Res.drawable.ic_camera points to.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/velrenia.velrenia.generated.resources/" + path)

  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      getResourceUri("composeResources/velrenia.velrenia.generated.resources/" + path)

  internal object array

  internal object drawable

  internal object font

  internal object plurals

  internal object string
}
