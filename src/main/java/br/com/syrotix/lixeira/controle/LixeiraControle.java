/*
 * Lists deleted records from several models in one scrollable list, and lets the user mark rows
 * for permanent deletion. createSQL joins one select per model with union all, and every select
 * emits the same column layout: fixed columns, then a send-status column and the field columns of
 * every model, with null in the columns of the other models. consultar runs that SQL through
 * LixeiraConsulta and copies the rows into a MatrixCursor with fresh row ids. LixeiraAdapter then
 * picks a layout per row's model and fills each view from the column whose index mFieldDefs
 * assigns to the view's ID. Taps toggle row ids in mRegistrosMarcados, and excluir deletes the
 * marked rows through their owning models.
 */
package br.com.syrotix.lixeira.controle;

import android.app.Activity;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.lixeira.model.LixeiraModelBase;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaBalanco;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaCompraInteligente;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaEtiqueta;
import br.com.syrotix.lixeira.model.LixeiraModelReposicao;
import br.com.syrotix.lixeira.model.LixeiraModelVenda;

import futura.android.application.br.ApplicationContext;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.util.br.Formatadores;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;

import java.util.ArrayList;

/**
 * setActivity must run before consultar or setConsulta, since both the RecyclerView lookup and the
 * toast use mActivity. mCursor, mRegistrosMarcados and mFieldDefs are shared by the query, binding
 * and deletion code.
 */
public class LixeiraControle implements FiltrosDialog.FiltrosDialogListener {
    /**
     * Names of the fixed leading columns each union branch emits; _id is later replaced by a
     * running row number, while REGISTRO_ID keeps the model table's own key for deletion.
     */
    private static final String CAMPO_MARCADO = "MARCADO";
    private static final String CAMPO_STATUS_ENVIO = "STATUS_ENVIO";
    private static final String CAMPO_NOME_TABELA = "NOME_TABELA";
    private static final String CAMPO_ALIAS_TABELA = "ALIAS_TABELA";
    private static final String CAMPO_ID = "_id";
    private static final String CAMPO_REGISTRO_ID = "REGISTRO_ID";
    private Activity mActivity;

    /**
     * The order of this list sets both the order of the union branches and the order of model
     * columns inside every branch, so it must stay the same across createSQL, getLixeiraCampos and
     * getLixeiraViewIDs.
     */
    private final ArrayList<LixeiraModelBase> mLixeiraModels = new ArrayList<>();
    /**
     * Holds the renumbered _id values of the MatrixCursor rows, not table keys, so it only stays
     * valid for the cursor it was filled from.
     */
    private final ArrayList<Integer> mRegistrosMarcados = new ArrayList<>();
    private FiltrosDialog.Campos mFiltroCampos;
    private Listener mListener;
    private final LixeiraConsulta mLixeiraConsulta;
    /**
     * The MatrixCursor copy of the last query. The adapter holds the same object, so every bind or
     * click moves its position.
     */
    private Cursor mCursor;


    private LixeiraAdapter mCursorAdapter;
    private Animation mAnimation;
    private Animation mAnimation2;
    private String[] colunas;
    private int[] mLixeiraViewIDs;
    /**
     * Maps cursor column index to view ID: the entry at position n is the view that shows column
     * n. The leading -1 stands for the _id column, so indexOf(viewID) gives the column index
     * directly.
     */
    private ArrayList<Integer> mFieldDefs = new ArrayList<>();

    /**
     * Registers the five models in a fixed order; adding a model here adds a union branch and a
     * block of columns to every branch.
     */
    public LixeiraControle(){
        mLixeiraModels.add(new LixeiraModelVenda());
        mLixeiraModels.add(new LixeiraModelProdutoListaEtiqueta());
        mLixeiraModels.add(new LixeiraModelProdutoListaBalanco());
        mLixeiraModels.add(new LixeiraModelProdutoListaCompraInteligente());
        mLixeiraModels.add(new LixeiraModelReposicao());

        mLixeiraConsulta = new LixeiraConsulta();
    }

    /**
     * Two-phase flip: the first rotation hides the icon, its end swaps icon and background to the
     * new mark state, and the second rotation shows the result.
     */
    private void setAnimacoes(View v){
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.icon_rotate_left);
        mAnimation2 = AnimationUtils.loadAnimation(mActivity, R.anim.icon_rotate_right);
        final LinearLayout itemLayout = v.findViewById(R.id.lyLixeiraItemLayout);
        final ImageView iconeMarcacao = itemLayout.findViewById(R.id.ImgVw_Marcacao);
        final FrameLayout frameIcones = itemLayout.findViewById(R.id.FrmLayoutIcones);
        final ImageView iconeDinamico = itemLayout.findViewById(R.id.ImgVw_iconeDinamico);
        // Read now, while mCursor is still on the tapped row; other binds move it before the
        // animation ends.
        final boolean marcado = isRegChecked(mCursor);
        final int icone = getIconFromModule(mCursor);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is shared by both animations; acting only on the first keeps the
                // second from restarting the cycle. The mark is toggled before setAnimacoes, which
                // reads the tapped row's state and icon.
                if (animation == mAnimation) {
                    if (marcado) {
                        itemLayout.setBackgroundColor(getBackgroundColor());
                        iconeMarcacao.setImageResource(R.drawable.ic_checked);
                        iconeDinamico.setVisibility(View.GONE);
                    } else {
                        iconeDinamico.setImageResource(icone);
                        itemLayout.setBackground(null);
                        iconeMarcacao.setImageResource(R.drawable.ic_desmarcado);
                        iconeDinamico.setVisibility(View.VISIBLE);
                    }

                    frameIcones.clearAnimation();
                    frameIcones.setAnimation(mAnimation2);
                    frameIcones.startAnimation(mAnimation2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        };

        mAnimation.setAnimationListener(animationListener);
        mAnimation2.setAnimationListener(animationListener);

        frameIcones.clearAnimation();
        frameIcones.setAnimation(mAnimation);
        frameIcones.startAnimation(mAnimation);
    }

    /**
     * Resolves the itemSelected theme attribute as the highlight for marked rows. A resolved color
     * of 0 (unset or fully transparent) falls back to white.
     */
    private int getBackgroundColor(){
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[] {R.attr.itemSelected};
        TypedArray array = mActivity.obtainStyledAttributes(typedValue.data, attribute);
        int color = array.getColor(0, 0);

        array.recycle();

        return (color == 0 ? Color.WHITE: color );
    }

    /**
     * Linear search; Integer.equals with the int argument autoboxed compares values, not
     * references.
     */
    private boolean existeRegistroMarcado(int id){
        for (int i = 0; i < mRegistrosMarcados.size(); i++){
            if (mRegistrosMarcados.get(i).equals(id)){
                return true;
            }
        }

        return false;
    }

    /**
     * Toggles the id: it removes the id if present, otherwise it appends it. The listener is
     * notified in both cases, so it can refresh a marked-count display from getQuantMarcados.
     */
    private void setRegistroMarcado(int id){
        for (int i = 0; i < mRegistrosMarcados.size(); i++){
            if (mRegistrosMarcados.get(i).equals(id)){
                mRegistrosMarcados.remove(i);

                if (mListener != null)
                    mListener.onSelectRegistro();
                return;
            }
        }

        mRegistrosMarcados.add(id);
        if (mListener != null)
            mListener.onSelectRegistro();
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    /**
     * Called after each single-row toggle; marcarTodos does not call it.
     */
    public interface Listener{
        void onSelectRegistro();
    }

    /**
     * Builds one select per model and joins them with union all. For two models A and B, the text
     * has the shape "select <fixed cols> <A cols> <B cols> from A ... union all select <fixed
     * cols> <A cols as null> <B cols> from B ...", so every branch has the same column count.
     */
    private String createSQL(){
        String sql = "";
        String from = "", campos = "";

        for (int i = 0; i < mLixeiraModels.size(); i++) {
            LixeiraModelBase lixeiraModelBase = mLixeiraModels.get(i);
            sql += (i == 0 ? "" : " union all ");

            from = "";
            campos = "";

            sql += "select ";

            // Constant 0 for every row; iniciarCursor overwrites it with the row number. MARCADO
            // starts as null, and NOME_TABELA and ALIAS_TABELA carry the model's table name and
            // alias as string literals, so each row can be traced back to its model.
            campos += getCampo("0", CAMPO_ID);
            campos += getCampo("null", CAMPO_MARCADO);
            campos += getCampo("'" + lixeiraModelBase.getTabelaNome() + "'", CAMPO_NOME_TABELA);
            campos += getCampo("'" + lixeiraModelBase.getTabelaNome() + "'", CAMPO_NOME_TABELA);
            campos += getCampo("'" + lixeiraModelBase.getTabelaAlias() + "'", CAMPO_ALIAS_TABELA);
            // The model's real key, read back by excluir and passed to the model's excluir.
            campos += getCampo(lixeiraModelBase.getTabelaAlias() + "." + lixeiraModelBase.getCampoID(), CAMPO_REGISTRO_ID);

            // Emits the send-status and field columns of all models, real ones only for this
            // model. The from clause, joins, where filter and order by are then appended per
            // branch in that order.
            campos += getLixeiraCampos(lixeiraModelBase);
            from = getLixeiraFrom(lixeiraModelBase);

            sql += campos;
            sql += from;
            sql += lixeiraModelBase.getJoins();
            sql += getLixeiraFiltro(lixeiraModelBase);
            sql += lixeiraModelBase.getOrderBy();
        }

        return sql;
    }

    /**
     * Starts from the model's default filter and adds one condition per FiltroDef whose value is
     * set in mLixeiraConsulta. Unset client, company or date values add nothing. The date range is
     * inclusive at both ends.
     */
    private String getLixeiraFiltro(LixeiraModelBase lixeiraModelBase){
        String filtro = lixeiraModelBase.getFiltrosDefault();
        if (filtro == null) filtro = "";

        FiltroDef[] filtroDefs = lixeiraModelBase.getFiltrosDef();

        for (int i = 0; i < filtroDefs.length; i ++){
            FiltroTipo filtroTipo = filtroDefs[i].getFiltroTipo();
            String campo = filtroDefs[i].getCampo();

            switch (filtroTipo){
                case CLIENTE:
                    if (mLixeiraConsulta.getCadastroInteger() != null){
                        filtro = BaseDadosUtil.SetFiltroInteger(campo, filtro,
                                mLixeiraConsulta.getCadastroInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
                    }
                    break;

                case DATA_FIM:
                    if (mLixeiraConsulta.getDataFim() != null){
                        filtro = BaseDadosUtil.SetFiltroData(campo, filtro,
                                mLixeiraConsulta.getDataFim(), BaseDadosUtil.FiltroDataTipo.MENOR_OU_IGUAL);
                    }
                    break;

                case DATA_INI:
                    if (mLixeiraConsulta.getDataIni() != null){
                        filtro = BaseDadosUtil.SetFiltroData(campo, filtro,
                                mLixeiraConsulta.getDataIni(), BaseDadosUtil.FiltroDataTipo.MAIOR_OU_IGUAL);
                    }
                    break;

                case EMPRESA:
                    if (mLixeiraConsulta.getEmpresaInteger() != null){
                        filtro = BaseDadosUtil.SetFiltroInteger(campo, filtro,
                                mLixeiraConsulta.getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
                    }
                    break;

                case PEDIDO_ORIGEM:
                    // Added on every query, regardless of the dialog, so for models that declare
                    // this filter only sale and sale-quote origins appear. It compares the column
                    // with the TipoPedidoTipo ordinals.
                    filtro = BaseDadosUtil.SetFiltro("( (" + campo + " = " + String.valueOf(TiposPedido.TipoPedidoTipo.VENDA.ordinal()) + ")" +
                                    " or (" + campo + " = " + String.valueOf(TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA.ordinal()) + ") )"
                            , filtro);
                    break;
            }
        }

        if (mLixeiraConsulta.getStatusEnvio().getRegistroEnvio() == RegistroEnvio.PENDENTE &&
                mLixeiraConsulta.getStatusEnvio().getRegistroEnvio() != null) {

            filtro = BaseDadosUtil.SetFiltroInteger(getCampoStatusEnvio(lixeiraModelBase), filtro, RegistroEnvio.PENDENTE.ordinal(),
                    BaseDadosUtil.FiltroIntegerTipo.IGUAL);

            filtro = BaseDadosUtil.SetFiltroInteger(getCampoStatusEnvio(lixeiraModelBase), filtro, RegistroEnvio.ITEM_PENDENTE.ordinal(),
                    BaseDadosUtil.FiltroIntegerTipo.IGUAL, true);

            filtro = BaseDadosUtil.SetFiltroInteger(getCampoStatusEnvio(lixeiraModelBase), filtro, RegistroEnvio.DADOS_PENDENTE.ordinal(),
                    BaseDadosUtil.FiltroIntegerTipo.IGUAL, true);

        }else if (mLixeiraConsulta.getStatusEnvio().getRegistroEnvio() != null) {
            filtro = BaseDadosUtil.SetFiltroInteger(getCampoStatusEnvio(lixeiraModelBase), filtro,
                    mLixeiraConsulta.getStatusEnvio().getRegistroEnvio().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }

        // An empty filter yields an empty string, so a branch without conditions gets no where
        // clause.
        return (filtro.equals("") ? filtro : " where " + filtro + " ");
    }

    /**
     * Runs once per branch. lixeiraModelBasePrincipal is the branch's own model. Columns of the
     * other models become null, so the union lines up column by column. Example with models v and
     * p, where v is the principal: v's fields read v's tables, and p's fields are emitted as
     * (null).
     */
    private String getLixeiraCampos(LixeiraModelBase lixeiraModelBasePrincipal){
        String result = "";

        for (int i = 0; i < mLixeiraModels.size(); i++) {
            LixeiraModelBase lixeiraModelBase = mLixeiraModels.get(i);

            CampoDef[] campoDefs = lixeiraModelBase.getCamposDef();

            result += getCampoStatusEnvio(lixeiraModelBase, lixeiraModelBasePrincipal);

            for (int j = 0; j < campoDefs.length; j++){
                CampoDef campoDef = campoDefs[j];

                // Comparing by alias decides which model owns the branch, and campoDef's own alias
                // lets a field come from a joined table.
                String tabelaAlias = (lixeiraModelBasePrincipal.getTabelaAlias().equals(lixeiraModelBase.getTabelaAlias()) ?
                        campoDef.getTabelaAlias() + "." + campoDef.getCampoNome() : "null");

                // Only the very last field of the last model drops its trailing comma, because the
                // from clause follows directly.
                result += getCampo(tabelaAlias, getCampoAlias(lixeiraModelBase, campoDef),
                        !(i == mLixeiraModels.size() - 1 && j == campoDefs.length - 1));
            }
        }

        return result;
    }

    /**
     * Send status as a SQL case expression, checked in order. A negative own _id gives PENDENTE. A
     * detail row with a negative _id pointing at this record gives ITEM_PENDENTE. A row in the
     * change table for this record, or for a detail of it, gives DADOS_PENDENTE. Otherwise the
     * result is ENVIADO. The results are RegistroEnvio ordinals.
     */
    private String getCampoStatusEnvio(LixeiraModelBase lixeiraModelBase) {
        String tabelaAlias = lixeiraModelBase.getTabelaAlias();
        String tabelaDetalheNome = lixeiraModelBase.getTabelaDetalheNome();
        String tabelaDetalheFilhaFK = lixeiraModelBase.getTabelaDetalheFK();
        String tabelaNome = lixeiraModelBase.getTabelaNome();

        return "(case when (" + tabelaAlias + "._id < 0) then " + RegistroEnvio.PENDENTE.ordinal() +

                " \t\twhen exists(select reg_it._id from " + tabelaDetalheNome + " reg_it" +
                " where (reg_it." + tabelaDetalheFilhaFK + " = " + tabelaAlias + "._id) and (reg_it._id < 0) ) " +
                "then " + RegistroEnvio.ITEM_PENDENTE.ordinal() +

                " \t\twhen exists(select ch._id from change ch where ( (ch.pk_value = " + tabelaAlias + "._id) " +
                "and (ch.table_name='" + tabelaNome +"' ) ) or " +
                "       ( (ch.pk_master_value = " + tabelaAlias + "._id) and (ch.table_name='" + tabelaDetalheNome + "' ) ) ) " +
                "then " + RegistroEnvio.DADOS_PENDENTE.ordinal() +
                " \t\telse " + RegistroEnvio.ENVIADO.ordinal() + " end)";
    }

    /**
     * Identity comparison on the model instances from mLixeiraModels; non-owning models get a null
     * status column.
     */
    private String getCampoStatusEnvio(LixeiraModelBase lixeiraModelBase, LixeiraModelBase lixeiraModelBasePrincipal){

        if (lixeiraModelBase != lixeiraModelBasePrincipal){
            return getCampo("null", getStatusEnvioAlias(lixeiraModelBase));
        }

        return getCampo(getCampoStatusEnvio(lixeiraModelBase), getStatusEnvioAlias(lixeiraModelBase));
    }

    /**
     * For example, alias "v" gives the column "v_STATUS_ENVIO", which setStatusEnvio looks up by
     * name.
     */
    private String getStatusEnvioAlias(LixeiraModelBase lixeiraModelBase){
        return lixeiraModelBase.getTabelaAlias() + "_" + CAMPO_STATUS_ENVIO;
    }

    private String getLixeiraFrom(LixeiraModelBase lixeiraModelBase){
        return " from " + lixeiraModelBase.getTabelaNome() + " " + lixeiraModelBase.getTabelaAlias() + " ";
    }

    /**
     * Shorthand for a column that is followed by a comma.
     */
    private String getCampo(String campo, String as){
        return getCampo(campo, as, true);
    }

    /**
     * Wraps the expression in parentheses and appends the alias directly. For example, ("0",
     * "_id") gives " (0)_id, ", and with virgula false it gives " (0)_id ".
     */
    private String getCampo(String campo, String as, boolean virgula){
        return " " + "(" + campo+ ")" +  as + (virgula ? ", " : " ");
    }

    /**
     * Prefixing the model alias keeps names unique across models. For example, model "v", field
     * table "cli" and field alias "NOME" give "v_cli_NOME".
     */
    private String getCampoAlias(LixeiraModelBase lixeiraModelBase, CampoDef campoDef){
        return lixeiraModelBase.getTabelaAlias() + "_" + campoDef.getTabelaAlias() + "_" + campoDef.getCampoAlias();
    }

    /**
     * Produces view IDs in exactly the column order of the select, minus the _id column that
     * mFieldDefs covers with its leading -1. Each model contributes its status view, then its
     * field views, in mLixeiraModels order.
     */
    private int[] getLixeiraViewIDs(){
        ArrayList<Integer> intViewIDs = new ArrayList<>();

        // Placeholders for MARCADO, the two NOME_TABELA columns, ALIAS_TABELA and REGISTRO_ID.
        // Together with the -1 for _id, they keep model columns starting at index 6, and the
        // entries must stay in step with the fixed columns in createSQL.
        intViewIDs.add(0);
        intViewIDs.add(R.id.ImgVw_Marcacao);
        intViewIDs.add(0);
        intViewIDs.add(0);
        intViewIDs.add(0);

        for (int i = 0; i < mLixeiraModels.size(); i++){
            LixeiraModelBase lixeiraModelBase = mLixeiraModels.get(i);

            intViewIDs.add(lixeiraModelBase.getStatusEnvioViewID());

            CampoDef[] campoDefs = lixeiraModelBase.getCamposDef();

            for (int j = 0; j < campoDefs.length; j++){
                intViewIDs.add(campoDefs[j].getViewID());
            }
        }

        int[] intArray = new int[intViewIDs.size()];

        for (int i = 0; i < intViewIDs.size(); i++){
            intArray[i] = intViewIDs.get(i);
        }

        return intArray;
    }

    public void consultar() throws Exception {
        consultar(true);
    }

    /**
     * Clears the marks first, because they refer to row numbers of the previous cursor. It then
     * rebuilds the SQL from the current filter state, so changes in getLixeiraConsulta take effect
     * on the next call.
     */
    public void consultar(boolean aviso) throws Exception {
        marcarTodos(false);
        mLixeiraConsulta.setSQL(createSQL());

        Cursor cursor = mLixeiraConsulta.Consulta();

        Cursor matrixCursor = iniciarCursor(cursor);
        // The copy holds every row, so the database cursor is closed here.
        if (cursor != null) cursor.close();

        setConsulta(matrixCursor, aviso);
    }

    public void setConsulta(boolean aviso){
        setConsulta(mCursor, aviso);
    }

    /**
     * A null cursor means the query returned no rows. In that case the list is left empty, and
     * when aviso is true a "no records" toast is shown.
     */
    private void setConsulta(Cursor cursor, boolean aviso) {
        mCursor = cursor;
        RecyclerView recyclerView = mActivity.findViewById(R.id.LixeiraView_rvRegistros);

        // Detaching the old adapter first keeps the list from binding against a cursor that is
        // being replaced.
        recyclerView.setAdapter(null);

        if (mCursor != null) {
            mLixeiraViewIDs = getLixeiraViewIDs();
            colunas = mCursor.getColumnNames();
            // The -1 occupies position 0, so the view IDs start at index 1 and line up with the
            // cursor's columns.
            mFieldDefs.add(-1);

            for (int i = 0; i < mLixeiraViewIDs.length; i++) {
                mFieldDefs.add(mLixeiraViewIDs[i]);
            }

            if (mCursor != null){
                mCursorAdapter = new LixeiraAdapter(mCursor);
                recyclerView.setAdapter(mCursorAdapter);
            }

        }else if (aviso){
            Toast.makeText(mActivity, R.string.nenhum_registro_encontrado,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the row's model-specific icon from the model's main layout ID, and falls back to the
     * unmarked icon for an unknown layout.
     */
    public int getIconFromModule(Cursor cursor){
        int mainLayoutID = getLixeiraByCursor(cursor).getMainLayoutID();

        switch (mainLayoutID){
            case R.id.LixeiraItem_Pedido_lyMain:
                return R.drawable.ic_venda_titulo;

            case R.id.LixeiraItem_ProdutoListaBalanco_lyMain:
                return R.drawable.ic_balanco_titulo;

            case R.id.LixeiraItem_ProdutoListaCompraInteligente_lyMain:
                return R.drawable.ic_smartbuy;

            case R.id.LixeiraItem_ProdutoListaEtiqueta_lyMain:
                return R.drawable.ic_lista_impressao_titulo;

            case R.id.LixeiraItem_Reposicao_lyMain:
                return R.drawable.ic_reposicao_titulo;

            default:
                return R.drawable.ic_desmarcado;
        }
    }

    public LixeiraConsulta getLixeiraConsulta() {
        return mLixeiraConsulta;
    }

    /**
     * Reads _id at the cursor's current position, so callers must position the cursor first. Any
     * read failure counts as unmarked.
     */
    private boolean isRegChecked(Cursor cursor){
        try {
            int id = cursor.getInt(cursor.getColumnIndex(CAMPO_ID));
            return existeRegistroMarcado(id);
        }catch (Exception ignored) {
            Log.d("LixeiraControle", "isRegChecked");
        }
        return false;
    }

    /**
     * Copies every row into memory as strings, so the database cursor can be closed. It returns
     * null when the query has no rows.
     */
    private Cursor iniciarCursor(Cursor cursor){
        if (cursor == null){
            return null;
        }

        String [] colunas;
        cursor.moveToFirst();
        MatrixCursor matrixCursor = null;

        if (cursor.moveToFirst()){
            int id = 0;
            colunas = cursor.getColumnNames();
            matrixCursor = new MatrixCursor(colunas);

            while (!cursor.isAfterLast()) {
                MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();

                for (String coluna : colunas) {

                    // Gives each row a unique, zero-based id. With three result rows, _id becomes
                    // 0, 1 and 2, matching the adapter positions and the values stored in
                    // mRegistrosMarcados.
                    if (coluna.equals(CAMPO_ID)) {
                        rowBuilder.add(String.valueOf(id));
                    } else if (coluna.equals(CAMPO_MARCADO)) {
                        rowBuilder.add(String.valueOf(false));
                    } else {
                        rowBuilder.add(cursor.getString(cursor.getColumnIndex(coluna)));
                    }
                }

                id++;
                cursor.moveToNext();
            }
        }

        return matrixCursor;
    }

    /**
     * Unless formatarCampo handles the value, the column's raw string is shown. The status view
     * then gets its raw ordinal replaced by the translated label.
     */
    private void setViewValue(View v, Cursor cursor, int columnIndex, LixeiraModelBase lixeiraModelBase){
        if (!formatarCampo(v, cursor, columnIndex, lixeiraModelBase)){
            ((TextView)v).setText(cursor.getString(columnIndex));
        }

        if (v.getId() == lixeiraModelBase.getStatusEnvioViewID()){
            setStatusEnvio(v, cursor, lixeiraModelBase);
        }
    }

    /**
     * Returns true only when it has written the text. STRING, INTEGER, TIME and non-negative ID
     * values fall through to false and are shown raw. Any exception also yields false.
     */
    private boolean formatarCampo(View v, Cursor cursor, int columnIndex, LixeiraModelBase lixeiraModelBase){

        try {
            if (v instanceof TextView) {
                TextView txtView = (TextView)v;
                CampoTipo campoTipo = getCampoTipoByViewID(v, lixeiraModelBase);

                switch (campoTipo){

                    case ID:
                        // Negative ids belong to records not yet sent (see the PENDENTE case in
                        // getCampoStatusEnvio), so no number is shown for them.
                        if (cursor.getInt(columnIndex) < 0){
                            txtView.setText("");
                            return true;
                        }
                        break;

                    // Formats as currency with the decimal-places mask from Parametros.
                    case FLOAT:
                        txtView.setText(Formatadores.getInstance().formataMoeda(
                                cursor.getFloat(columnIndex), Parametros.getInstace().getCasasDecimaisMask()));

                        return true;

                    case DATE:
                        // Converts the SQLite date text for display; DATE_TIME below does the same
                        // with the time part.
                        txtView.setText(Formatadores.getInstance().formataDataSqliteStringToDate(
                                cursor.getString(columnIndex)));

                        return true;

                    case DATE_TIME:
                        txtView.setText(Formatadores.getInstance().formataDataHoraSqliteStringToDate(
                                cursor.getString(columnIndex)));

                        return true;
                }
            }
        }catch (Exception ignored) {
            Log.d("LixeiraControle", "formatarCampo");
        }

        return false;
    }

    /**
     * Looks up the CampoDef bound to the given view and returns its type, or null when the view
     * belongs to no field.
     */
    private CampoTipo getCampoTipoByViewID(View v, LixeiraModelBase lixeiraModelBase){
        for (int j = 0; j < lixeiraModelBase.getCamposDef().length; j++){
            CampoDef campoDef = lixeiraModelBase.getCamposDef()[j];

            if (v.getId() == campoDef.getViewID()){
                return campoDef.getCampoTipo();
            }
        }

        return null;
    }
    /**
     * Indexes RegistroEnvio.values() with the ordinal produced by the SQL case, so the enum order
     * must match those ordinals. A null or out-of-range value leaves the text unchanged.
     */
    private void setStatusEnvio(View v, Cursor cursor, LixeiraModelBase lixeiraModelBase){
        if (v instanceof TextView) {
            TextView txtView = (TextView)v;

            try {
                txtView.setText(
                        RegistroEnvio
                                .values()[
                                cursor.getInt(cursor.getColumnIndex(getStatusEnvioAlias(lixeiraModelBase))) ]
                                .getText());
            } catch (Exception ignored) {
                Log.d("LixeiraControle", "setStatusEnvio");
            }
        }
    }

    /**
     * Matches the row's ALIAS_TABELA value against each model's alias. It returns null when
     * nothing matches or the column can't be read.
     */
    private LixeiraModelBase getLixeiraByCursor(Cursor cursor){
        try {
            String tabelaAlias = cursor.getString(cursor.getColumnIndex(CAMPO_ALIAS_TABELA));

            for (int i = 0; i < mLixeiraModels.size(); i++) {
                LixeiraModelBase lixeiraModelBase = mLixeiraModels.get(i);

                if (lixeiraModelBase.getTabelaAlias().equals(tabelaAlias)) {
                    return lixeiraModelBase;
                }
            }

        }catch (Exception ignored){}

        return null;
    }

    /**
     * Walks every row of mCursor and, for each marked row, asks the owning model to delete its
     * REGISTRO_ID. It requires a non-null cursor from a previous query and leaves the cursor past
     * the last row.
     */
    public void excluir() throws Exception {

        if (mCursor.moveToFirst()) {
            while (!mCursor.isAfterLast()) {
                int registroID = mCursor.getInt(mCursor.getColumnIndex(CAMPO_ID));
                int lixeiraID = mCursor.getInt(mCursor.getColumnIndex(CAMPO_REGISTRO_ID));

                if (existeRegistroMarcado(registroID)){
                    getLixeiraByCursor(mCursor).excluir(lixeiraID);
                }

                mCursor.moveToNext();
            }
        }
    }

    /**
     * Always clears first. With marcar true, it then adds every row id of the current cursor.
     * Either way the adapter redraws, so icons and backgrounds follow the new state.
     */
    public void marcarTodos(boolean marcar){
        mRegistrosMarcados.clear();

        if (marcar && mCursor != null && mCursor.moveToFirst()){
            while (!mCursor.isAfterLast()){
                mRegistrosMarcados.add(
                        mCursor.getInt(mCursor.getColumnIndex(CAMPO_ID)));

                mCursor.moveToNext();
            }
        }

        if (mCursorAdapter != null){
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    public int getQuantMarcados(){
        return mRegistrosMarcados.size();
    }

    public FiltrosDialog.Campos getFiltroCampos() {
        return mFiltroCampos;
    }

    public void setFiltroCampos(FiltrosDialog.Campos filtroCampos) {
        mFiltroCampos = filtroCampos;
    }

    /**
     * Pairs a filter kind with the SQL column it applies to; getLixeiraFiltro turns each one into
     * a condition.
     */
    public static class FiltroDef{
        private final FiltroTipo mFiltroTipo;
        private final String mCampo;

        public FiltroDef(FiltroTipo filtroTipo, String campo){
            mFiltroTipo = filtroTipo;
            mCampo = campo;
        }

        public FiltroTipo getFiltroTipo() {
            return mFiltroTipo;
        }

        public String getCampo() {
            return mCampo;
        }
    }

    /**
     * Re-runs the query when the filter dialog applies new values, with the no-records toast
     * enabled.
     */
    @Override
    public void onSetFiltro() {
        try {
            consultar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ordinal doubles as the RecyclerView view type. getItemViewType returns it and
     * onCreateViewHolder indexes values() with it, so constants may be reordered but must keep a
     * layout each.
     */
    public enum LixeiraTipo{
        LIXEIRA_BALANCO(R.layout.lixeira_item_balanco),
        LIXEIRA_IMPRESSAO(R.layout.lixeira_item_lista_impressao),
        LIXEIRA_REPOSICAO(R.layout.lixeira_item_reposicao),
        LIXEIRA_VENDA(R.layout.lixeira_item_venda),
        LIXEIRA_COMPRAINTELIGENTE(R.layout.lixeira_item_comprainteligente);

        private final int mID;

        LixeiraTipo(int id){
            mID = id;
        }

        public int getId() {
            return mID;
        }
    }

    public enum FiltroTipo {
        PEDIDO_ORIGEM,
        EMPRESA,
        CLIENTE,
        DATA_INI,
        DATA_FIM
    }

    /**
     * One displayed field: the source table alias and column, the column alias used in the union,
     * the view that shows it, and how formatarCampo renders it.
     */
    public static class CampoDef {
        private final String mTabelaAlias;
        private final String mCampoNome;
        private final String mCampoAlias;
        private final int mViewID;
        private final CampoTipo mCampoTipo;

        public CampoDef(String tabelaAlias, String campoNome, String campoAlias, int viewID, CampoTipo campoTipo) {
            mTabelaAlias = tabelaAlias;
            mCampoNome = campoNome;
            mCampoAlias = campoAlias;
            mViewID = viewID;
            mCampoTipo = campoTipo;
        }

        public String getTabelaAlias() {
            return mTabelaAlias;
        }

        public String getCampoNome() {
            return mCampoNome;
        }

        public String getCampoAlias() {
            return mCampoAlias;
        }

        public int getViewID() {
            return mViewID;
        }

        public CampoTipo getCampoTipo() {
            return mCampoTipo;
        }
    }

    public enum CampoTipo{
        ID,
        STRING,
        FLOAT,
        INTEGER,
        DATE,
        TIME,
        DATE_TIME
    }

    public enum StatusEnvioFiltro {
        TODOS(R.string.Todos),
        PENDENTE(RegistroEnvio.PENDENTE),
        ITEM_PENDENTE(RegistroEnvio.ITEM_PENDENTE),
        DADOS_PENDENTE(RegistroEnvio.DADOS_PENDENTE),
        ENVIADO(RegistroEnvio.ENVIADO);

        final RegistroEnvio mRegistroEnvio;
        final int mValue;

        StatusEnvioFiltro(RegistroEnvio registroEnvio){
            mRegistroEnvio = registroEnvio;
            mValue = 0;
        }

        StatusEnvioFiltro(int value){
            mRegistroEnvio = null;
            mValue = value;
        }

        public RegistroEnvio getRegistroEnvio() {
            return mRegistroEnvio;
        }

        /**
         * The displayed label: the RegistroEnvio text when present, otherwise the stored string
         * resource.
         */
        @Override
        public String toString() {
            if (mRegistroEnvio != null) {
                return mRegistroEnvio.getText();
            }

            return ApplicationContext.get().getString(mValue);
        }
    }

    /**
     * Ordinals 0 to 3 are written into SQL by getCampoStatusEnvio and read back by position in
     * setStatusEnvio. Inserting or reordering constants changes both the stored meaning and the
     * labels.
     */
    public enum RegistroEnvio{
        PENDENTE(R.string.AguardandoEnvio),
        ITEM_PENDENTE(R.string.itens_pendente_envio),
        DADOS_PENDENTE(R.string.dados_pendente_envio),
        ENVIADO(R.string.listas_enviado);

        final int mText;

        RegistroEnvio(int text){
            mText = text;
        }

        public String getText(){
            return ApplicationContext.get().getString(mText);
        }
    }

    /**
     * Binds rows of the shared MatrixCursor by moving it to each position. Because several binds
     * and clicks move the same cursor, each method repositions it before reading.
     */
    public class LixeiraAdapter extends RecyclerView.Adapter<LixeiraAdapter.ViewHolder> {
        private Cursor mCursor;

        public LixeiraAdapter(Cursor cursor) {
            mCursor = cursor;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView mCardView;

            public ViewHolder(CardView cardView) {
                super(cardView);
                mCardView = cardView;
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a LixeiraTipo ordinal; the inflated layout's root must be a CardView.
            CardView itemLayoutView = (CardView)LayoutInflater.from(parent.getContext()).inflate(LixeiraTipo.values()[viewType].getId(), parent, false);
            return new ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(ViewHolder itemLayoutViewHolder, final int position) {
            // Positions the shared cursor on this row; the model lookup, icon choice and marked
            // check below all read this row.
            mCursor.moveToPosition(position);
            LixeiraModelBase lixeiraModelBase = getLixeiraByCursor(mCursor);

            ((ImageView)itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_Marcacao)).setImageResource(R.drawable.ic_desmarcado);
            ((ImageView)itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_iconeDinamico)).setImageResource(getIconFromModule(mCursor));

            if (isRegChecked(mCursor)) {
                itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_iconeDinamico).setVisibility(View.GONE);
                ((ImageView)itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_Marcacao)).setImageResource(R.drawable.ic_checked);
                itemLayoutViewHolder.mCardView.findViewById(R.id.lyLixeiraItemLayout).setBackgroundColor(getBackgroundColor());

            } else {
                itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_iconeDinamico).setVisibility(View.VISIBLE);
                ((ImageView)itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_Marcacao)).setImageResource(R.drawable.ic_desmarcado);
                ((ImageView)itemLayoutViewHolder.mCardView.findViewById(R.id.ImgVw_iconeDinamico)).setImageResource(getIconFromModule(mCursor));
                itemLayoutViewHolder.mCardView.findViewById(R.id.lyLixeiraItemLayout).setBackground(null);
            }

            // position is captured at bind time, so the click repositions the cursor to it.
            // setAnimacoes then reads the outer mCursor, which is the same object, on the tapped
            // row.
            itemLayoutViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mCursor.moveToPosition(position);
                        setRegistroMarcado(mCursor.getInt(mCursor.getColumnIndex(CAMPO_ID)));
                        setAnimacoes(view);
                    }catch (Exception ignored){
                        Log.d("LixeiraControle", "onItemClick");
                    }
                }
            });

            // Only this row's model's fields are bound, because the other models' columns are null
            // in this row. mFieldDefs.indexOf turns each view ID into its cursor column index.
            for (int i = 0; i < lixeiraModelBase.getCamposDef().length; i++) {
                View v = itemLayoutViewHolder.mCardView.findViewById(lixeiraModelBase.getCamposDef()[i].getViewID());
                setViewValue(v, mCursor, mFieldDefs.indexOf(lixeiraModelBase.getCamposDef()[i].getViewID()), lixeiraModelBase);
            }

            // Binds the send-status view, whose column index comes from mFieldDefs just like the
            // fields above.
            setViewValue(itemLayoutViewHolder.mCardView.findViewById(lixeiraModelBase.getStatusEnvioViewID()), mCursor,
                    mFieldDefs.indexOf(lixeiraModelBase.getStatusEnvioViewID()), lixeiraModelBase);
        }

        @Override
        public int getItemCount() {
            // The row count of the in-memory copy, one item per union row.
            return mCursor.getCount();
        }

        /**
         * Maps the row's model class to its LixeiraTipo ordinal, with -1 when no model class
         * matches.
         */
        @Override
        public int getItemViewType(int position) {
            mCursor.moveToPosition(position);

            LixeiraModelBase lixeiraModelBase = getLixeiraByCursor(mCursor);

            if (lixeiraModelBase instanceof LixeiraModelVenda){
                return LixeiraTipo.LIXEIRA_VENDA.ordinal();

            } else if (lixeiraModelBase instanceof LixeiraModelProdutoListaBalanco){
                return LixeiraTipo.LIXEIRA_BALANCO.ordinal();

            } else if (lixeiraModelBase instanceof LixeiraModelProdutoListaCompraInteligente){
                return LixeiraTipo.LIXEIRA_COMPRAINTELIGENTE.ordinal();

            } else if (lixeiraModelBase instanceof LixeiraModelProdutoListaEtiqueta){
                return LixeiraTipo.LIXEIRA_IMPRESSAO.ordinal();

            } else if (lixeiraModelBase instanceof LixeiraModelReposicao){
                return LixeiraTipo.LIXEIRA_REPOSICAO.ordinal();
            }

            return -1;
        }
    }

    /**
     * Must be called before any query or binding, since views, toasts, animations and theme colors
     * are all resolved through this activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
