/*
 * Builds a horizontal rounded chip entirely in code: an optional icon, a text label and a close
 * button, placed left to right in the order of the addView calls. Callers fill it with setText and
 * setIcon and react to removal through setOnCloseClickListener. The chip itself removes nothing.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Etiqueta de filtro: ícone opcional, texto e um "x" que remove o filtro. */
public class ChipView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mText;
    private final ImageView mClose;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted to pixels, so 8 dp is 8 px at density 1 and 16 px at
        // density 2.
        int pad = dp(8);
        setPadding(pad, dp(4), pad, dp(4));

        GradientDrawable fundo = new GradientDrawable();
        fundo.setCornerRadius(dp(16));
        fundo.setColor(0xFFE0E0E0);
        setBackground(fundo);

        mIcon = new ImageView(context);
        // Stays hidden until setIcon gets a non-zero resource. GONE takes no space, so a chip
        // without an icon shows no empty slot.
        mIcon.setVisibility(GONE);
        addView(mIcon, new LayoutParams(dp(20), dp(20)));

        mText = new TextView(context);
        mText.setTextColor(0xFF212121);
        mText.setPadding(dp(4), 0, dp(4), 0);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mClose = new ImageView(context);
        mClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(mClose, new LayoutParams(dp(20), dp(20)));
    }

    private int dp(int valor) {
        // The cast truncates the float, so 5 dp at density 1.5 gives 7 px, not 7.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, getResources().getDisplayMetrics());
    }

    public void setText(String texto) {
        mText.setText(texto);
    }

    /** 0 tira o ícone. */
    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
        mIcon.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }
}
