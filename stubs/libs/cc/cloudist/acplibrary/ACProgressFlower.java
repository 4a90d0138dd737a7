package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * STAND-IN for ACProgressFlower (cc.cloudist.acplibrary), a flower-style progress dialog not served here:
 * a plain dialog with a spinning progress bar in the theme colour and the text below it.
 */
public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(0xCC000000);
        ProgressBar bar = new ProgressBar(builder.context);
        bar.setIndeterminateTintList(ColorStateList.valueOf(builder.themeColor));
        layout.addView(bar);
        if (builder.text != null) {
            TextView text = new TextView(builder.context);
            text.setText(builder.text);
            text.setTextColor(builder.textColor);
            layout.addView(text);
        }
        setContentView(layout);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private int themeColor = 0xFFFFFFFF, textColor = 0xFFFFFFFF;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        /** The spin direction; the plain progress bar has one. */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** The petals' fade colour; the plain progress bar has none. */
        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
