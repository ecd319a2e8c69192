/*
 * Combines two rows into one settings view for the app: the device row in parametros_dispositivo
 * (theme, replication server, local values) and a server-supplied mobile configuration in
 * parametros_servidor, chosen by the device row's fk_configuracao_mobile. A lazily built singleton
 * loads both through carregar. Each settings getter asks getConfig which of the two rows to read,
 * so the same getter can answer from either one, while every setter writes the device row only.
 * Enum settings are stored as ordinals, and null numbers or flags read as 0 or false. The device
 * row is written through ParametrosDispositivo.Save, which keeps it out of replication by default.
 */
package genericFutura.model.geral;

import android.content.ContentValues;
import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.geral.Tipos;
import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.interfaces.IOnGetParametros;

/**
 * Parâmetros do aplicativo. Junta a linha do aparelho (parametros_dispositivo: tema, servidor e os
 * valores locais) com a configuração mobile vinda do servidor (parametros_servidor). Quando o
 * aparelho usa a configuração do servidor, os valores de configuração vêm dela; as alterações
 * feitas nas telas vão sempre para a linha do aparelho.
 */
public class Parametros {

    /** Avisado quando o aparelho passa a usar (ou deixa de usar) a configuração do servidor. */
    public interface IOnChangeUsaConfiguracaoServidorListener {
        /**
         * Receives the negation of the new flag: true means the local fields may be edited again,
         * false means the server configuration has taken over.
         */
        void HabilitaCampos(boolean habilita);
    }

    /** Parâmetros do aparelho: linha única (_id = 1) de parametros_dispositivo. */
    public static class ParametrosDispositivo extends ParametrosServidor {
        /**
         * Fixed primary key of the single device row; Save creates this row on first use and
         * carregar always loads it.
         */
        public static final int ID = 1;

        /**
         * Ordinal of ParametrosTipos.TemaTipo; the default 0 selects the first theme.
         */
        TrackableField<Integer> Tema = addCampo("tema", new TrackableField<Integer>(0), Integer.class);

        //region Servidor de replicação
        TrackableField<String> ServidorIp = addCampo("servidor_ip", new TrackableField<String>(null), String.class);
        /**
         * Only read when ServidorIp is not blank; a null port then falls back to the app's default
         * port.
         */
        TrackableField<Integer> ServidorPorta = addCampo("servidor_porta", new TrackableField<Integer>(null), Integer.class);
        /**
         * Local-network address and port, handed to the replicator as IPLocal and PortaLocal; a
         * null port becomes 0.
         */
        TrackableField<String> ServidorIpLocal = addCampo("servidor_iplocal", new TrackableField<String>(null), String.class);
        TrackableField<Integer> ServidorPortaLocal = addCampo("servidor_portalocal", new TrackableField<Integer>(null), Integer.class);
        TrackableField<String> ServidorUsuario = addCampo("servidor_usuario", new TrackableField<String>(null), String.class);
        TrackableField<String> ServidorSenha = addCampo("servidor_senha", new TrackableField<String>(null), String.class);
        /**
         * Ordinal of ReplicadorConfig.ServidorPreferencial, default 0.
         */
        TrackableField<Integer> ServidorPreferencial = addCampo("servidor_preferencial", new TrackableField<Integer>(0), Integer.class);
        /**
         * Client id for the replicator; null is passed on as 0.
         */
        TrackableField<Integer> ServidorIdCliente = addCampo("servidor_id_cliente", new TrackableField<Integer>(null), Integer.class);
        TrackableField<Boolean> AutenticacaoLocal = addCampo("autenticacao_local", new TrackableField<Boolean>(false), Boolean.class);
        //endregion

        TrackableField<Integer> ConfiguracaoMobile = addCampo("fk_configuracao_mobile", new TrackableField<Integer>(null), Integer.class);
        /**
         * Decides whether getConfig reads the server configuration; change it through
         * Parametros.setUsaConfigServidor so the listener is told.
         */
        TrackableField<Boolean> UsaConfigServidor = addCampo("usa_config_servidor", new TrackableField<Boolean>(false), Boolean.class);

        /**
         * Inherits every column of ParametrosServidor and points them at the device table, so both
         * tables share the same setting columns plus the extra device columns declared here.
         */
        @Override
        protected String getTabela() {
            return "parametros_dispositivo";
        }

        public ParametrosTipos.TemaTipo getTema() {
            // A null theme reads as 0; a stored ordinal beyond the enum's size throws
            // ArrayIndexOutOfBoundsException.
            return ParametrosTipos.TemaTipo.values()[valor(Tema.get())];
        }

        public Integer getConfiguracaoMobileInteger() {
            return ConfiguracaoMobile.get();
        }

        /**
         * Returns the field object rather than its value, so callers can follow later changes to
         * the flag.
         */
        public TrackableField<Boolean> getUsaConfigServidorTrackable() {
            return UsaConfigServidor;
        }

        @Override
        public void Save() throws Exception {
            // The plain save never replicates, so the device row stays local unless Save(true) is
            // called.
            Save(false);
        }

        /**
         * Grava a linha do aparelho, criando-a na primeira vez. Com pReplicar falso a alteração
         * não entra na tabela change (os parâmetros do aparelho não são enviados ao servidor).
         */
        public void Save(boolean pReplicar) throws Exception {
            BaseDados bd = BaseDados.getInstance();
            // Remembers the database-wide replication flag so the finally block can restore it
            // even if the insert or the save throws.
            Boolean replicacao = bd.getReplicacao();
            bd.setReplicacao(pReplicar);
            try {
                // Looks up _id 1 in the device table; a null result means the row was never
                // created, so a bare row holding only _id is inserted first.
                if (bd.getLoockup(String.valueOf(ID), getTabela(), "_id", "_id", null) == null) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", ID);
                    // insert returns the database's error code on failure; the last error message
                    // is rethrown so the save stops before updating.
                    if (bd.insert(getTabela(), cv) == bd.getCodigoErro())
                        throw new Exception(bd.getUltimoErro().Menssage);
                }
                // Forces id 1 and the editing state regardless of how this object was loaded, so
                // the base save works on the row that now exists.
                setId(ID);
                setState(BaseCadastroState.EDITING);
                super.Save();
            } finally {
                bd.setReplicacao(replicacao);
            }
        }
    }

    /**
     * Shared instance returned by getInstace; setInstace may replace it.
     */
    private static Parametros sInstance;

    /**
     * Both objects are built once per Parametros and never replaced; carregar and
     * setConfiguracaoMobileInteger reload them in place.
     */
    private final ParametrosDispositivo mDispositivo = new ParametrosDispositivo();
    /**
     * Built by novaConfiguracaoServidor so the application can supply its own subclass of the
     * server configuration.
     */
    private final ParametrosServidor mServidor = novaConfiguracaoServidor();
    private IOnChangeUsaConfiguracaoServidorListener mOnChangeConfiguracaoServidor;

    //region Instância
    /** Nunca nulo: na primeira chamada lê o banco; sem banco ou sem linha ficam os valores padrão. */
    public static Parametros getInstace() {
        // The new instance is stored only after loading. A failed load is logged, and the instance
        // keeps its defaults plus whatever was read before the error.
        if (sInstance == null) {
            Parametros parametros = new Parametros();
            try {
                // Without a database instance nothing is loaded and the initial values of the
                // tracked fields stand.
                if (BaseDados.getInstance() != null)
                    parametros.carregar();
            } catch (Exception e) {
                Log.e("Parametros", "getInstace", e);
            }
            sInstance = parametros;
        }
        return sInstance;
    }

    public static void setInstace(Parametros parametros) {
        sInstance = parametros;
    }

    /** Lê a linha do aparelho e a configuração do servidor escolhida; false se o aparelho não tem linha. */
    public boolean carregar() throws Exception {
        boolean existe = mDispositivo.LoadDB(ParametrosDispositivo.ID);
        // Loads the server configuration named by the device row just read, so the device row must
        // be loaded first.
        mServidor.LoadDB(mDispositivo.getConfiguracaoMobileInteger());
        return existe;
    }

    private static ParametrosServidor novaConfiguracaoServidor() {
        try {
            // If the app object implements IOnGetParametros, its class is instantiated via
            // newInstance, which needs an accessible no-argument constructor; any failure is
            // logged and a plain ParametrosServidor is used.
            if (MobileApp.getInstance() instanceof IOnGetParametros)
                return ((IOnGetParametros) MobileApp.getInstance()).getParametrosServidor().newInstance();
        } catch (Exception e) {
            Log.e("Parametros", "novaConfiguracaoServidor", e);
        }
        return new ParametrosServidor();
    }

    public ParametrosDispositivo getInstanceDispositivo() {
        return mDispositivo;
    }

    public ParametrosServidor getInstanceServidor() {
        return mServidor;
    }

    /** A configuração em uso: a do servidor quando o aparelho a usa e ela foi carregada. */
    private ParametrosServidor getConfig() {
        // The server row wins only if the flag is on and a configuration with a non-zero id is
        // loaded. For example, flag on but id 0 still reads the device row. Since setters write
        // the device row, a value set while the server row wins is not seen by getters until the
        // flag is turned off.
        if (getUsaConfigServidor() && mServidor.getId() != null && mServidor.getId() != 0)
            return mServidor;
        return mDispositivo;
    }

    /**
     * null reads as 0, which for the enum getters picks the first constant.
     */
    private static int valor(Integer valor) {
        return valor == null ? 0 : valor;
    }

    /**
     * Only Boolean.TRUE counts; null and false both give false.
     */
    private static boolean valor(Boolean valor) {
        return Boolean.TRUE.equals(valor);
    }
    //endregion

    //region Configuração do servidor
    public void setOnChangeConfiguracaoServidorListener(IOnChangeUsaConfiguracaoServidorListener listener) {
        mOnChangeConfiguracaoServidor = listener;
    }

    public boolean getUsaConfigServidor() {
        return valor(mDispositivo.UsaConfigServidor.get());
    }

    public void setUsaConfigServidor(boolean usa) {
        // Changes only the in-memory field; nothing is written until the device row is saved.
        mDispositivo.UsaConfigServidor.set(usa);
        // The listener gets the inverse: fields are enabled when the server configuration is not
        // used.
        if (mOnChangeConfiguracaoServidor != null)
            mOnChangeConfiguracaoServidor.HabilitaCampos(!usa);
    }

    public Integer getConfiguracaoMobileInteger() {
        return mDispositivo.ConfiguracaoMobile.get();
    }

    public void setConfiguracaoMobileInteger(Integer id) throws Exception {
        // The server configuration is reloaded at once, so getConfig answers from the newly chosen
        // row without calling carregar.
        mDispositivo.ConfiguracaoMobile.set(id);
        mServidor.LoadDB(id);
    }
    //endregion

    //region Aparência
    public ParametrosTipos.TemaTipo getTema() {
        return mDispositivo.getTema();
    }

    public void setTema(ParametrosTipos.TemaTipo tema) {
        // Stored by ordinal, so reordering the TemaTipo constants changes which theme saved rows
        // select.
        mDispositivo.Tema.set(tema.ordinal());
    }
    //endregion

    //region Servidor de replicação
    /** Endereço do servidor para o replicador; sem endereço gravado usa o do aplicativo. */
    public static ReplicadorConfig getParametrosConfigReplicacao() {
        // Reads the shared instance, not this or any other Parametros object, and always reads the
        // device row, even when the server configuration is in use.
        ParametrosDispositivo d = getInstace().mDispositivo;
        ReplicadorConfig config = new ReplicadorConfig();
        // A null or whitespace-only IP takes both IP and port from the app and ignores any stored
        // port. Otherwise the stored IP is used and only a null port falls back: IP set with port
        // null gives the stored IP with the app's port.
        if (d.ServidorIp.get() == null || d.ServidorIp.get().trim().isEmpty()) {
            config.IP = MobileApp.getInstance().getServidorIP();
            config.Porta = MobileApp.getInstance().getServidorPort();
        } else {
            config.IP = d.ServidorIp.get();
            config.Porta = d.ServidorPorta.get() == null ? MobileApp.getInstance().getServidorPort() : d.ServidorPorta.get();
        }
        config.IPLocal = d.ServidorIpLocal.get();
        // A null local port or client id becomes 0; a null authentication flag becomes false.
        config.PortaLocal = valor(d.ServidorPortaLocal.get());
        config.Usuario = d.ServidorUsuario.get();
        config.Senha = d.ServidorSenha.get();
        config.ClienteID = valor(d.ServidorIdCliente.get());
        config.AutenticacaoLocal = valor(d.AutenticacaoLocal.get());
        config.Preferencial = getInstace().getServidor_Preferencial();
        return config;
    }

    public String getServidor_ip() {
        return mDispositivo.ServidorIp.get();
    }

    public void setServidor_ip(String ip) {
        mDispositivo.ServidorIp.set(ip);
    }

    public Integer getServidor_porta() {
        return mDispositivo.ServidorPorta.get();
    }

    public void setServidor_porta(Integer porta) {
        mDispositivo.ServidorPorta.set(porta);
    }

    public String getServidor_iplocal() {
        return mDispositivo.ServidorIpLocal.get();
    }

    public void setServidor_iplocal(String ip) {
        mDispositivo.ServidorIpLocal.set(ip);
    }

    public Integer getServidor_portalocal() {
        return mDispositivo.ServidorPortaLocal.get();
    }

    public void setServidor_portalocal(Integer porta) {
        mDispositivo.ServidorPortaLocal.set(porta);
    }

    public String getServidor_usuario() {
        return mDispositivo.ServidorUsuario.get();
    }

    public void setServidor_usuario(String usuario) {
        mDispositivo.ServidorUsuario.set(usuario);
    }

    public String getServidor_senha() {
        return mDispositivo.ServidorSenha.get();
    }

    public void setServidor_senha(String senha) {
        mDispositivo.ServidorSenha.set(senha);
    }

    public boolean getServidor_autenticacao_local() {
        return valor(mDispositivo.AutenticacaoLocal.get());
    }

    public void setServidor_autenticacao_local(Boolean autenticacaoLocal) {
        mDispositivo.AutenticacaoLocal.set(autenticacaoLocal);
    }

    public ReplicadorConfig.ServidorPreferencial getServidor_Preferencial() {
        // Null reads as ordinal 0; an ordinal beyond the enum throws.
        return ReplicadorConfig.ServidorPreferencial.values()[valor(mDispositivo.ServidorPreferencial.get())];
    }

    public void setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial preferencial) {
        mDispositivo.ServidorPreferencial.set(preferencial.ordinal());
    }

    public Integer getServidor_Id_Cliente() {
        return mDispositivo.ServidorIdCliente.get();
    }

    public void setServidor_Id_Cliente(Integer idCliente) {
        mDispositivo.ServidorIdCliente.set(idCliente);
    }
    //endregion

    //region Padrões da venda
    public Integer getEmpresaInteger() {
        return getConfig().Empresa.get();
    }

    public String getEmpresaFantasia() {
        Integer empresa = getEmpresaInteger();
        // Looks up the fantasia column of the cadastro row whose _id is the company id; gives null
        // when no company is set.
        return empresa == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(empresa), "cadastro", "_id", "fantasia", null);
    }

    public Integer getTabelaPrecoPadraoInteger() {
        return getConfig().TabelaPrecoPadrao.get();
    }

    public Integer getTipoPedidoInteger() {
        return getConfig().TipoPedido.get();
    }

    public Integer getClienteInteger() {
        return getConfig().Cliente.get();
    }

    public Integer getVendedorInteger() {
        return getConfig().Vendedor.get();
    }

    public Integer getVendedorExternoInteger() {
        return getConfig().VendedorExterno.get();
    }

    /** Terminal (tabela terminal) do aparelho no controle de caixa. */
    public Integer getTerminalInteger() {
        return getConfig().Terminal.get();
    }

    /** Usuário atual quando o controle de usuário está desligado. */
    public Integer getUsuarioPadraoInteger() {
        return getConfig().UsuarioPadrao.get();
    }

    public boolean getControla_usuario() {
        return valor(getConfig().ControlaUsuario.get());
    }

    public Tipos.ControlaProcessoVenda getControlaProcessoVenda() {
        return Tipos.ControlaProcessoVenda.values()[valor(getConfig().ControlaProcessoVenda.get())];
    }

    public ParametrosTipos.UsuarioVendedorTipo getUsuarioVendedor() {
        return ParametrosTipos.UsuarioVendedorTipo.values()[valor(getConfig().UsuarioVendedor.get())];
    }

    public ParametrosTipos.VisualizacaoVendedorTipo getVendedorVisualizaClientes() {
        return ParametrosTipos.VisualizacaoVendedorTipo.values()[valor(getConfig().VendedorVisualizaClientes.get())];
    }

    public ParametrosTipos.VisualizacaoVendasVendedorTipo getVendedorVisualizaVendas() {
        return ParametrosTipos.VisualizacaoVendasVendedorTipo.values()[valor(getConfig().VendedorVisualizaVendas.get())];
    }
    //endregion

    //region Digitação de produtos
    public ParametrosTipos.ProdutoCodigoTipo getProdutoCodigoTipos() {
        return ParametrosTipos.ProdutoCodigoTipo.values()[valor(getConfig().ProdutoCodigoTipo.get())];
    }

    public ParametrosTipos.DispositivoTipo getProdutoDigitacaoTipos() {
        return ParametrosTipos.DispositivoTipo.values()[valor(getConfig().ProdutoDigitacaoTipo.get())];
    }

    public ParametrosTipos.LeitorCodigoBarrasTipo getTipoLeitorCodigoBarras() {
        return ParametrosTipos.LeitorCodigoBarrasTipo.values()[valor(getConfig().TipoLeitorCodigoBarras.get())];
    }

    public boolean getUtilizaProdutoCodigoCaixa() {
        return valor(getConfig().UtilizaProdutoCodigoCaixa.get());
    }

    public boolean getConferenciaQuantidadeDigita() {
        return valor(getConfig().ConferenciaQuantidadeDigita.get());
    }

    public boolean getVendaQuantidadeDigita() {
        return valor(getConfig().VendaQuantidadeDigita.get());
    }

    public boolean getVendaValorDigita() {
        return valor(getConfig().VendaValorDigita.get());
    }

    public boolean getAvisaItemRepetidoBalanco() {
        return valor(getConfig().AvisaItemRepetidoBalanco.get());
    }

    public ParametrosTipos.PermiteMeiaCaixaTipo getPermiteMeiaCaixa() {
        return ParametrosTipos.PermiteMeiaCaixaTipo.values()[valor(getConfig().PermiteMeiaCaixa.get())];
    }

    /** Máscara de valores, ex.: 2 casas dá "#,##0.00". */
    public String getCasasDecimaisMask() {
        // CasasDecimaisValor defaults to 2 in ParametrosServidor, so an unset value gives
        // "#,##0.00".
        return mascara(valor(getConfig().CasasDecimaisValor.get()));
    }

    public int getCasasDecimaisQuantidade() {
        return valor(getConfig().CasasDecimaisQuantidade.get());
    }

    public String getCasasDecimaisQuantidadeMask() {
        return mascara(getCasasDecimaisQuantidade());
    }

    private static String mascara(int casas) {
        // Builds a decimal pattern: 0 places gives "#,##0", and 3 gives "#,##0.000", since the
        // first pass appends ".0" and each later pass one more "0". A negative count adds no
        // decimals.
        StringBuilder mascara = new StringBuilder("#,##0");
        for (int i = 0; i < casas; i++)
            mascara.append(i == 0 ? ".0" : "0");
        return mascara.toString();
    }
    //endregion

    //region Baixa do pedido
    public boolean getPedidoBaixaUtiliza() {
        return valor(getConfig().PedidoBaixaUtiliza.get());
    }

    public ParametrosTipos.PedidoBaixaTipo getTipoPedidoBaixa() {
        return ParametrosTipos.PedidoBaixaTipo.values()[valor(getConfig().TipoPedidoBaixa.get())];
    }

    public Tipos.PedidoBaixaAutomaticaTipo getTipoPedidoBaixaAutomatica() {
        return Tipos.PedidoBaixaAutomaticaTipo.values()[valor(getConfig().TipoPedidoBaixaAutomatica.get())];
    }

    public Integer getPedidoBaixaNroCaixa() {
        return getConfig().PedidoBaixaNroCaixa.get();
    }

    public boolean getImprimeDocAuxiliar() {
        return valor(getConfig().ImprimeDocAuxiliar.get());
    }
    //endregion

    //region Listas
    public Integer getTipoListaPadraoInteger() {
        return getConfig().TipoListaPadrao.get();
    }

    public void setTipoListaPadraoInteger(Integer tipo) {
        // Like every setter here, it writes the device row only, so while the server configuration
        // is in use getTipoListaPadraoInteger keeps returning the server value.
        mDispositivo.TipoListaPadrao.set(tipo);
    }

    public Integer getOrdemListaPadraoInteger() {
        return getConfig().OrdemListaPadrao.get();
    }

    public void setOrdemListaPadraoInteger(Integer ordem) {
        mDispositivo.OrdemListaPadrao.set(ordem);
    }
    //endregion

    //region Impressora bluetooth
    public boolean getUtilizaImpressoraBluetooth() {
        return valor(getConfig().UtilizaImpressoraBluetooth.get());
    }

    public void setUtilizaImpressoraBluetooth(Boolean utiliza) {
        mDispositivo.UtilizaImpressoraBluetooth.set(utiliza);
    }

    public Integer getImpressoraBluetoothTipoInteger() {
        return getConfig().ImpressoraBluetoothTipo.get();
    }

    public void setImpressoraBluetoothTipoInteger(Integer tipo) {
        mDispositivo.ImpressoraBluetoothTipo.set(tipo);
    }

    public BluetoothPrinterBuilder.BluetoothPrinterType getImpressoraBluetoothTipo() {
        // Reads the type through getConfig; null maps to the first BluetoothPrinterType.
        return BluetoothPrinterBuilder.BluetoothPrinterType.values()[valor(getImpressoraBluetoothTipoInteger())];
    }

    public Integer getImpressoraBluetooth() {
        return getConfig().ImpressoraBluetooth.get();
    }

    public void setImpressoraBluetooth(Integer impressora) {
        mDispositivo.ImpressoraBluetooth.set(impressora);
    }

    public String getImpressoraBluetoothNome() {
        return getConfig().ImpressoraBluetoothNome.get();
    }

    public void setImpressoraBluetoothNome(String nome) {
        mDispositivo.ImpressoraBluetoothNome.set(nome);
    }

    /** 0 quando nenhum layout foi escolhido. */
    public Integer getLayoutFuturaMobileInteger() {
        Integer layout = getConfig().LayoutFuturaMobile.get();
        // Unlike the other layout getters, this one turns null into 0, so
        // getLayoutFuturaMobileDescricao looks up _id 0 instead of returning null.
        return layout == null ? 0 : layout;
    }

    public void setLayoutFuturaMobileInteger(Integer layout) {
        mDispositivo.LayoutFuturaMobile.set(layout);
    }

    public String getLayoutFuturaMobileDescricao() {
        return getLayoutDescricao(getLayoutFuturaMobileInteger());
    }

    public Integer getLayoutListaEscolarInteger() {
        return getConfig().LayoutListaEscolar.get();
    }

    public void setLayoutListaEscolarInteger(Integer layout) {
        mDispositivo.LayoutListaEscolar.set(layout);
    }

    public String getLayoutListaEscolarDescricao() {
        return getLayoutDescricao(getLayoutListaEscolarInteger());
    }

    public Integer getLayoutMovimentacaoCaixaInteger() {
        return getConfig().LayoutMovimentacaoCaixa.get();
    }

    public void setLayoutMovimentacaoCaixaInteger(Integer layout) {
        mDispositivo.LayoutMovimentacaoCaixa.set(layout);
    }

    public String getLayoutMovimentacaoCaixaDescricao() {
        return getLayoutDescricao(getLayoutMovimentacaoCaixaInteger());
    }

    private static String getLayoutDescricao(Integer layout) {
        // Reads the descricao column of layout_impressao for the given _id; a null id gives null
        // without touching the database.
        return layout == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(layout), "layout_impressao", "_id", "descricao", null);
    }
    //endregion
}
