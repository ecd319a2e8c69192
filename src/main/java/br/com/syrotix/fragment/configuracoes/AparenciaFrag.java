/*
 * Builds one radio button per entry of the temas string array and checks the one matching the
 * theme in the activity's Parametros; getThemeId turns the checked button back into a theme
 * ordinal.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import genericFutura.model.geral.Parametros;

/**
 * Escolha do tema: um botão por tema, na ordem de ParametrosTipos.TemaTipo, marcado com o tema dos
 * parâmetros da activity.
 */
public class AparenciaFrag extends Fragment {
    public interface Listener {
        Parametros onGetParametros();
    }

    private RadioGroup mRgTemas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aparencia, container, false);
        mRgTemas = view.findViewById(R.id.AparenciaFrag_rgTemas);

        String[] temas = getResources().getStringArray(R.array.temas);
        for (int i = 0; i < temas.length; i++) {
            RadioButton rb = new RadioButton(getContext());
            // Ids are ordinal plus one, so theme 2 gets id 3, and getThemeId subtracts the one
            // back.
            rb.setId(i + 1);
            rb.setText(temas[i]);
            mRgTemas.addView(rb);
        }
        return view;
    }

    /** Os parâmetros da activity só existem depois do onCreate dela. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation; after recreation the group's restored check is left alone.
        if (savedInstanceState == null)
            mRgTemas.check(((Listener) getActivity()).onGetParametros().getTema().ordinal() + 1);
    }

    /**
     * With nothing checked the group returns -1, so this gives -2.
     */
    public int getThemeId() {
        return mRgTemas.getCheckedRadioButtonId() - 1;
    }
}
