/*
 * Declares the app's access modules as ModuloAcesso constants. Each is built once when the class
 * loads, so every reference, such as the ITEMS table, shares the same instance.
 */
package br.com.syrotix.controleacesso;

import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.controleacesso.ModulosGenericos;

/** Módulos de acesso do Futura Mobile (sistema 3201). */
public class FuturaMobileModulo extends ModulosGenericos {
    public static final ModuloAcesso SysModulo_FuturaMobile = new ModuloAcesso(320100);
    /**
     * The seven constants from here through SysModulo_EntregaTransportadora are the modules that
     * ITEMS attaches to menu entries.
     */
    public static final ModuloAcesso SysModulo_Conferencia = new ModuloAcesso(320101);
    public static final ModuloAcesso SysModulo_ConferenciaProcesso = new ModuloAcesso(320102);
    public static final ModuloAcesso SysModulo_Separacao = new ModuloAcesso(320103);
    public static final ModuloAcesso SysModulo_ConferenciaEntrega = new ModuloAcesso(320104);
    public static final ModuloAcesso SysModulo_RetiraLoja = new ModuloAcesso(320105);
    public static final ModuloAcesso SysModulo_EntregaPropria = new ModuloAcesso(320106);
    public static final ModuloAcesso SysModulo_EntregaTransportadora = new ModuloAcesso(320107);
    /**
     * None of the constants from here down is attached to a menu entry in ITEMS.
     */
    public static final ModuloAcesso SysModulo_BaixaPedido = new ModuloAcesso(320108);
    public static final ModuloAcesso SysModulo_CancelarVendaConcluida = new ModuloAcesso(320109);
    public static final ModuloAcesso SysModulo_CancelarVendaAndamento = new ModuloAcesso(320110);
    public static final ModuloAcesso SysModulo_CancelarBaixa = new ModuloAcesso(320111);
    public static final ModuloAcesso SysModulo_CancelarNotaFiscal = new ModuloAcesso(320112);
}
