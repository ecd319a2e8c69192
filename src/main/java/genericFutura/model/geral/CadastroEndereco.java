/*
 * Maps one address row. Each addCampo registers a tracked field under its column name, getTabela
 * and getCampoMaster give the base class the table and the link column to the cadastro, and
 * Validar checks description and CEP unless they are switched off. The address type is stored as
 * the ordinal of CadastroEnderecoTipo.
 */
package genericFutura.model.geral;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;

/** Endereço de um cadastro (tabela cadastro_endereco). */
public class CadastroEndereco extends BaseCadastro {
    /**
     * Stored by ordinal, so the order of the constants must not change. The default 0 is
     * PRINCIPAL.
     */
    public enum CadastroEnderecoTipo {
        PRINCIPAL,
        COBRANCA,
        ENTREGA
    }

    /**
     * Package-private, so Cadastro.AddEnderecoEntrega can set the link without the public setter.
     */
    TrackableField<Integer> Fk_cadastro = addCampo("fk_cadastro", new TrackableField<Integer>(null), Integer.class);
    private TrackableField<Integer> Tipo_endereco = addCampo("tipo_endereco", new TrackableField<Integer>(0), Integer.class);
    private TrackableField<String> Descricao = addCampo("descricao", new TrackableField<String>(null), String.class);
    private TrackableField<String> Cep = addCampo("cep", new TrackableField<String>(null), String.class);
    private TrackableField<String> Logradouro = addCampo("logradouro", new TrackableField<String>(null), String.class);
    private TrackableField<String> Numero = addCampo("numero", new TrackableField<String>(null), String.class);
    private TrackableField<String> Complemento = addCampo("complemento", new TrackableField<String>(null), String.class);
    private TrackableField<String> Bairro = addCampo("bairro", new TrackableField<String>(null), String.class);
    private TrackableField<String> Cidade = addCampo("cidade", new TrackableField<String>(null), String.class);
    private TrackableField<String> Uf = addCampo("uf", new TrackableField<String>(null), String.class);

    /**
     * Both checks are on by default, and only the setters below turn them off.
     */
    private boolean mValidarCEP = true;
    private boolean mValidarDescricao = true;

    @Override
    protected String getTabela() {
        return "cadastro_endereco";
    }

    @Override
    protected String getCampoMaster() {
        return "fk_cadastro";
    }

    public void setValidarCEP(boolean validar) {
        mValidarCEP = validar;
    }

    public void setValidarDescricao(boolean validar) {
        mValidarDescricao = validar;
    }

    /** Descrição obrigatória e CEP de 8 dígitos, cada um só quando a validação está ligada. */
    @Override
    public void Validar() throws Exception {
        // A description made only of whitespace counts as empty.
        if (mValidarDescricao && (getDescricao() == null || getDescricao().trim().isEmpty()))
            throw new ExceptionRes(R.string.endereco_descricao_obrigatoria);
        // Non-digits are stripped first, so "12345-678" passes as 12345678, while "1234-567" (7
        // digits) and null fail.
        if (mValidarCEP && (getCep() == null || !getCep().replaceAll("\\D", "").matches("\\d{8}")))
            throw new ExceptionRes(R.string.endereco_cep_invalido);
    }

    //region Campos
    public void setFk_cadastro(Integer cadastro) {
        Fk_cadastro.set(cadastro);
    }

    public CadastroEnderecoTipo getTipo_endereco() {
        // A null value reads as 0 (PRINCIPAL). A stored number outside the enum throws.
        return CadastroEnderecoTipo.values()[Tipo_endereco.get() == null ? 0 : Tipo_endereco.get()];
    }

    public void setTipo_endereco(CadastroEnderecoTipo tipo) {
        // tipo must not be null, since its ordinal is what gets stored.
        Tipo_endereco.set(tipo.ordinal());
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
    }

    public String getCep() {
        return Cep.get();
    }

    public void setCep(String cep) {
        Cep.set(cep);
    }

    public String getLogradouro() {
        return Logradouro.get();
    }

    public void setLogradouro(String logradouro) {
        Logradouro.set(logradouro);
    }

    public String getNumero() {
        return Numero.get();
    }

    public void setNumero(String numero) {
        Numero.set(numero);
    }

    public String getComplemento() {
        return Complemento.get();
    }

    public void setComplemento(String complemento) {
        Complemento.set(complemento);
    }

    public String getBairro() {
        return Bairro.get();
    }

    public void setBairro(String bairro) {
        Bairro.set(bairro);
    }

    public String getCidade() {
        return Cidade.get();
    }

    public void setCidade(String cidade) {
        Cidade.set(cidade);
    }

    public String getUf() {
        return Uf.get();
    }

    public void setUf(String uf) {
        Uf.set(uf);
    }
    //endregion
}
