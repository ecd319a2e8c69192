package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.view.View;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;

import genericFutura.dialog.FiltrosDialog;

/**
 * Base dos filtros das consultas de conferência, separação e controle de entrega: o escolhido numa
 * consulta de lookup vai para o campo com a descrição do registro.
 */
abstract class PedidoFiltrosDialog extends FiltrosDialog {

    PedidoFiltrosDialog(Activity activity, FiltrosDialogListener listener, View anchor) {
        super(activity, listener, anchor);
    }

    /** Resultado de uma consulta aberta por um Getlookup (viewId é o do Getlookup). */
    protected void onConsulta(Object valor, Integer viewId) {
        setCampoLookup(viewId, (Integer) valor, getDescricao(viewId, (Integer) valor));
    }

    /** Descrição do registro escolhido; os lookups são de cadastro, salvo os que a subclasse trata. */
    protected String getDescricao(int viewId, Integer id) {
        return BaseDados.getInstance().getLoockup(String.valueOf(id), "cadastro", "_id", "fantasia", null);
    }

    /** O código é de um cadastro marcado com o tipo (chk_empresa, chk_cliente…). */
    protected static boolean isCadastro(Integer id, String tipo) {
        return BaseDados.getInstance().getLoockup(String.valueOf(id), "cadastro", "_id", "_id", tipo + " = 1") != null;
    }

    /** Código e descrição de um lookup de cadastro; 0 = nenhum. */
    protected void putCadastro(Campos campos, String nome, int viewId, int id) {
        campos.put(nome, id == 0 ? null : id);
        campos.put(nome + "_descricao", id == 0 ? null : getDescricao(viewId, id));
    }

    /** Código de um lookup de cadastro (0 = nenhum); um código que não é do tipo é recusado com a mensagem. */
    protected static int getCadastro(Campos campos, String nome, String tipo, int mensagem) throws ExceptionRes {
        Integer id = (Integer) campos.get(nome);
        if (id != null && !isCadastro(id, tipo))
            throw new ExceptionRes(mensagem);
        return id == null ? 0 : id;
    }

    protected static int getInt(Campos campos, String nome) {
        return campos.get(nome) == null ? 0 : (Integer) campos.get(nome);
    }

    /** Texto digitado sem espaços nas pontas; vazio é null. */
    protected static String getTexto(Campos campos, String nome) {
        String texto = (String) campos.get(nome);
        return texto == null || texto.trim().isEmpty() ? null : texto.trim();
    }
}
