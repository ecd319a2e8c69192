package genericFutura.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.sistema.BaseCadastro;

/** Tipo de pedido (tabela tipo_pedido); tipo guarda o ordinal de TiposPedido.TipoPedidoTipo. */
public class TipoPedido extends BaseCadastro {

    protected TrackableField<String> Descricao = addCampo("descricao", new TrackableField<String>(null), String.class);
    protected TrackableField<Integer> Tipo = addCampo("tipo", new TrackableField<Integer>(null), Integer.class);

    @Override
    protected String getTabela() {
        return "tipo_pedido";
    }

    public String getDescricao() {
        return Descricao.get();
    }

    /** null quando nenhum tipo está carregado. */
    public TiposPedido.TipoPedidoTipo getTipo() {
        return Tipo.get() == null ? null : TiposPedido.TipoPedidoTipo.values()[Tipo.get()];
    }
}
