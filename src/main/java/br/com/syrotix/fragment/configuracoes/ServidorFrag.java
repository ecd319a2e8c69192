/*
 * Edits the replication server settings held in the activity's Parametros. onActivityCreated
 * obtains that object through the Listener interface. ligar then fills each EditText with the
 * current value and attaches a watcher that sends every edit, trimmed and with blank as null, to a
 * Campo that calls the matching setter; port and customer fields go through inteiro first. The
 * preferred-server spinner and the local-authentication switch write their values the same way, so
 * the object changes as the user types and nothing is copied back at the end.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;

import genericFutura.model.geral.Parametros;

/**
 * Endereço, porta e login do servidor de replicação (remoto e local), cliente e servidor
 * preferencial: cada campo editado vai direto para os Parametros da activity, que os grava.
 */
public class ServidorFrag extends Fragment {
    public interface Listener {
        Parametros onGetParametros();
    }

    /** Recebe o texto do campo já limpo (vazio = null). */
    private interface Campo {
        void set(String valor);
    }

    /**
     * Null if the activity does not implement Listener; it is then never used, because
     * onActivityCreated returns early.
     */
    private Parametros mParametros;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servidor, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the interface an error message is shown and no field is filled or watched.
        if (!(getActivity() instanceof Listener)) {
            MensagemView.show(getActivity(), "Interface ServidorFrag.Listener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }
        mParametros = ((Listener) getActivity()).onGetParametros();

        // The IP is stored as typed text; only the ports and the customer id are parsed.
        ligar(R.id.ServidorFrag_edtIp, mParametros.getServidor_ip(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_ip(valor);
            }
        });
        ligar(R.id.ServidorFrag_edtPorta, mParametros.getServidor_porta(), new Campo() {
            public void set(String valor) {
                // inteiro turns text that is not a whole number into null, so typing "80a" clears
                // the port while "8080" stores 8080.
                mParametros.setServidor_porta(inteiro(valor));
            }
        });
        ligar(R.id.ServidorFrag_edtIpLocal, mParametros.getServidor_iplocal(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_iplocal(valor);
            }
        });
        ligar(R.id.ServidorFrag_edtPortaLocal, mParametros.getServidor_portalocal(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_portalocal(inteiro(valor));
            }
        });
        ligar(R.id.ServidorFrag_edtUsuario, mParametros.getServidor_usuario(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_usuario(valor);
            }
        });
        ligar(R.id.ServidorFrag_edtSenha, mParametros.getServidor_senha(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_senha(valor);
            }
        });
        ligar(R.id.ServidorFrag_edtCliente, mParametros.getServidor_Id_Cliente(), new Campo() {
            public void set(String valor) {
                mParametros.setServidor_Id_Cliente(inteiro(valor));
            }
        });

        Spinner spPreferencial = getView().findViewById(R.id.ServidorFrag_spPreferencial);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.servidor_preferencial_opcoes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        spPreferencial.setAdapter(adapter);
        // The spinner position is the enum ordinal, so servidor_preferencial_opcoes must list the
        // options in ServidorPreferencial's order.
        spPreferencial.setSelection(mParametros.getServidor_Preferencial().ordinal());
        spPreferencial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mParametros.setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Switch swAutenticacao = getView().findViewById(R.id.ServidorFrag_swAutenticacaoLocal);
        // Set before the listener is attached, so the initial state is not written back.
        swAutenticacao.setChecked(mParametros.getServidor_autenticacao_local());
        swAutenticacao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mParametros.setServidor_autenticacao_local(isChecked);
            }
        });
    }

    private void ligar(int id, Object valor, final Campo campo) {
        EditText edt = getView().findViewById(id);
        // Text is set before the watcher is added, so loading the value does not call the setter;
        // null shows as empty and a number as its digits.
        edt.setText(valor == null ? "" : String.valueOf(valor));
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // "  " becomes null and " abc " becomes "abc", so passwords and user names also
                // lose spaces at the ends.
                String texto = s.toString().trim();
                campo.set(texto.isEmpty() ? null : texto);
            }
        });
    }

    /**
     * Null input short-circuits to null, and non-digit text or values beyond int range, such as
     * 99999999999, throw NumberFormatException and also give null.
     */
    private static Integer inteiro(String valor) {
        try {
            return valor == null ? null : Integer.valueOf(valor);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
