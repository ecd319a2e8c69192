/*
 * Coordinator layout behavior that shrinks its child to nothing while the list scrolls down and
 * grows it back while it scrolls up, animating both scale axes over 200 ms.
 */
package futura.android.util.br.customizacoes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Esconde o botão flutuante (escala 0) ao rolar a lista para baixo e o mostra de novo (escala 1)
 * ao rolar para cima.
 */
public class ScrollAwareFABBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        // Only vertical nested scrolls are accepted. Returning false for horizontal ones means
        // onNestedScroll is never called for them.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Checking the current scale keeps each scroll event from restarting the animation. A
        // child still mid-animation has a scale of neither 1 nor 0, so it is left to finish.
        if (dyConsumed > 0 && child.getScaleX() == 1f)
            child.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
        else if (dyConsumed < 0 && child.getScaleX() == 0f)
            child.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
