/*
 * Looks up a product grid by reference and lists its active products with the price from the given
 * price table, then reports the choice through IProdutoGradeResult. show runs the query
 * synchronously and returns false with no UI when nothing matches; otherwise it builds an
 * AlertDialog and a RecyclerView adapter over one shared item list. Taps go to onItemClick, which
 * either returns one product with quantity 1, or opens a quantity dialog whose answer is written
 * back into the shared item; OK later collects every item with a quantity above zero.
 */
package br.com.syrotix.produtograde;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Grade de produtos: o código pesquisado é a referência de uma grade (produto_grade) e a lista
 * mostra os produtos dela (cor, tamanho, preço da tabela). Com APENAS_UM_PRODUTO o toque escolhe o
 * produto; nos outros tipos o toque digita a quantidade de cada produto e OK devolve os que têm
 * quantidade.
 */
public class ProdutoGradeDialog {

    /**
     * Only APENAS_UM_PRODUTO is tested in this class, so the other two values behave the same
     * here.
     */
    public enum ProdutoGradePesquisaTipo {
        DIGITACAO_ITENS,
        BARCODE,
        APENAS_UM_PRODUTO
    }

    /**
     * Row state shared by the adapter, the tap handler and the OK button; mValor is null when the
     * product has no price in the table, and mQuantidade starts at 0.
     */
    private static class Item {
        int mId;
        String mDescricao;
        Float mValor;
        float mQuantidade;
    }

    /**
     * Mostra a grade da referência pesquisada; devolve false (sem mostrar nada) quando ela não existe
     * ou não tem produtos.
     */
    public static boolean show(final Activity activity, final ProdutoGradePesquisaTipo pTipo, String pPesquisa, Integer pTabelaPreco,
                               final IProdutoGradeResult pResult) {
        final ArrayList<Item> vItens = new ArrayList<>();
        // Ends up holding the description from the last row read, which becomes the dialog title.
        String vGrade = null;
        // The price table is left-joined so products without a price still appear; the search text
        // is trimmed and compared without case, null becomes an empty string, and only products
        // with status 0 are listed, by description then id.
        try (Cursor c = BaseDados.getInstance().select("select p._id, p.descricao, cor.descricao, tam.descricao, tp.valor, g.descricao "
                + "from produto_grade g inner join produto p on (p.fk_produto_grade = g._id) "
                + "left join produto_cor cor on (cor._id = p.fk_produto_cor) left join produto_tamanho tam on (tam._id = p.fk_produto_tamanho) "
                + "left join tabela_preco_item tp on (tp.fk_produto = p._id and tp.fk_tabela_preco = ?) "
                + "where upper(g.referencia) = upper(?) and p.status = 0 order by p.descricao, p._id",
                new String[]{String.valueOf(pTabelaPreco), pPesquisa == null ? "" : pPesquisa.trim()})) {
            while (c.moveToNext()) {
                Item vItem = new Item();
                vItem.mId = c.getInt(0);
                // Product description plus color and size when present, e.g. "Camiseta", "Azul"
                // and "M" give "Camiseta Azul M".
                vItem.mDescricao = c.getString(1) + (c.isNull(2) ? "" : " " + c.getString(2)) + (c.isNull(3) ? "" : " " + c.getString(3));
                vItem.mValor = c.isNull(4) ? null : c.getFloat(4);
                vItens.add(vItem);
                vGrade = c.getString(5);
            }
        }
        // An empty result returns false before any view is inflated.
        if (vItens.isEmpty()) {
            return false;
        }

        View vView = LayoutInflater.from(activity).inflate(R.layout.dialog_produto_grade, null);
        final RecyclerView vLista = vView.findViewById(R.id.DialogProdutoGrade_rvProdutos);
        // Not cancelable, so the dialog only closes through a button or a tap, and Cancel always
        // reports onCancel.
        final AlertDialog.Builder vBuilder = new AlertDialog.Builder(activity).setTitle(vGrade).setView(vView).setCancelable(false)
                .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pResult.onCancel();
                    }
                });
        // Single-product mode has no OK button; the tap itself makes the choice.
        if (pTipo != ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO) {
            vBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<ProdutoGradeItemParcelable> vEscolhidos = new ArrayList<>();
                    for (Item vItem : vItens)
                        if (vItem.mQuantidade > 0)
                            vEscolhidos.add(new ProdutoGradeItemParcelable(vItem.mId, vItem.mQuantidade));
                    // Pressing OK with no quantity entered is reported as a cancel, not as an
                    // empty list.
                    if (vEscolhidos.isEmpty())
                        pResult.onCancel();
                    else
                        pResult.addVenda(vEscolhidos);
                }
            });
        }
        // Created before the adapter so the tap handler can dismiss it.
        final AlertDialog vDialog = vBuilder.create();

        vLista.setLayoutManager(new LinearLayoutManager(activity));
        vLista.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(pParent.getContext()).inflate(R.layout.produto_grade_item, pParent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder pHolder, final int pPosition) {
                final Item vItem = vItens.get(pPosition);
                LinearLayout vLinha = (LinearLayout) pHolder.itemView;
                ((TextView) vLinha.findViewById(R.id.ProdutoGradeItem_tvDescricao)).setText(vItem.mDescricao);
                ((TextView) vLinha.findViewById(R.id.ProdutoGradeItem_tvValor)).setText(vItem.mValor == null ? "" : GenericUtils.formatarValor(vItem.mValor));
                ((TextView) vLinha.findViewById(R.id.ProdutoGradeItem_tvQuantidade)).setText(
                        pTipo == ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO ? "" : GenericUtils.formatarQuantidade(vItem.mQuantidade));
                vLinha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pPosition is captured at bind time; the list never changes size, so it
                        // stays valid for notifyItemChanged.
                        onItemClick(activity, pTipo, vItem, vDialog, pResult, vLista.getAdapter(), pPosition);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return vItens.size();
            }
        });

        vDialog.show();
        return true;
    }

    private static void onItemClick(Activity pActivity, ProdutoGradePesquisaTipo pTipo, final Item pItem, AlertDialog pDialog,
                                    IProdutoGradeResult pResult, final RecyclerView.Adapter<?> pAdapter, final int pPosition) {
        if (pTipo == ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO) {
            // Closing through dismiss does not run the Cancel listener, so the result is reported
            // once, through addVenda.
            pDialog.dismiss();
            ArrayList<ProdutoGradeItemParcelable> vEscolhido = new ArrayList<>();
            vEscolhido.add(new ProdutoGradeItemParcelable(pItem.mId, 1));
            pResult.addVenda(vEscolhido);
            return;
        }
        try {
            ProdutoGradeQuantidadeDialog.show(pActivity, pItem.mId, pItem.mDescricao, pItem.mQuantidade, new ProdutoGradeQuantidadeDialog.ProdutoGradeDialogListener() {
                @Override
                public void onSetQuantidade(float pQuantidade) {
                    // Writes into the same Item the OK button reads later, so the quantity
                    // survives scrolling and rebinding.
                    pItem.mQuantidade = pQuantidade;
                    pAdapter.notifyItemChanged(pPosition);
                }
            });
        } catch (Exception e) {
            // If the quantity dialog cannot open, an error message is shown and the grid stays
            // open.
            MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** Estoque do produto na empresa do aparelho. */
    static Float getEstoque(int pProdutoID) {
        // Looks up the summed quantidade of produto_estoque for the product, limited to the
        // device's company; the text result becomes a float, with 0 as the default.
        return FuncoesUteis.strToFloatDef(BaseDados.getInstance().getLoockup(String.valueOf(pProdutoID), "produto_estoque", "fk_produto",
                "sum(quantidade)", "fk_empresa = " + Parametros.getInstace().getEmpresaInteger()), 0f);
    }
}
