package genericFutura.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;
import futura.android.util.br.customizacoes.GetlookupDate;

/**
 * Base dos diálogos de filtros das consultas. Os valores que o usuário edita ficam em Campos
 * (não na consulta) até a confirmação: "Filtrar" chama onAplicarCampos, fecha o diálogo e avisa
 * o FiltrosDialogListener. A tela guarda getCampos() enquanto o diálogo está aberto e, após ser
 * recriada, reabre-o com setCampos, sem perder o que foi digitado.
 * <p>
 * As views do layout com id são ligadas aos campos pelo nome do id: EditText (String),
 * CompoundButton (Boolean), Spinner (Integer, posição), GetlookupDate (Date; o toque abre o
 * calendário) e Getlookup (Integer, o código digitado; a descrição fica em "nome_descricao").
 */
public abstract class FiltrosDialog {
    public interface FiltrosDialogListener {
        void onSetFiltro();
    }

    /** Valores dos campos do diálogo, por nome. */
    public static class Campos {
        private final HashMap<String, Object> mValores = new HashMap<>();

        public Object get(String nome) {
            return mValores.get(nome);
        }

        public void put(String nome, Object valor) {
            mValores.put(nome, valor);
        }

        public boolean contains(String nome) {
            return mValores.containsKey(nome);
        }
    }

    private final Activity mActivity;
    private final FiltrosDialogListener mListener;
    private final View mAnchor;

    private Campos mCampos = new Campos();
    private boolean mCamposRestaurados;
    private boolean mAnimationOnShow = true;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private AlertDialog mDialog;
    private View mView;

    protected FiltrosDialog(Activity activity, FiltrosDialogListener listener, View anchor) {
        mActivity = activity;
        mListener = listener;
        mAnchor = anchor;
    }

    //region Subclasse
    protected abstract int getLayoutId();

    /** Preenche os campos com os filtros atuais da consulta (abertura sem campos restaurados). */
    protected abstract void onCarregarCampos(Campos campos);

    /** Grava os campos na consulta; uma exceção mantém o diálogo aberto com a mensagem. */
    protected abstract void onAplicarCampos(Campos campos) throws Exception;

    /** A view já tem os valores dos campos: listeners próprios (consultas etc.) vão aqui. */
    protected void onViewCriada(View view) {
    }

    protected int getTitulo() {
        return R.string.uilib_filtros;
    }
    //endregion

    public Activity getActivity() {
        return mActivity;
    }

    public View getView() {
        return mView;
    }

    public Campos getCampos() {
        return mCampos;
    }

    public void setCampos(Campos campos) {
        mCampos = campos;
        mCamposRestaurados = true;
    }

    public void setAnimationOnShow(boolean animationOnShow) {
        mAnimationOnShow = animationOnShow;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void show() {
        if (!mCamposRestaurados)
            onCarregarCampos(mCampos);

        mView = mActivity.getLayoutInflater().inflate(getLayoutId(), null);
        ligarViews(mView);
        onViewCriada(mView);

        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(getTitulo())
                .setView(mView)
                .setPositiveButton(R.string.uilib_filtrar, null)
                .setNegativeButton(R.string.uilib_cancelar, null)
                .create();
        mDialog.setOnDismissListener(mOnDismissListener);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        if (mAnimationOnShow) {
            lp.windowAnimations = android.R.style.Animation_Dialog;
            if (mAnchor != null)
                lp.gravity = Gravity.TOP | Gravity.END;
        } else {
            lp.windowAnimations = 0;
        }
        mDialog.getWindow().setAttributes(lp);

        mDialog.show();
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> filtrar());
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    private void filtrar() {
        try {
            onAplicarCampos(mCampos);
        } catch (Exception e) {
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        mDialog.dismiss();
        mListener.onSetFiltro();
    }

    //region Campos ligados às views
    private String getNome(View view) {
        return mActivity.getResources().getResourceEntryName(view.getId());
    }

    /** Muda um campo e a view que o mostra (ex.: resultado de uma consulta). */
    protected void setCampo(int viewId, Object valor) {
        View view = mView.findViewById(viewId);
        mCampos.put(getNome(view), valor);
        exibir(view, valor);
    }

    /** Muda o código e a descrição de um Getlookup. */
    protected void setCampoLookup(int viewId, Integer codigo, String descricao) {
        Getlookup lookup = mView.findViewById(viewId);
        mCampos.put(getNome(lookup) + "_descricao", descricao);
        setCampo(viewId, codigo);
        lookup.setAutoFitTextViewText(descricao);
    }

    /** Resultado de uma consulta de cadastro aberta por um Getlookup: o código e a fantasia. */
    protected void setCampoCadastro(Object valor, Integer viewId) {
        setCampoLookup(viewId, (Integer) valor, BaseDados.getInstance().getLoockup(String.valueOf(valor), "cadastro", "_id", "fantasia", null));
    }

    /** Recusa, com a mensagem, um período com a data inicial depois da final. */
    protected static void validarPeriodo(Date inicial, Date final_, int mensagem) throws ExceptionRes {
        if (inicial != null && final_ != null && inicial.after(final_))
            throw new ExceptionRes(mensagem);
    }

    protected Object getCampo(int viewId) {
        return mCampos.get(mActivity.getResources().getResourceEntryName(viewId));
    }

    private void exibir(View view, Object valor) {
        if (view instanceof GetlookupDate)
            ((GetlookupDate) view).setEditTextText(valor == null ? "" : Formatadores.getInstance().formatadorData().format(valor));
        else if (view instanceof Getlookup)
            ((Getlookup) view).getEditText().setText(valor == null ? "" : valor.toString());
        else if (view instanceof CompoundButton)
            ((CompoundButton) view).setChecked(Boolean.TRUE.equals(valor));
        else if (view instanceof Spinner)
            ((Spinner) view).setSelection(valor == null ? 0 : (Integer) valor);
        else if (view instanceof EditText)
            ((EditText) view).setText(valor == null ? "" : valor.toString());
    }

    private void ligarViews(View view) {
        if (view.getId() != View.NO_ID) {
            if (view instanceof GetlookupDate) {
                ligarData((GetlookupDate) view);
                return;
            }
            if (view instanceof Getlookup) {
                ligarLookup((Getlookup) view);
                return;
            }
            if (view instanceof CompoundButton || view instanceof Spinner || view instanceof EditText) {
                ligarView(view);
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                ligarViews(group.getChildAt(i));
        }
    }

    private void ligarView(final View view) {
        final String nome = getNome(view);
        exibir(view, mCampos.get(nome));
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener((b, checked) -> mCampos.put(nome, checked));
        } else if (view instanceof Spinner) {
            ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    mCampos.put(nome, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            ((EditText) view).addTextChangedListener(new TextoAlterado(s -> mCampos.put(nome, s)));
        }
    }

    private void ligarData(final GetlookupDate view) {
        final String nome = getNome(view);
        exibir(view, mCampos.get(nome));
        view.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            if (mCampos.get(nome) != null)
                c.setTime((Date) mCampos.get(nome));
            new DataConsultaView().Show(mActivity, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    data -> setCampo(view.getId(), data));
        });
    }

    private void ligarLookup(final Getlookup view) {
        final String nome = getNome(view);
        exibir(view, mCampos.get(nome));
        view.setAutoFitTextViewText((String) mCampos.get(nome + "_descricao"));
        view.getEditText().addTextChangedListener(new TextoAlterado(s -> mCampos.put(nome, s.trim().isEmpty() ? null : Integer.valueOf(s.trim()))));
    }

    private interface OnTexto {
        void onTexto(String texto);
    }

    private static class TextoAlterado implements TextWatcher {
        private final OnTexto mOnTexto;

        TextoAlterado(OnTexto onTexto) {
            mOnTexto = onTexto;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mOnTexto.onTexto(s.toString());
        }
    }
    //endregion
}
