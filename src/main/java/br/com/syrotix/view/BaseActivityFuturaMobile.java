/*
 * Navigation helpers for menu-driven screens, built on the ITEMS table of
 * ControleActivityFuturaMobile. A menu selection goes through onOpenMenuItemActivity. It does
 * nothing when the current screen already is the item or one of its sub-activities, prefers a
 * running sub-activity over the item's main screen, then passes to openMenuItemActivity for the
 * optional access check and to abrirActivity to start it. Online-query screens are one activity
 * class shared by several menu items, told apart by the "consulta_cliente" extra that
 * AbrirConsultaOnline sets and isActivityAtual reads.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.util.Log;

import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controle.ControleActivityFuturaMobile;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.view.BaseActivity;

public class BaseActivityFuturaMobile extends BaseActivity {
    /**
     * True only inside a ConsultaOnLineView whose parameters name this item's activity class,
     * compared by getName, as their query activity.
     */
    public boolean  isSubActivityCnsOnline(ControleActivityFuturaMobile.AppMenuItem item) {
        return item.getTipo() == ControleActivityFuturaMobile.Tipo.CONSULTA_ONLINE &&
                this instanceof ConsultaOnLineView &&
                ((ConsultaOnLineView) this).getParemetros().getCnsActivity().equals(item.getActivityClass().getName());
    }

    public boolean  isActivityCnsOnline(ControleActivityFuturaMobile.AppMenuItem item) {
        return item.getTipo() == ControleActivityFuturaMobile.Tipo.CONSULTA_ONLINE &&
                this instanceof ConsultaOnLineView;
    }

    public boolean  isActivityAtual(ControleActivityFuturaMobile.AppMenuItem item) {
        if(isActivityCnsOnline(item)){
            // Extra written by AbrirConsultaOnline; it is null when the screen was started without
            // it, which matches none of the four query cases below.
            ConsultaOnLineView.ConsultaOnlineTipo mCosultaTipo = (ConsultaOnLineView.ConsultaOnlineTipo) getIntent().getSerializableExtra("consulta_cliente");

            // One ConsultaOnLineView class serves several menu entries, so class equality alone is
            // not enough; for example the sales entry counts as current only when the extra is
            // VENDAS.
            switch (item.getMenuItemId()){
                case R.id.menu_consulta_online_vendas:
                    return getClass() == item.getActivityClass() && mCosultaTipo == ConsultaOnLineView.ConsultaOnlineTipo.VENDAS;
                case R.id.menu_consulta_online_contas_receber:
                    return getClass() == item.getActivityClass() && mCosultaTipo == ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER;
                case R.id.menu_consulta_online_contas_pagar:
                    return getClass() == item.getActivityClass() && mCosultaTipo == ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_PAGAR;
                case R.id.menu_consulta_online_mov_caixa:
                    return getClass() == item.getActivityClass() && mCosultaTipo == ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_MOV_CAIXA;
                default:
                    return getClass() == item.getActivityClass();
            }
        }else{
            return getClass() == item.getActivityClass();
        }
    }

    public boolean  isSubActivity(ControleActivityFuturaMobile.AppMenuItem item) {
        // Rows of other screens that belong to this item; null means the item has none.
        Class   subActivities[][]   = item.getSubActivities();
        if(subActivities == null)
            return false;

        for (int i=0; i<subActivities.length; i++) {
            for (int j = 0; j < subActivities[i].length; j++) {
                if (subActivities[i][j] == getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onOpenMenuItemActivity(ControleActivityFuturaMobile.AppMenuItem item){
        onOpenMenuItemActivity(item, null);
    }

    public void AbrirConsultaOnline(int  pMenuItemId, ConsultaOnLineView.ConsultaOnlineTipo pConsultaTipo){
        Intent intent   = new Intent(this, ConsultaOnLineView.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            intent.putExtra("consulta_cliente", pConsultaTipo);
            // toString gives "class " plus the full name, for example "class
            // br.com.syrotix.view.X", not getName().
            intent.putExtra("consulta_activity", getClass().toString());

            // An unknown menu id gives a null item; the exception it then raises is caught below
            // and shown to the user.
            onOpenMenuItemActivity(getAppMenuItemById(pMenuItemId), intent);

        }catch (Exception ex) {
            Log.e("CnsOnlineVendasView", "consultar", ex);
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    public void onOpenMenuItemActivity(ControleActivityFuturaMobile.AppMenuItem item, Intent pExtras){
        // Selecting the screen the user is already on, or one that belongs to the item, opens
        // nothing.
        if (!isActivityAtual(item) && !isSubActivity(item) && !isSubActivityCnsOnline(item)){
            if (item.getSubActivities() != null) {

                // Scanned from the last row and column back to the first, so the running
                // sub-activity listed last is opened instead of the item's main screen.
                for (int i = item.getSubActivities().length - 1; i >= 0; i--) {
                    for (int j = item.getSubActivities()[i].length - 1; j >= 0; j--) {
                        Class activityClass = item.getSubActivities()[i][j];

                        if(activityClass == getClass()){
                            return;
                        }

                        if (FuncoesUteis.isActivityRunning(activityClass)) {
                            openMenuItemActivity(item, activityClass,pExtras);
                            return;
                        }
                    }
                }
            }

            openMenuItemActivity(item, item.getActivityClass(), pExtras);
        }
    }

    public void openMenuItemActivity(final ControleActivityFuturaMobile.AppMenuItem item, final Class pActivityClass, final Intent pExtras){
        // Items without a validator open at once; otherwise the screen opens only from
        // onAcessoConcedido, and a denial just shows the error.
        if (item.getValidacaoAcesso() == null) {
            abrirActivity(pActivityClass, pExtras);

        } else {
            item.getValidacaoAcesso().onValidar(this, new ControleActivityFuturaMobile.ValidacaoAcessoListener() {
                @Override
                public void onAcessoConcedido() {
                    abrirActivity(pActivityClass,pExtras);
                }

                @Override
                public void onAcessoNegado(Exception ex) {
                    MensagemView.show(BaseActivityFuturaMobile.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                }
            });
        }
    }

    public void abrirActivity(Class pActivityClass, Intent pExtras) {
        // An online-query screen is finished before the next screen starts, so it does not remain
        // under the new one.
        if(this instanceof ConsultaOnLineView){
            finish();
        }

        abrirActivity(new Intent(this, pActivityClass), pExtras);
    }

    public void abrirActivity(Intent intent) {
        abrirActivity(intent, null);
    }

    public void abrirActivity(Intent intent, Intent pExtras) {
        // The extras of pExtras are merged into the intent, so the target class stays set while
        // keys such as consulta_cliente come along.
        if(pExtras != null)
            intent.putExtras(pExtras);

        startActivity(intent);
    }

    /**
     * Linear search of ITEMS; returns null when no item has this id.
     */
    public ControleActivityFuturaMobile.AppMenuItem getAppMenuItemById(int  pMenuItemId){
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            if (pMenuItemId == ControleActivityFuturaMobile.ITEMS[i].getMenuItemId()) {
                return ControleActivityFuturaMobile.ITEMS[i];
            }
        }

        return null;
    }

    /**
     * Returns the access module of the first item in ITEMS whose main activity or any sub-activity
     * is pClass, so position in ITEMS decides for a class listed under two items; null when none
     * matches.
     */
    public ModuloAcesso getModuloByClass(Class  pClass){
        for (int i = 0; i < ControleActivityFuturaMobile.ITEMS.length; i++) {
            ControleActivityFuturaMobile.AppMenuItem   item   = ControleActivityFuturaMobile.ITEMS[i];

            if (item.getActivityClass() == pClass) {
                return item.getModuloAcesso();
            }

            for (int j = 0; item.getSubActivities() != null && j < item.getSubActivities().length; j++) {
                for (int k = 0; k < item.getSubActivities()[j].length; k++) {
                    if (item.getSubActivities()[j][k] == pClass) {
                        return item.getModuloAcesso();
                    }
                }
            }
        }

        return null;
    }
}
