/*
 * Maps one row of the pedido table and its pedido_item rows onto trackable fields, each registered
 * with addCampo under its column name. The item hooks give the base class the child table, the
 * column that links an item to its order, a factory for empty items and a way to stamp the order
 * id on an item. Enum-typed columns are stored as ordinals: setters write ordinal(), getStatus
 * indexes values(), and getTipoPedidoTipo loads a TipoPedido row to translate fk_tipo_pedido. The
 * remaining members each read or write a single field.
 */
package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import java.util.ArrayList;
import java.util.Date;

/**
 * Pedido (tabela pedido) com seus itens (pedido_item). status, origem, situacao e processo_status
 * guardam ordinais de TiposComum.PedidoStatus, TiposPedido.PedidoOrigem, TiposPedido.PedidoSituacao
 * e do status de processo gravado pelas conferências e separações.
 */
public class Pedido extends BaseCadastroItens<PedidoItem> {

    protected TrackableField<String> NroPedido = addCampo("nro_pedido", new TrackableField<String>(null), String.class);
    protected TrackableField<Integer> Fk_empresa = addCampo("fk_empresa", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_cadastro = addCampo("fk_cadastro", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_tipo_pedido = addCampo("fk_tipo_pedido", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_tabela_preco = addCampo("fk_tabela_preco", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_vendedor = addCampo("fk_vendedor", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_vendedor_externo = addCampo("fk_vendedor_externo", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Integer> Fk_usuario = addCampo("fk_usuario", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<Date> DataEmissao = addCampo("data_emissao", new TrackableField<Date>(null), Date.class);
    protected TrackableField<Date> DataBaixa = addCampo("data_baixa", new TrackableField<Date>(null), Date.class);
    /**
     * Starts at 0 rather than null, unlike the foreign keys, so a new order has a numeric total
     * before setTotalPedido is called.
     */
    protected TrackableField<Float> TotalPedido = addCampo("total_pedido", new TrackableField<Float>(0f), Float.class);
    /**
     * Status, Origem, Situacao, ProcessoStatus and PrioridadeEntrega default to 0, which getStatus
     * reads as the first PedidoStatus constant.
     */
    protected TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> Origem = addCampo("origem", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> Situacao = addCampo("situacao", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> ProcessoStatus = addCampo("processo_status", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> PrioridadeEntrega = addCampo("prioridade_entrega", new TrackableField<Integer>(0), Integer.class);
    protected TrackableField<Integer> QtdVolume = addCampo("qtd_volume", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<String> Especie = addCampo("especie", new TrackableField<String>(null), String.class);
    protected TrackableField<String> Observacao = addCampo("observacao", new TrackableField<String>(null), String.class);

    @Override
    protected String getTabela() {
        return "pedido";
    }

    //region Itens

    @Override
    protected String getTabelaItem() {
        return "pedido_item";
    }

    @Override
    protected String getCampoMestreItem() {
        return "fk_pedido";
    }

    @Override
    protected PedidoItem novoItem() {
        return new PedidoItem();
    }

    @Override
    protected void setMestre(PedidoItem pItem, Integer pId) {
        // Receives the id of the order; Fk_pedido is protected in PedidoItem and is reachable here
        // because both classes share a package.
        pItem.Fk_pedido.set(pId);
    }

    public ArrayList<PedidoItem> getPedidoItens() {
        return getItens();
    }

    //endregion

    public TiposComum.PedidoStatus getStatus() {
        // A null column counts as 0, and any other value picks the constant at that position. For
        // example, Status 2 gives the third PedidoStatus constant, and a value past the last
        // constant throws ArrayIndexOutOfBoundsException.
        return TiposComum.PedidoStatus.values()[Status.get() == null ? 0 : Status.get()];
    }

    /** Tipo do tipo de pedido do pedido; null se o tipo não estiver no aparelho. */
    public TiposPedido.TipoPedidoTipo getTipoPedidoTipo() throws Exception {
        // A new TipoPedido is loaded on each call, so the result follows the current tipo_pedido
        // row. When the row is found but its tipo column is null, getTipo also yields null.
        TipoPedido lTipoPedido = new TipoPedido();
        return lTipoPedido.LoadDB(Fk_tipo_pedido.get()) ? lTipoPedido.getTipo() : null;
    }

    public void setQtdVolume(Integer pQtdVolume) {
        QtdVolume.set(pQtdVolume);
    }

    public void setEspecie(String pEspecie) {
        Especie.set(pEspecie);
    }

    public void setProcessoStatusInteger(int pProcessoStatus) {
        // Takes a raw int, unlike setStatus and setOrigem, so the caller must pass a value already
        // valid for the process status it stands for.
        ProcessoStatus.set(pProcessoStatus);
    }

    public String getNroPedido() {
        return NroPedido.get();
    }

    public Integer getEmpresaInteger() {
        return Fk_empresa.get();
    }

    public void setEmpresaInteger(Integer pEmpresa) {
        Fk_empresa.set(pEmpresa);
    }

    public Integer getCadastroInteger() {
        return Fk_cadastro.get();
    }

    public void setCadastroInteger(Integer pCadastro) {
        Fk_cadastro.set(pCadastro);
    }

    public Integer getTipoPedidoInteger() {
        return Fk_tipo_pedido.get();
    }

    public void setTipoPedidoInteger(Integer pTipoPedido) {
        Fk_tipo_pedido.set(pTipoPedido);
    }

    public void setTabelaPrecoInteger(Integer pTabelaPreco) {
        Fk_tabela_preco.set(pTabelaPreco);
    }

    public void setVendedorInteger(Integer pVendedor) {
        Fk_vendedor.set(pVendedor);
    }

    public void setVendedorExternoInteger(Integer pVendedor) {
        Fk_vendedor_externo.set(pVendedor);
    }

    public void setUsuarioInteger(Integer pUsuario) {
        Fk_usuario.set(pUsuario);
    }

    public void setDataEmissao(Date pDataEmissao) {
        DataEmissao.set(pDataEmissao);
    }

    public void setTotalPedido(Float pTotal) {
        TotalPedido.set(pTotal);
    }

    public void setStatus(TiposComum.PedidoStatus pStatus) {
        // Stores the position of the constant, so reordering PedidoStatus would change the meaning
        // of every saved status. A null argument throws NullPointerException.
        Status.set(pStatus.ordinal());
    }

    public void setOrigem(TiposPedido.PedidoOrigem pOrigem) {
        // Same ordinal rule as setStatus, here for PedidoOrigem.
        Origem.set(pOrigem.ordinal());
    }
}
