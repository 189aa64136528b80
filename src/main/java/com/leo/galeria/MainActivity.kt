/*
 * Entry activity that deletes cached vault files, requests a 120 Hz refresh rate, then sets
 * GaleriaApp as the Compose content with itself passed in.
 */
package com.leo.galeria

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remove decrypted vault thumbnails and previews left in the cache
        cacheDir.listFiles()
            ?.filter { file ->
                file.name.startsWith("vault_thumb_") || file.name.startsWith("vault_preview_")
            }
            ?.forEach { file -> file.delete() }
        // The window applies the new refresh rate only when the modified attributes are assigned
        // back.
        window.attributes = window.attributes.apply {
            preferredRefreshRate = 120f
        }

        setContent { GaleriaApp(this) }
    }
}
