// Replication server stand-in (test/README program, not app code): registry of the server methods.
package servidor;

import servidor.comandos.AtivarToken;
import servidor.comandos.ConsultarSQL;
import servidor.comandos.EchoString;
import servidor.comandos.EnviarRegistros;
import servidor.comandos.ReceberPedido;
import servidor.comandos.ReceberTabelas;
import servidor.comandos.ValidarUsoTerminal;
import servidor.comandos.VersaoMinima;

/** Os comandos atendidos pelo servidor. Um comando novo: sua classe e uma linha aqui (nome completo, ex. new servidor.comandos.entrega.X()). */
final class Comandos {
    static final Comando[] LISTA = {
            new EchoString(),
            new ConsultarSQL(),
            new ReceberPedido(),
            new ReceberTabelas(),
            new EnviarRegistros(),
            new AtivarToken(),
            new ValidarUsoTerminal(),
            new VersaoMinima(),
            new servidor.comandos.venda.ReceberFicha(),
            new servidor.comandos.conferencia.CnsPedidoChaveAcesso(), new servidor.comandos.conferencia.VerificarPedidoEntrega(), new servidor.comandos.conferencia.CnsPedidoConferenciaVenda(), new servidor.comandos.conferencia.CnsPedidoConferenciaEntrega(), new servidor.comandos.conferencia.CnsPedidoSeparacao(), new servidor.comandos.conferencia.GerarPedidoConferencia(), new servidor.comandos.conferencia.GerarPedidoSeparacao(), new servidor.comandos.conferencia.GetNrosLote(), new servidor.comandos.conferencia.SetNrosLote(),
            new servidor.comandos.entrega.CnsPedidoControleEntrega(), new servidor.comandos.entrega.VerificarPedidoEntregaArray(), new servidor.comandos.entrega.RetornaDadosEntregas(), new servidor.comandos.entrega.GravarEntregas(),
            new servidor.comandos.acoesvenda.GetImpressoras(), new servidor.comandos.acoesvenda.Impressao(), new servidor.comandos.acoesvenda.Impressao.DocAuxiliar(), new servidor.comandos.acoesvenda.ImpressaoTexto(), new servidor.comandos.acoesvenda.GerarNota(), new servidor.comandos.acoesvenda.GetNfeXml(), new servidor.comandos.acoesvenda.GetFilaDocFiscalConfig(), new servidor.comandos.acoesvenda.BaixarPedido(), new servidor.comandos.acoesvenda.CancelarPedido(),
            new servidor.comandos.imagem.EnviarProdutoImagem(),
    };

    private Comandos() {
    }
}
