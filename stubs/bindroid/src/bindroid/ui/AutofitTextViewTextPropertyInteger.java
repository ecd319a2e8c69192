// Stand-in for the Bindroid data-binding library (bindroid.*): the code typed in a Getlookup as an Integer property
// (empty = null; 0 shows empty).
package bindroid.ui;

import futura.android.util.br.customizacoes.Getlookup;

public class AutofitTextViewTextPropertyInteger extends EditTextTextPropertyInteger {
    public AutofitTextViewTextPropertyInteger(Getlookup getlookup, OnBlinding onBlinding) {
        super(getlookup.getEditText(), onBlinding);
    }

    @Override
    protected String format(Integer valor) {
        return valor == null || valor == 0 ? "" : valor.toString();
    }
}
