package genericFutura.view;

import android.app.Activity;
import android.view.View;

import br.com.syrotix.R;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import genericFutura.bluetooth.layout.Layout;

/**
 * Consultas (lookups) do banco local. O valor escolhido volta em DinamicaConsultaResult.OnResult
 * com o id da view que abriu a consulta: ids de cadastro e layout como Integer, produtos como
 * texto (código de barras, referência ou id, conforme a consulta).
 */
public class ConsultaView {
    //region Cadastros
    public static void ConsultaCliente(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultaCadastro(view, activity, R.string.uilib_consulta_cliente, "chk_cliente", result);
    }

    public static void ConsultaEmpresa(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultaCadastro(view, activity, R.string.uilib_consulta_empresa, "chk_empresa", result);
    }

    public static void ConsultaTransportadora(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        consultaCadastro(view, activity, R.string.uilib_consulta_transportadora, "chk_transportadora", result);
    }

    private static void consultaCadastro(View view, Activity activity, int titulo, String tipo, DinamicaConsultaView.DinamicaConsultaResult result) {
        DinamicaConsultaView.show(activity, activity.getString(titulo),
                "select _id as valor, _id || ' - ' || coalesce(fantasia, '') as descricao from cadastro where " + tipo + " = 1",
                view.getId(), result);
    }
    //endregion

    //region Produtos
    /** Devolve o código de barras. */
    public static void Produto(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        DinamicaConsultaView.show(activity, activity.getString(R.string.uilib_consulta_produto),
                "select cb.codigo_barra as valor, cb.codigo_barra || ' - ' || p.descricao as descricao "
                        + "from produto_codigo_barra cb inner join produto p on (p._id = cb.fk_produto)",
                view.getId(), result);
    }

    /** Devolve a referência. */
    public static void ProdutoReferencia(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        DinamicaConsultaView.show(activity, activity.getString(R.string.uilib_consulta_produto),
                "select referencia as valor, referencia || ' - ' || descricao as descricao from produto "
                        + "where referencia is not null and referencia <> ''",
                view.getId(), result);
    }

    /** Devolve o id como texto. */
    public static void ProdutoId(View view, Activity activity, DinamicaConsultaView.DinamicaConsultaResult result) {
        DinamicaConsultaView.show(activity, activity.getString(R.string.uilib_consulta_produto),
                "select cast(_id as text) as valor, _id || ' - ' || descricao as descricao from produto",
                view.getId(), result);
    }
    //endregion

    /** Layouts de impressão do tipo informado (tabela layout_impressao). */
    public static void ConsultaLayoutFuturaMobile(View view, Activity activity, Layout.LayoutTipo tipo, DinamicaConsultaView.DinamicaConsultaResult result) {
        DinamicaConsultaView.show(activity, activity.getString(R.string.uilib_consulta_layout),
                "select _id as valor, _id || ' - ' || descricao as descricao from layout_impressao where tipo = " + tipo.ordinal(),
                view.getId(), result);
    }
}
