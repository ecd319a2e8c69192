package br.com.syrotix.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.syrotix.R;
import br.com.syrotix.TestSupport;

import futura.android.dialog.SubMenuDialog;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.controleacesso.ControleAcesso;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Dados e gestos comuns aos testes de listas, reposições e lixeira. */
public final class ListasApoio {
    public static final String CADERNO = "7891000000011", LAPIS = "7891000000028";

    /** Aparelho ativado (servidor na porta dada), segunda empresa, João como usuário padrão e ninguém logado, dois produtos com preço. */
    public static void preparar(int porta) throws Exception {
        TestSupport.liberarAparelho();
        TestSupport.ativarDispositivo(porta);
        TestSupport.sql("insert into cadastro (_id, fantasia, chk_empresa, status) values (2, 'Loja Norte', 1, 0)",
                "insert into sys_usuario (_id, nome, senha) values (1, 'João', '123')",
                "insert into tabela_preco (_id, descricao) values (1, 'Varejo')",
                "insert into produto (_id, descricao, referencia) values (1, 'Caderno', 'CAD'), (2, 'Lápis', 'LAP')",
                "insert into produto_codigo_barra (_id, fk_produto, codigo_barra) values (1, 1, '" + CADERNO + "'), (2, 2, '" + LAPIS + "')",
                "insert into tabela_preco_item (_id, fk_tabela_preco, fk_produto, valor) values (1, 1, 1, 12.5), (2, 1, 2, 2)",
                "update parametros_dispositivo set fk_tabela_preco = 1, fk_usuario_padrao = 1");
        ParametrosDB.getInstance().LoadParametros(TestSupport.app());
        ControleAcesso.getInstance().logout();
    }

    /** A lista medida e posicionada, com as linhas criadas. */
    public static RecyclerView lista(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(1080 | View.MeasureSpec.EXACTLY, 6000 | View.MeasureSpec.EXACTLY);
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    public static int linhas(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = lista(activity, id).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public static View linha(Activity activity, int id, int posicao) {
        return lista(activity, id).findViewHolderForAdapterPosition(posicao).itemView;
    }

    /**
     * Câmera aberta com um item já incluído: lê o caderno; a linha dele, reaproveitada para o incluído,
     * não abre a edição; voltar, confirmado, encerra o receptor (da ação dada) de quem a abriu.
     */
    @SuppressWarnings("unchecked")
    public static void lerReaproveitarEVoltar(BarcodeCaptureActivity leitor, int id, String acao) {
        leitor.onCodigoLido(CADERNO);
        TestSupport.esperar(100);
        RecyclerView rv = lista(leitor, id);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).onBindViewHolder(holder, 1);
        assertFalse(holder.itemView.findViewById(R.id.lyBarcodeItemLayout).hasOnClickListeners());
        leitor.onBackPressed();
        confirmar();
        assertFalse(shadowOf(TestSupport.app()).hasReceiverForIntent(new Intent(acao)));
    }

    /** Toque num item do menu da barra, pelo caminho real (listener do item e onOptionsItemSelected). */
    public static void menu(Activity activity, int itemId) {
        TestSupport.esperar(100);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        TestSupport.esperar(100);
    }

    /** Opções do último diálogo de lista (submenu de um registro). */
    public static List<CharSequence> opcoes() {
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    public static void escolher(Activity activity, int texto) {
        int i = opcoes().indexOf(activity.getString(texto));
        assertTrue(activity.getString(texto) + " em " + opcoes(), i >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        TestSupport.esperar(100);
    }

    /** Botão positivo do diálogo aberto ("Sim" da confirmação, "Filtrar" dos filtros). */
    public static void confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.esperar(100);
    }

    public static String texto(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** Tela de cadastro aberta pela consulta: "id", "operacao" e "manutencao_cadastro". */
    public static <T extends Activity> T cadastro(Class<T> tela, SubMenuDialog.SubMenuTipo operacao, int id) {
        T a = Robolectric.buildActivity(tela, new Intent(TestSupport.app(), tela).putExtra("id", id)
                .putExtra("operacao", operacao.ordinal()).putExtra("manutencao_cadastro", true)).setup().get();
        TestSupport.esperar(100);
        return a;
    }

    /**
     * Toca cada uma das 4 linhas (pendente, itens pendentes, dados pendentes, enviada) e confere o submenu:
     * pendente edita, exclui e envia; itens ou dados pendentes só enviam; enviada só se vê.
     */
    public static void conferirSubmenus(Activity a, int rv, int clicavel) {
        String ver = a.getString(R.string.uilib_submenu_visualizar), enviar = a.getString(R.string.uilib_submenu_enviar_cloud);
        List<List<String>> esperado = Arrays.asList(Arrays.asList(a.getString(R.string.uilib_submenu_editar), ver,
                a.getString(R.string.uilib_submenu_excluir), enviar), Arrays.asList(ver, enviar), Arrays.asList(ver, enviar), Arrays.asList(ver));
        for (int i = 0; i < 4; i++) {
            linha(a, rv, i).findViewById(clicavel).performClick();
            org.junit.Assert.assertEquals("linha " + i, esperado.get(i), opcoes());
        }
    }

    /** Mensagem do diálogo aberto por último, se ainda aberto. */
    public static String mensagem() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Espera o trabalho de fundo (envio, exclusão) até a condição valer (TestSupport.aguardar). */
    public static void esperarAte(BooleanSupplier condicao) throws InterruptedException {
        assertTrue(TestSupport.aguardar(condicao));
    }

    public static long contar(String sql) {
        try (android.database.Cursor c = futura.android.basedados.br.BaseDados.getInstance().select(sql, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
