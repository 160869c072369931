// Working stand-in for AutocompletePrediction (pure data): a place id with its primary and full
// text; the given style marks where the query matched.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return styled(fullText, style);
    }

    /**
     * Styles only the first case-insensitive occurrence of the whole query, where the library
     * styles the match ranges the service returns; for example, query "par" in "Paris" marks
     * characters 0 to 3.
     */
    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        int at = query.isEmpty() ? -1 : text.toLowerCase().indexOf(query.toLowerCase());
        if (style != null && at >= 0) {
            spannable.setSpan(CharacterStyle.wrap(style), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
