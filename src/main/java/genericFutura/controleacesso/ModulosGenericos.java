package genericFutura.controleacesso;

/** Módulos de acesso comuns aos aplicativos. */
public class ModulosGenericos {
    public static final ModuloAcesso SysModulo_ConsultaPedidoServidor = new ModuloAcesso(101);
    public static final ModuloAcesso SysModulo_EditarPedidoServidor = new ModuloAcesso(102);
}
