/*
 * A ViewPump inflation interceptor that recolours views after each inflation when
 * UUSpeedApplication.themeType is 4, and leaves them untouched for any other theme. Views whose
 * XML sets the enable attribute of the custom namespace to true take their text colour and
 * background from that namespace's lightTextColor and lightBackground attributes. Any other
 * TextView gets DEFAULT_LIGHT_COLOR. Both attribute values go through getColor, which accepts only
 * references to color, drawable or mipmap resources; setTextColor then picks a plain colour or a
 * colour state list by resource type.
 */
package com.telrirex.uuspeed.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.telrirex.uuspeed.UUSpeedApplication
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class LightTxtColorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // The view is inflated first so the recolouring below acts on the finished view.
        val response = chain.proceed(chain.request())
        if (UUSpeedApplication.themeType==4){
            // 主题类型为4时 将文本颜色转化为淡色
            val attrs = response.attrs
            // When attrs is null the safe call yields null, so the view falls to the
            // default-colour branch.
            if (attrs?.getAttributeBooleanValue(LIGHT_MODE_NAMESPACE, LIGHT_MODE_ENABLE, false) == true) {
                setLightModeColor(response.context, response.attrs, response.view)
            } else {
                if (response.view is TextView) {
                    response.view.setTextColor(DEFAULT_LIGHT_COLOR)
                }
            }
        }
        return response
    }

    fun setLightModeColor(context: Context, attrs: AttributeSet?, view: View?){
        // Text colour is applied before the background; a missing attribute only skips its own
        // step.
        if (attrs == null) return
        var attributeValue = attrs.getAttributeValue(LIGHT_MODE_NAMESPACE, LIGHT_TEXT_COLOR_TAG)
        setTextColor(context,attributeValue,view)
        attributeValue = attrs.getAttributeValue(LIGHT_MODE_NAMESPACE,LIGHT_BACKGROUND_TAG)
        setBackground(context,attributeValue,view)
    }

    companion object {
        val LIGHT_MODE_ENABLE = "enable"
        val LIGHT_TEXT_COLOR_TAG = "lightTextColor"
        val LIGHT_BACKGROUND_TAG = "lightBackground"
        val LIGHT_MODE_NAMESPACE = "http://schemas.android.com/android/skin"
        val DEFAULT_LIGHT_COLOR = Color.parseColor("#B4000000")
    }

    fun setTextColor(context: Context, attrValue: String?,view: View?) {
        if (attrValue!=null && view!=null){
            val color = getColor(context, attrValue)
            if (color != null) {
                val resourceType = context.resources.getResourceTypeName(color)
                if (view is TextView) {
                    // A color resource sets one colour and a drawable resource is read as a colour
                    // state list; a mipmap reference passes getColor but changes nothing here.
                    if ("color".equals(resourceType)) {
                        view.setTextColor(ContextCompat.getColor(context, color))
                    } else if ("drawable".equals(resourceType)) {
                        view.setTextColor(ContextCompat.getColorStateList(context, color));
                    }
                }
            }
        }
    }

    private fun setBackground(context: Context, attrValue: String?, view: View?) {
        if (attrValue==null || view == null)
            return
        val color = getColor(context, attrValue)
        if (color!=null){
            // Any of the three accepted resource types is set as the background resource.
            view.setBackgroundResource(color)
        }

    }

    private fun getColor(context: Context, attrValue: String?): Int? {
        // Compiled layout attributes give references as @ followed by the decimal resource id;
        // literal values such as #FF0000 fail this check and return null.
        if (attrValue != null && attrValue.startsWith("@")) {
            // 代表引用资源
            try {
                val id = attrValue.substring(1).toInt()
                val resourceName = context.resources.getResourceEntryName(id)
                val resourceType = context.resources.getResourceTypeName(id)

                // Other types, such as string or dimen, fall through to null.
                if ("color" == resourceType || "drawable" == resourceType|| "mipmap" == resourceType) {
                    return id
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
        return null
    }
}
