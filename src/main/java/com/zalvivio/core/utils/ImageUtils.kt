/*
 * Binds pictures into ImageViews through Glide, and most functions also have an extension form
 * that only passes its receiver on as the first argument. Plain pictures use the caller's
 * placeholder while loading and after a failure. Avatars use a letter tile made from the name as
 * the placeholder, error and fallback drawable, so a missing address shows the tile without a
 * request. One avatar variant skips both of Glide's caches.
 */
package com.zalvivio.core.utils

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads the picture at imageUrl into view, showing the drawable placeholder (0 for none) until it
 * arrives and if it fails.
 */
fun loadImage(imageUrl: String?, view: ImageView, placeholder: Int) {
    Glide.with(view).load(imageUrl)
        .placeholder(placeholder)
        .error(placeholder)
        .into(view)
}

/**
 * The JvmName keeps this extension from clashing on the JVM with the top-level function that takes
 * the same parameters.
 */
@JvmName("loadImageOnString")
fun String?.loadImage(view: ImageView, placeholder: Int) = loadImage(this, view, placeholder)

/** As loadImage, with progress shown while the picture loads. */
fun loadImage(
    context: Context,
    imageUrl: String?,
    view: ImageView,
    placeholder: Int,
    progress: View
) {
    progress.visibility = View.VISIBLE
    Glide.with(context).load(imageUrl)
        .placeholder(placeholder)
        .error(placeholder)
        .listener(object : RequestListener<Drawable> {
            // Both callbacks return false, so Glide still puts the loaded or error drawable on the
            // view; they only hide progress.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                progress.visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                progress.visibility = View.GONE
                return false
            }
        })
        .into(view)
}

@JvmName("loadImageOnContext")
fun Context.loadImage(imageUrl: String?, view: ImageView, placeholder: Int, progress: View) =
    loadImage(this, imageUrl, view, placeholder, progress)

/** Loads a person's picture, or shows the letter tile of name when there is none. */
fun loadAvatar(avatarUrl: String?, view: ImageView, name: String?) {
    // A new 128-pixel tile bitmap is drawn on every call.
    val tile = BitmapDrawable(view.resources, LetterTile.getInstance().getLetterTile(name))
    // An empty address becomes null, which Glide answers with the fallback drawable, so a null or
    // empty address ends on the tile.
    Glide.with(view).load(avatarUrl.takeUnless { it.isNullOrEmpty() })
        .placeholder(tile)
        .error(tile)
        .fallback(tile)
        .into(view)
}

@JvmName("loadAvatarOnString")
fun String?.loadAvatar(view: ImageView, name: String?) = loadAvatar(this, view, name)

/** As loadAvatar, fetched anew each time (a changed avatar keeps its address). */
fun loadAvatarNoCache(avatarUrl: String?, view: ImageView, name: String?) {
    val tile = BitmapDrawable(view.resources, LetterTile.getInstance().getLetterTile(name))
    // Memory and disk caching are both off, because a cached picture under an unchanged address
    // would otherwise be shown again.
    Glide.with(view).load(avatarUrl.takeUnless { it.isNullOrEmpty() })
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .placeholder(tile)
        .error(tile)
        .fallback(tile)
        .into(view)
}
