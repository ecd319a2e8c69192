/*
 * Maps the cadastro table's display name, role flags and status through the base class's tracked
 * fields. The getters turn nulls into defaults, so callers always get plain values.
 */
package genericFutura.model.geral;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.sistema.BaseCadastro;

/** Dados de um cadastro (tabela cadastro) usados para validar e mostrar empresa, cliente e vendedor. */
public class CadastroLoockup extends BaseCadastro {
    private TrackableField<String> Fantasia = addCampo("fantasia", new TrackableField<String>(null), String.class);
    /**
     * The role flags are independent of each other, so one cadastro can be a company, client,
     * supplier and seller all at once.
     */
    private TrackableField<Boolean> Chk_empresa = addCampo("chk_empresa", new TrackableField<Boolean>(false), Boolean.class);
    private TrackableField<Boolean> Chk_cliente = addCampo("chk_cliente", new TrackableField<Boolean>(false), Boolean.class);
    private TrackableField<Boolean> Chk_fornecedor = addCampo("chk_fornecedor", new TrackableField<Boolean>(false), Boolean.class);
    private TrackableField<Boolean> Chk_vendedor = addCampo("chk_vendedor", new TrackableField<Boolean>(false), Boolean.class);
    private TrackableField<Integer> Status = addCampo("status", new TrackableField<Integer>(0), Integer.class);

    @Override
    protected String getTabela() {
        return "cadastro";
    }

    public String getFantasia() {
        return Fantasia.get();
    }

    public boolean getChk_empresa() {
        // Boolean.TRUE.equals makes a null field read as false.
        return Boolean.TRUE.equals(Chk_empresa.get());
    }

    public boolean getChk_cliente() {
        return Boolean.TRUE.equals(Chk_cliente.get());
    }

    public boolean getChk_fornecedor() {
        return Boolean.TRUE.equals(Chk_fornecedor.get());
    }

    public boolean getChk_vendedor() {
        return Boolean.TRUE.equals(Chk_vendedor.get());
    }

    public TiposCadastro.CadastroStatus getStatus() {
        // Status is stored as an ordinal. Null reads as the first CadastroStatus constant, and a
        // value outside the enum throws.
        return TiposCadastro.CadastroStatus.values()[Status.get() == null ? 0 : Status.get()];
    }
}
