/*
 * A configurable rating dialog whose look and callbacks all come from a Builder. The dialog keeps
 * the builder by reference and reads it only in onCreate. build() hands the builder to the private
 * constructor, and the first show inflates the layout and wires each view. Star changes go to one
 * of two threshold listeners. The positive button only dismisses, the negative one persists a flag
 * before dismissing, and submit passes the typed feedback on. openPlayStore is a separate call
 * that listeners can make.
 */
package com.velvatia.dev.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatia.dev.R;

/**
 * Asks for a star rating. A rating at or above the threshold goes to onThresholdCleared, a lower
 * one to onThresholdFailed; the feedback form hands its text to the form listener, and "never"
 * stores show_never in the "RatingDialog" preferences so the dialog is not built again.
 */
public class RatingDialog extends Dialog {

    /**
     * Only the write of show_never happens in this class, so PREF_NAME and SHOW_NEVER must match
     * whatever reads the flag back.
     */
    private static final String TAG = "RatingDialog";
    private static final String PREF_NAME = "RatingDialog";
    private static final String SHOW_NEVER = "show_never";
    /**
     * The RatingBar reports floats: with a threshold of 4, ratings of 4.0 and 4.5 clear it and 3.5
     * does not.
     */
    private static final float THRESHOLD = 4;

    public interface RatingThresholdListener {
        /**
         * thresholdCleared is passed along, so one listener object registered for both outcomes
         * can still tell them apart.
         */
        void onRating(RatingDialog dialog, float rating, boolean thresholdCleared);
    }

    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }

    /**
     * The builder is held, not copied. Builder calls made after build() but before the dialog is
     * first shown still take effect, because onCreate reads the fields only then.
     */
    private final Builder builder;

    /**
     * Private, so instances come only from Builder.build().
     */
    private RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after setContentView; before it, findViewById would return
        // null.
        setContentView(R.layout.dialog_rating);
        Context context = getContext();

        TextView title = findViewById(R.id.dialog_rating_title);
        title.setText(builder.title);
        // Color fields hold resource ids resolved through ContextCompat. Each one must be set
        // before showing, since an unset field stays 0 and getColor throws
        // Resources.NotFoundException for it.
        title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));

        RatingBar ratingBar = findViewById(R.id.dialog_rating_rating_bar);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        // fromUser is ignored, so a rating set from code also reaches a listener.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            boolean thresholdCleared = rating >= THRESHOLD;
            // Exactly one listener is chosen per change; if the chosen one is null, that outcome
            // is ignored.
            RatingThresholdListener listener = thresholdCleared ? builder.thresholdClearedListener : builder.thresholdFailedListener;
            if (listener != null) {
                listener.onRating(this, rating, thresholdCleared);
            }
        });

        Button positive = findViewById(R.id.dialog_rating_button_positive);
        positive.setTextColor(ContextCompat.getColor(context, builder.positiveButtonTextColor));
        // The positive button writes no preference.
        positive.setOnClickListener(v -> dismiss());

        Button negative = findViewById(R.id.dialog_rating_button_negative);
        negative.setTextColor(ContextCompat.getColor(context, builder.negativeButtonTextColor));
        negative.setOnClickListener(v -> {
            // MODE_PRIVATE keeps the file to this app. apply() writes asynchronously, so dismiss
            // follows without waiting for the disk.
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(SHOW_NEVER, true);
            editor.apply();
            dismiss();
        });

        ((TextView) findViewById(R.id.dialog_rating_feedback_title)).setText(builder.formTitle);
        EditText feedback = findViewById(R.id.dialog_rating_feedback);
        feedback.setHint(builder.formHint);
        // The dialog is dismissed even with no form listener, and the text is passed as typed,
        // possibly empty.
        findViewById(R.id.dialog_rating_button_feedback_submit).setOnClickListener(v -> {
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
    }

    /**
     * The context passed in starts the activity, not the dialog's own. If nothing handles the URL,
     * the failure is only logged at debug level and no activity starts.
     */
    public void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playStoreUrl)));
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * A fluent builder: every setter returns this so calls chain, and unset fields keep Java
     * defaults, null or 0.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private int titleTextColor;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private String formTitle;
        private String formHint;
        private int ratingBarColor;
        private String playStoreUrl;
        private RatingThresholdListener thresholdClearedListener;
        private RatingThresholdListener thresholdFailedListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder setPlayStoreUrl(String playStoreUrl) {
            this.playStoreUrl = playStoreUrl;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdListener listener) {
            this.thresholdClearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdListener listener) {
            this.thresholdFailedListener = listener;
            return this;
        }

        /**
         * Registers the listener that the feedback submit button calls.
         */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.formListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog sharing this builder, so dialogs built from one builder
         * all see later changes to it.
         */
        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
