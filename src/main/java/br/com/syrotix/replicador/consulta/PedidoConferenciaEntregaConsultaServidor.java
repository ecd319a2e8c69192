/*
 * Runs a server query for orders in delivery conferência and converts its JSON answer into rows
 * for display. The caller sets the request parameters through the setters and calls consultar.
 * consultar hands the parameters to a ControleReplicacaoCnsPedidoConferenciaEntrega command and
 * executes it. When that command reports success, its returned JSON array is stored in this object
 * and this object's own finish listener fires. getResultado then flattens the stored array into
 * one map per row, keyed by fixed column names with formatted values.
 */
package br.com.syrotix.replicador.consulta;

import android.app.Activity;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.replicador.controle.ControleReplicacao;
import genericFutura.replicador.controle.ControleReplicacaoCnsPedidoConferenciaEntrega;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PedidoConferenciaEntregaConsultaServidor extends ControleReplicacao {

    //region Atributos

    private int pPedidoID;
    private int pEmpresaId;
    private int pCadastroId;
    private String pNroPedido;
    private int pPeriodo;
    private Date pPeriodoInicial;
    private Date pPeriodoFinal;
    private int pPrioridade;
    private int pTipoEntrega;
    private int pOrdenacao;
    /**
     * consultar never reads this field, because getpUsuarioID returns the logged-in user's id
     * instead.
     */
    private int pUsuarioID;
    /**
     * Stays null until a query succeeds; getResultado returns an empty list while it is null.
     */
    private TJSONArray ConsultaPedidoConferenciaEntrega = null;

    //endregion

    //region Metodos

    public void consultar(Activity context) throws DBXException {
        // Every parameter is read through its getter, so the user id sent is always the current
        // user from ControleAcesso.
        setConsultaPedidoConferenciaEntrega(getpPedidoID(), getpEmpresaId(), getpCadastroId(), getpNroPedido(),
                getpPeriodo(), getpPeriodoInicial(),
                getpPeriodoFinal(), getpPrioridade(),
                getpTipoEntrega(), getpOrdenacao(), getpUsuarioID(),
                context);

    }

    /**
     * Reads only the stored JSON array, so calling it before the success callback yields an empty
     * list or the previous query's rows.
     */
    public ArrayList<HashMap<String, String>> getResultado() {

        ArrayList<HashMap<String, String>> _LinhasRetorno = new ArrayList<>();
        HashMap<String, String> _LTLinha;
        ArrayList<String> _LTColunas = new ArrayList<>();
        ArrayList<ReplicadorBaseCmd.FormatTipo> _LTFormato = new ArrayList<>();

        // The column names and the formats below are parallel lists of 18 entries each, matched by
        // index. For example index 2 "data_emissao" is formatted as DATE, and index 12
        // "data_hora_inicio" as DATE_TIME. A new column needs its format added at the same
        // position.
        _LTColunas.add("id");
        _LTColunas.add("nro_pedido");
        _LTColunas.add("data_emissao");
        _LTColunas.add("total_pedido");
        _LTColunas.add("origem");
        _LTColunas.add("prioridade_entrega");
        _LTColunas.add("lkp_empresa_id");
        _LTColunas.add("lkp_empresa");
        _LTColunas.add("lkp_cadastro_id");
        _LTColunas.add("lkp_cadastro_razao");
        _LTColunas.add("lkp_cadastro_fantasia");
        _LTColunas.add("conferencia_id");
        _LTColunas.add("data_hora_inicio");
        _LTColunas.add("data_hora_fim");
        _LTColunas.add("status_conf");
        _LTColunas.add("lkp_sys_controle_entrega_tipo");
        _LTColunas.add("tipo_entrega");
        _LTColunas.add("cor");

        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.STRING);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.DATE);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.FLOAT);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.STRING);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.STRING);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.STRING);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.DATE_TIME);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.INTEGER);
        _LTFormato.add(ReplicadorBaseCmd.FormatTipo.STRING);

        // Each JSON object becomes one map. Each of its name/value pairs is compared with all 18
        // column names.
        if (ConsultaPedidoConferenciaEntrega != null) {
            //visitar o array Json..
            for (int i = 0; i < ConsultaPedidoConferenciaEntrega.size(); i++) {
                //Monta a linha
                _LTLinha = new HashMap<>();

                TJSONObject _LinhaJsonObj = ConsultaPedidoConferenciaEntrega.getAsJsonObject(i);
                //visitar todos as "Colunas" do Objeto JSON Linha(Coluna)
                for (int ii = 0; ii < _LinhaJsonObj.values().size(); ii++) {
                    int iii = 0;
                    // The value is stored under this list's spelling of the name, not the JSON's.
                    // JSON pairs with unknown names are ignored, and columns absent from the JSON
                    // are absent from the map rather than mapped to null.
                    while (iii < _LTColunas.size()) {
                        // Matching is by the whole name, ignoring case, so a pair named "id" or
                        // "lkp_empresa" fills only that column.
                        if (_LTColunas.get(iii).equalsIgnoreCase(_LinhaJsonObj.values().get(ii).name)) {
                            //O nome do Campo bate
                            _LTLinha.put(_LTColunas.get(iii), ReplicadorBaseCmd.getValorFormatado(_LinhaJsonObj.values().get(ii).value, _LTFormato.get(iii)));
                        }
                        iii++;
                    }
                }
                // A row is added even when none of its pairs matched, so the result always has one
                // map per JSON object.
                _LinhasRetorno.add(_LTLinha);
            }
        }

        return _LinhasRetorno;
    }

    //region setConsultaPedidoConferenciaEntrega
    public void setConsultaPedidoConferenciaEntrega(int pPedido,
                                                    int pEmpresa,
                                                    int pCadastro,
                                                    String pNroPedido,
                                                    int pPeriodo,
                                                    Date pPeriodoInicial,
                                                    Date pPeriodoFinal,
                                                    int pPrioridade,
                                                    int pTipoEntrega,
                                                    int pOrdenacao,
                                                    int pUsuario,
                                                    Activity context



    ) throws DBXException {
        // A fresh command object is created on each call, so concurrent queries do not share
        // parameters or results.
        ControleReplicacaoCnsPedidoConferenciaEntrega _GR = new ControleReplicacaoCnsPedidoConferenciaEntrega();

        _GR.setpPedidoID(pPedido);
        _GR.setpEmpresaId(pEmpresa);
        _GR.setpCadastroId(pCadastro);
        _GR.setpNroPedido(pNroPedido);
        _GR.setpPeriodo(pPeriodo);
        _GR.setpPeriodoInicial(pPeriodoInicial);
        _GR.setpPeriodoFinal(pPeriodoFinal);
        _GR.setpPrioridade(pPrioridade);
        _GR.setpTipoEntrega(pTipoEntrega);
        _GR.setpOrdenacao(pOrdenacao);
        _GR.setpUsuarioID(pUsuario);

        // The listener is attached only after execute has been called. On success it copies the
        // command's pRetorno into this object.
        _GR.execute(context);

        // On success, the server result is stored here first and then this object's own listener
        // is notified, so getResultado already sees the new rows. On error, nothing is stored and
        // the error is passed on to the listener.
        _GR.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The result is stored before the outer listener runs, so that listener can call
                // getResultado right away. The success path stores the new result over the
                // previous one; the error path leaves the previous result in place.
                setConsultaPedidoConferenciaEntrega(_GR.getpRetorno());
                getOnFinalizada().OnSucesso();
            }

            @Override
            public void OnErro(String erro) {
                getOnFinalizada().OnErro(erro);
            }
        });

    }
    //endregion

    //endregion

    //region Propriedades

    public int getpPedidoID() {
        return pPedidoID;
    }

    public void setpPedidoID(int pPedidoID) {
        this.pPedidoID = pPedidoID;
    }

    public int getpEmpresaId() {
        return pEmpresaId;
    }

    public void setpEmpresaId(int pEmpresaId) {
        this.pEmpresaId = pEmpresaId;
    }

    public int getpCadastroId() {
        return pCadastroId;
    }

    public void setpCadastroId(int pCadastroId) {
        this.pCadastroId = pCadastroId;
    }

    public String getpNroPedido() {
        return pNroPedido;
    }

    public void setpNroPedido(String pNroPedido) {
        this.pNroPedido = pNroPedido;
    }

    public int getpPeriodo() {
        return pPeriodo;
    }

    public void setpPeriodo(int pPeriodo) {
        this.pPeriodo = pPeriodo;
    }

    public Date getpPeriodoInicial() {
        return pPeriodoInicial;
    }

    public void setpPeriodoInicial(Date pPeriodoInicial) {
        this.pPeriodoInicial = pPeriodoInicial;
    }

    public Date getpPeriodoFinal() {
        return pPeriodoFinal;
    }

    public void setpPeriodoFinal(Date pPeriodoFinal) {
        this.pPeriodoFinal = pPeriodoFinal;
    }

    public int getpPrioridade() {
        return pPrioridade;
    }

    public void setpPrioridade(int pPrioridade) {
        this.pPrioridade = pPrioridade;
    }

    public int getpTipoEntrega() {
        return pTipoEntrega;
    }

    public void setpTipoEntrega(int pTipoEntrega) {
        this.pTipoEntrega = pTipoEntrega;
    }

    public int getpOrdenacao() {
        return pOrdenacao;
    }

    public void setpOrdenacao(int pOrdenacao) {
        this.pOrdenacao = pOrdenacao;
    }

    /**
     * Returns the logged-in user's id from ControleAcesso rather than the value given to
     * setpUsuarioID.
     */
    public int getpUsuarioID() {
        return ControleAcesso.getInstance().getUser_current().getId();
    }

    public void setpUsuarioID(int pUsuarioID) {
        this.pUsuarioID = pUsuarioID;
    }

    public TJSONArray getConsultaPedidoConferenciaEntrega() {
        return ConsultaPedidoConferenciaEntrega;
    }

    public void setConsultaPedidoConferenciaEntrega(TJSONArray consultaPedidoConferenciaEntrega) {
        ConsultaPedidoConferenciaEntrega = consultaPedidoConferenciaEntrega;
    }
    //endregion

}
