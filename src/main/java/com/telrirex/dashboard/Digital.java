/*
 * Draws a network speed readout on a Canvas around a center point. Above center it draws a network
 * type line with the network name beneath it. Below center it draws the speed figure and a units
 * line. Callers supply text through setNetType, setNetName and setSpeed, then call draw.
 * onSizeChanged must run first, because centerX and centerY start at zero. The four paints scale
 * off one base textSize: full, half, half and a third. marginTop plus resetMargin push the upper
 * lines up and the lower lines down by the same amount.
 */
package com.telrirex.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class Digital {

    protected TextPaint textPaint;

    protected TextPaint typePaint;

    protected TextPaint digitPaint;

    protected TextPaint netNamePaint;

    private Context context;
    private int marginTop;
    private String netTypeString;
    private String units;
    private String speed;
    private int resetMargin = 0;
    private int color;
    private float textSize;
    private float centerX;
    private float centerY;
    private boolean isLight = false;
    private String netNameString;

    /**
     * textSize is kept as a float, so the derived sizes keep their fractions; 25 gives 12.5 and
     * about 8.33. initPainter must run after the fields are set because it reads textSize.
     */
    public Digital(int color, Context context, int marginTop, int textSize, String units) {
        this.context = context;
        this.color = color;
        this.marginTop = marginTop;
        this.textSize = textSize;
        this.units = units;
        initPainter();
    }

    /**
     * Only true repaints the four paints opaque black; false records the flag and leaves the
     * current colors as they are.
     */
    public void setLightMode(boolean light) {
        isLight = light;
        if (light) {
            digitPaint.setColor(Color.parseColor("#FF000000"));
            textPaint.setColor(Color.parseColor("#FF000000"));
            typePaint.setColor(Color.parseColor("#FF000000"));
            netNamePaint.setColor(Color.parseColor("#FF000000"));
        }
    }

    public void resetMargin(int margin) {
        this.resetMargin = margin;
    }

    private void initPainter() {
        digitPaint = new TextPaint();
        digitPaint.setAntiAlias(true);
        digitPaint.setTextSize(textSize);
        digitPaint.setColor(Color.parseColor("#9AFFFFFF"));
        digitPaint.setTypeface(Typeface.MONOSPACE);
        digitPaint.setTextAlign(Paint.Align.CENTER);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize / 2);
        textPaint.setColor(Color.parseColor("#9AFFFFFF"));
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        typePaint = new TextPaint();
        typePaint.setAntiAlias(true);
        typePaint.setTextSize(textSize / 2);
        typePaint.setColor(Color.parseColor("#9AFFFFFF"));
        typePaint.setTypeface(Typeface.MONOSPACE);
        typePaint.setTextAlign(Paint.Align.CENTER);

        netNamePaint = new TextPaint();
        netNamePaint.setAntiAlias(true);
        netNamePaint.setTextSize(textSize / 3);
        netNamePaint.setColor(Color.parseColor("#9AFFFFFF"));
        netNamePaint.setTypeface(Typeface.MONOSPACE);
        netNamePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void draw(Canvas canvas) {
        // A null type or the literal "UNKNOWN" hides both the type line and the name line, since
        // the name is drawn only inside this branch.
        if (netTypeString != null && !"UNKNOWN".equals(netTypeString)) {
            canvas.drawText(netTypeString, centerX,
                    centerY - marginTop - resetMargin - DimensionUtils.getSizeInPixels(8.0f, context),
                    typePaint);
            if (netNameString != null) {
                // The name baseline sits 13 dp below the reference point while the type sits 8 dp
                // above it, so the two lines are 21 dp apart.
                canvas.drawText(netNameString, centerX, centerY - marginTop - resetMargin +
                                DimensionUtils.getSizeInPixels(13.0f, context),
                        netNamePaint);
            }
        }
        if (speed != null) {
            // Speeds longer than five characters shrink to 85 percent; "123.45" has six. The size
            // is set again on every draw because the paint is shared and would otherwise stay
            // shrunk.
            if (speed.length() > 5) {
                digitPaint.setTextSize(0.85f * textSize);
            } else {
                digitPaint.setTextSize(textSize);
            }
            canvas.drawText(speed, centerX,
                    centerY + marginTop + resetMargin + DimensionUtils.getSizeInPixels(51.0f, context),
                    digitPaint);
        }

        // Units go 25 dp below the speed and are drawn only while a speed is set.
        if (units != null && speed != null) {
            canvas.drawText(units, centerX,
                    centerY + marginTop + resetMargin + DimensionUtils.getSizeInPixels(76.0f, context),
                    textPaint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * Height comes first. Integer division truncates, so a width of 1081 gives a centerX of 540.
     */
    public void onSizeChanged(int h, int w) {
        this.centerX = w / 2;
        this.centerY = h / 2;
    }

    public void setNetType(String typeString) {
        this.netTypeString = typeString;
    }

    public void setNetName(String name) {
        this.netNameString = name;
        // A null name makes replaceAll throw, which is caught and leaves the field null, so draw
        // skips the name line. Otherwise double quotes are stripped, turning "\"HomeNet\"" into
        // HomeNet.
        try {
            this.netNameString = this.netNameString.replaceAll("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUnit(String unit) {
        this.units = unit;
    }

    public void setSpeed(String speed) {
        // Null clears both speed and units, so draw skips both lower lines.
        if (speed == null) {
            this.speed = null;
            this.units = null;
            return;
        }
        // This overwrites any unit given through setUnit, and the same text is removed from the
        // speed, so "12.5Mbps" becomes "12.5".
        units = "Mbps";
        this.speed = speed.replaceAll(units, "");
    }


}
