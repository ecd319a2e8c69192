package genericFutura.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Um código de barras de um produto (tabela produto_codigo_barra). Códigos de caixa também são
 * linhas desta tabela, ligadas ao produto por produto_codigo_caixa.
 */
public class ProdutoCodigoBarra extends BaseCadastro {

    protected TrackableField<Integer> Fk_produto = addCampo("fk_produto", new TrackableField<Integer>(null), Integer.class);
    protected TrackableField<String> CodigoBarra = addCampo("codigo_barra", new TrackableField<String>(null), String.class);

    @Override
    protected String getTabela() {
        return "produto_codigo_barra";
    }

    public String getCodigoBarra() {
        return CodigoBarra.get();
    }
}
