package com.fenvelio.vidyoads.model;

import android.graphics.Typeface;

/**
 * A font choice: its typeface and the name of its file under assets fonts/typefaces.
 */
public class FontModel {
    private Typeface typeface;
    private String fontName;

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
}
