/*
 * Prints a non-fiscal sales order receipt from the device database. The constructor looks up the
 * column width in layout_impressao before anything prints and throws if no layout is found.
 * imprimir reads the order row joined to company and customer, prints header, date and customer,
 * has imprimirItens print the items and return their count, then prints totals, notes and the
 * not-a-fiscal-document notice. Both cursors are closed by try-with-resources.
 */
package genericFutura.bluetooth;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Comprovante do pedido de venda (tabelas pedido/pedido_item do aparelho) no layout escolhido
 * nas configurações; a largura em colunas vem do layout (layout_impressao.colunas).
 */
public class BluetoothPrinterLayoutVenda extends BluetoothPrinterLayout
{
    /**
     * String.valueOf turns a null id into "null", so no order matches and imprimir throws.
     */
    private final Integer mPedidoId;

    public BluetoothPrinterLayoutVenda(BluetoothPrinter pPrinter, Integer pLayout, Integer pPedidoId) throws Exception
    {
        super(pPrinter, getColunas(pLayout));
        mPedidoId = pPedidoId;
    }

    private static int getColunas(Integer pLayout) throws Exception
    {
        // A null result is treated as a missing layout; a non-numeric value makes parseInt throw.
        String colunas = BaseDados.getInstance().getLoockup(String.valueOf(pLayout), "layout_impressao", "_id", "colunas", null);
        if (colunas == null)
            throw new Exception("Layout de impressão " + pLayout + " não encontrado.");
        return Integer.parseInt(colunas);
    }

    @Override
    protected void imprimir() throws Exception
    {
        String id = String.valueOf(mPedidoId);

        // The indexes below follow this select: 0 nro_pedido, 1 data_emissao, 2 total_pedido, 3
        // observacao, 4 company fantasia, 5 fk_cadastro, 6 customer fantasia; the left joins keep
        // the order when company or customer is missing, leaving 4 or 6 null.
        try (Cursor pedido = BaseDados.getInstance().select(
                "select p.nro_pedido, p.data_emissao, p.total_pedido, p.observacao, e.fantasia, p.fk_cadastro, c.fantasia "
                        + "from pedido p left join cadastro e on (e._id = p.fk_empresa) left join cadastro c on (c._id = p.fk_cadastro) "
                        + "where p._id = ?", new String[]{id}))
        {
            if (!pedido.moveToFirst())
                throw new Exception("Pedido " + id + " não encontrado.");

            if (!pedido.isNull(4))
                centro(pedido.getString(4), true);
            // Falls back to the internal id when nro_pedido is null.
            centro("PEDIDO Nº " + (pedido.isNull(0) ? id : pedido.getString(0)), true);
            traco();

            // The stored text is parsed with BaseCadastro.FORMATO_DATA_HORA and reprinted as
            // dd/MM/yyyy HH:mm; text in another format throws ParseException.
            if (!pedido.isNull(1))
                linha("Data: " + new SimpleDateFormat("dd/MM/yyyy HH:mm", LOCALE).format(
                        new SimpleDateFormat(BaseCadastro.FORMATO_DATA_HORA, Locale.US).parse(pedido.getString(1))));
            if (!pedido.isNull(5))
                linha("Cliente: " + pedido.getInt(5) + " - " + (pedido.isNull(6) ? "" : pedido.getString(6)));
            traco();

            int quantidadeItens = imprimirItens(id);
            traco();

            colunas("Qtde. itens", String.valueOf(quantidadeItens));
            // The stored order total is printed as is, not recomputed from the items.
            colunas("TOTAL R$", formatarValor(pedido.getDouble(2)));

            // Notes print only when not null and not blank.
            if (!pedido.isNull(3) && !pedido.getString(3).trim().isEmpty())
            {
                traco();
                linha(pedido.getString(3));
            }
        }

        // Printed after the cursor closes, on every successful run.
        traco();
        centro("NÃO É DOCUMENTO FISCAL", false);
    }

    /** Descrição e, na linha de baixo, quantidade x valor unitário e o total do item. */
    private int imprimirItens(String pPedidoId)
    {
        int quantidade = 0;

        colunas("QTD x VL UNIT", "VL TOTAL");
        // Ordered by sequencia and then _id, so items with equal sequencia keep id order; the left
        // join keeps items whose product is missing, printing the code and an empty description.
        try (Cursor itens = BaseDados.getInstance().select(
                "select i.fk_produto, pr.descricao, i.quantidade, i.valor_unitario from pedido_item i "
                        + "left join produto pr on (pr._id = i.fk_produto) where i.fk_pedido = ? order by i.sequencia, i._id",
                new String[]{pPedidoId}))
        {
            while (itens.moveToNext())
            {
                quantidade++;
                linha(itens.getInt(0) + " " + (itens.isNull(1) ? "" : itens.getString(1)));
                // The item total is computed here, e.g. 2 × 3.5 prints "7,00".
                colunas("  " + formatarQuantidade(itens.getDouble(2)) + " x " + formatarValor(itens.getDouble(3)),
                        formatarValor(itens.getDouble(2) * itens.getDouble(3)));
            }
        }
        // Counts item rows, not the sum of quantities.
        return quantidade;
    }
}
