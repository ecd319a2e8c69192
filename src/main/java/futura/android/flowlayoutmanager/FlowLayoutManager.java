package futura.android.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Dispõe os itens lado a lado, quebrando a linha quando não cabem mais (como texto corrido). */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        int esquerda = getPaddingLeft();
        int direita = getWidth() - getPaddingRight();
        int x = esquerda;
        int y = getPaddingTop();
        int alturaLinha = 0;

        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int largura = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int altura = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;

            if (x + largura > direita && x > esquerda) {
                x = esquerda;
                y += alturaLinha;
                alturaLinha = 0;
            }
            layoutDecoratedWithMargins(view, x, y, x + largura, y + altura);
            x += largura;
            alturaLinha = Math.max(alturaLinha, altura);
        }
    }
}
