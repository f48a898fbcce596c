/*
 * Supplies the items of a theme background gallery, one cell per entry in bgNames. Each cell shows
 * a gradient or image background, a mark on the chosen theme, and a size that depends on whether
 * the gallery currently has it centered. The chosen index lives in selected and changes only
 * through setSelected. The enlarged item, by contrast, is read from the gallery's own
 * selectedItemPosition on each getView call.
 */
package com.telrirex.uuspeed.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Gallery
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.telrirex.uuspeed.R
import com.telrirex.uuspeed.utils.DisplayManager

class ThemeBackgroudAdapter(var mContext: Context, var gallery: UGalleryView,
                            var bgNames: Array<String>,
                            var bgRes: ArrayList<GradientDrawable>) : BaseAdapter() {

    private var selected: Int = 0

    /**
     * This only stores the index, so a cell shows the new mark the next time getView runs for it.
     */
    fun setSelected(pos: Int) {
        selected = pos
    }

    override fun getCount(): Int {
        return bgNames.size
    }

    /**
     * Returns the position itself rather than a name or a drawable.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .activity_about_theme_gallery_item, null)
            val bg = convertView!!.findViewById(R.id.theme_bg) as LinearLayout
            val mark = convertView!!.findViewById(R.id.theme_mark) as ImageView

            holder = ViewHolder(bg,mark)
            convertView!!.tag = holder
        } else {
            holder = convertView!!.tag as ViewHolder
        }


        // Positions 0 to 3 take their gradient from bgRes, and every later position shows the same
        // fixed wallpaper image.
        if (position <= 3) {
            holder.bg.background=bgRes[position]
        } else {
            holder.bg.background=ContextCompat.getDrawable(mContext,R.mipmap.wallpaper_lingxia)
        }

        if (selected == position) {
            holder.mark.visibility=View.VISIBLE
        } else {
            holder.mark.visibility=View.GONE
        }

        // The centered item is shown larger than its neighbours
        if (position == gallery.selectedItemPosition) {
            setItemSize(convertView!!, SHOWED_SIZE)
        } else {
            setItemSize(convertView!!, READY_SIZE)
        }

        return convertView
    }

    /**
     * The screen size is divided by the factor. On a 1080 by 1920 screen, SHOWED_SIZE gives 540 by
     * 960 and READY_SIZE gives 490 by 872 after truncation.
     */
    private fun setItemSize(v: View, size: Double) {
        val w = (DisplayManager.screenWidth!! / size).toInt()
        val h = (DisplayManager.screenHeight!! / size).toInt()
        v.layoutParams = Gallery.LayoutParams(w, h)
    }

    inner class ViewHolder(val bg: LinearLayout, val mark:
    ImageView)

    companion object {
        const val READY_SIZE = 2.2
        const val SHOWED_SIZE = 2.0
    }
}
